/*
 * Robolectric tests that drive MainActivity through its first start, a stored server, the network
 * toast, the password lock, QR scanning of a serial into the add form, the back key and a locale
 * change. launch keeps the ActivityController, so a test can pause, resume or reconfigure the same
 * activity and so stand for the app going to the background. The scan helpers build a camera frame
 * holding a QR code and hand it to the scanner through the shadow camera's preview callback. They
 * then take the same steps back to the form that the system would. The tests share static state
 * with the app (MainActivity.appStart and IsShow, CaptureActivity.IsShow, the JniFun server list),
 * and the password helpers write preferences before the launch or resume that should ask for the
 * password.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start, password lock, QR scan of a serial, back key, language change. */
public class StartTest extends AppTest {
	/**
	 * Folders the first-start test deletes beforehand and expects the app to create again.
	 */
	static final String[] MEDIA = {"/sdcard/gosida/images", "/sdcard/gosida/images_pb", "/sdcard/gosida/logs"};

	/**
	 * Kept so that pause, resume and configurationChange act on the activity the assertions read.
	 */
	ActivityController<MainActivity> main;

	/** AppTest.start() keeping the controller, for pause / resume. */
	void launch(boolean past) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		g_data = (data) activity.getApplication();
		// With past false the test sees the start page or a password dialog before appStart turns
		// true.
		if (past)
			until(() -> MainActivity.appStart);
	}

	/**
	 * Call before launch, or before a pause/resume, for the app to ask for a password there.
	 */
	static void setPassword(String pwd) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("pwd_status", 0).edit().putInt("pwd_working", 1).commit();
		app.getSharedPreferences("pwd_file", 0).edit().putString("pwd", pwd).commit();
	}

	/**
	 * Needs a password dialog showing. idle lets the click's toast and any dismissal happen before
	 * the caller asserts.
	 */
	static AlertDialog enter(String pwd) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.need_pwd)).setText(pwd);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	String str(int id) {
		return activity.getString(id);
	}

	EditText address() {
		// The address is the second row of the add form's item list.
		return g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
	}

	/** A camera preview frame (NV21) holding a QR code of text, or nothing when text is null. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 layout is w*h luma bytes followed by w*h/2 chroma bytes, so 640x480 takes 307200 +
		// 153600 = 460800 bytes. The frame is white luma with neutral chroma (128), and only the
		// luma gets dark modules.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 255);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		if (text != null) {
			// The code is an h by h square, shifted right by (w-h)/2 to centre it; 640x480 gives
			// an offset of 80. The shift assumes a preview at least as wide as it is tall.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < h; x++)
					if (m.get(x, y))
						f[y * w + x + (w - h) / 2] = 0;
		}
		return f;
	}

	/** Taps the address row's code image and opens the scanner that it starts. */
	ActivityController<CaptureActivity> openScanner() {
		View code = g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der);
		assertEquals(View.VISIBLE, code.getVisibility());
		touch(code);
		// The tap should have started CaptureActivity. main is paused as the system would before
		// the scanner shows, and the scanner is built from that same intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		main.pause();
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup();
	}

	/** Leaves the scanner, which gives its camera back, for the form. */
	void backToForm(ActivityController<CaptureActivity> cap) {
		// Taken before the pause, because the release is checked on this camera afterwards.
		Camera cam = cap.get().m_Camera;
		cap.pause();
		assertTrue(shadowOf(cam).isReleased());
		main.resume();
		idle();
	}

	/** Shows the frame to the scanner and returns to the form; true when the scan ended. */
	boolean scan(String text) throws Exception {
		ActivityController<CaptureActivity> cap = openScanner();
		Camera cam = cap.get().m_Camera;
		// The frame takes the scanner's own preview size so the buffer has the length the decoder
		// expects.
		Camera.Size size = cam.getParameters().getPreviewSize();
		shadowOf(cam).invokePreviewCallback(frame(text, size.width, size.height));
		// Read before backToForm, because a decoded code makes the scanner finish itself; this is
		// what scan returns.
		boolean finishing = cap.get().isFinishing();
		backToForm(cap);
		return finishing;
	}

	static void pressBack(Activity a) {
		// A full press needs both the down and the up event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void removeTree(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion. Children go
		// first because delete fails on a folder that is not empty.
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				removeTree(c);
		f.delete();
	}

	@Test
	public void firstStartShowsStartPageThenAddForm() {
		for (String d : MEDIA)
			removeTree(new File(d));
		// On a slow run the start page may already be gone, so its title is only checked while
		// SLEEP_TIME has not yet passed.
		long t0 = System.currentTimeMillis();
		launch(false);
		idle();
		View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (System.currentTimeMillis() - t0 < MainActivity.SLEEP_TIME) // the start page stays for 2 s
			assertEquals(str(R.string.app_name), ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString());
		until(() -> MainActivity.appStart);
		assertNotNull(view(R.id.add_list));
		// The first start creates the config file and the media folders.
		assertTrue(new File(CONF).isFile());
		for (String d : MEDIA)
			assertTrue(d, new File(d).isDirectory());
		assertTrue(ShadowToast.showedToast(str(R.string.use_wifi))); // Robolectric's default network: mobile
		assertTrue(g_data.isSDExist);
	}

	@Test
	public void storedServerOpensTheServerList() {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		JniFun.init("/nonexistent"); // a new process knows no server before the app's own init
		launch(true);
		assertNotNull(view(R.id.device_list));
		assertNull(view(R.id.add_list));
		// One server shows that the app's own start read the stored entry again, after the init
		// above emptied the static list.
		assertEquals(1, JniFun.getServNum(g_data.servList));
	}

	@Test
	public void networkToastFollowsTheConnectionType() {
		launch(true);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, then no network at all; InitFunc is run again after each
		// change to repeat the check.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.InitFunc();
		assertTrue(ShadowToast.showedToast(str(R.string.net_normal)));
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.InitFunc();
		assertTrue(ShadowToast.showedToast(str(R.string.net_abnormal)));
	}

	@Test
	public void passwordAtStartLetsTheAppStartOnlyAfterTheRightOne() {
		setPassword("1234");
		launch(false);
		// Exactly one dialog, the password prompt, and nothing else.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(str(R.string.input_pwd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		waitFor(MainActivity.SLEEP_TIME + 300); // as long as a start takes: none behind the dialog
		// The add form is missing, so the start has not gone on past the prompt.
		assertNull(view(R.id.add_list));
		AlertDialog d = enter("4321");
		assertEquals(str(R.string.pwd_error), toast());
		assertTrue(d.isShowing());
		assertTrue(MainActivity.IsShow); // the app still waits
		enter("1234");
		assertFalse(d.isShowing());
		until(() -> MainActivity.appStart);
		assertNotNull(view(R.id.add_list));
	}

	@Test
	public void passwordOnReturnFromBackground() {
		launch(true);
		setPassword("1234");
		// Set here so that the last assertion can show the right password clears the scanner's
		// flag as well.
		CaptureActivity.IsShow = true;
		// Pause then resume stands for a return from the background.
		main.pause().resume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		main.pause().resume(); // one dialog at a time
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		enter("4321");
		assertEquals(str(R.string.pwd_error), toast());
		assertTrue(d.isShowing());
		assertTrue(MainActivity.IsShow);
		enter("1234");
		assertFalse(d.isShowing());
		assertFalse(MainActivity.IsShow);
		assertFalse(CaptureActivity.IsShow);
	}

	@Test
	public void scannedSerialFillsAddressAndServer() throws Exception {
		launch(true);
		// The two serials in these tests differ only in their last digits. This one is expected to
		// select server item 1 and lock the spinner, while ...04 leaves item 0.
		assertTrue(scan("12345678901202"));
		assertEquals("12345678901202", address().getText().toString());
		Spinner server = view(R.id.choice_server);
		assertEquals(1, server.getSelectedItemPosition());
		assertFalse(server.isEnabled());
	}

	@Test
	public void scannerRoundTripsAskThePasswordOnlyOnReturnsFromTheBackground() throws Exception {
		launch(true);
		setPassword("1234");
		assertTrue(scan("12345678901202"));
		assertEquals("12345678901202", address().getText().toString());
		// A trip to the scanner and back does not count as leaving the app, so no prompt appears.
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		address().setText("555"); // typed after the scan, then the app left from the form
		main.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		enter("1234");
		// Text typed before the prompt survives it.
		assertEquals("555", address().getText().toString());

		ActivityController<CaptureActivity> cap = openScanner();
		pressBack(cap.get());
		assertTrue(cap.get().isFinishing());
		backToForm(cap);
		// Leaving the scanner with the back key brings no new prompt; the count stays at one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		cap = openScanner();
		// Pausing while the scanner is in front counts as leaving the app, so a second prompt is
		// shown.
		cap.pause().resume(); // the app left from the scanner
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		enter("1234");
		pressBack(cap.get());
		backToForm(cap);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void frameWithoutCodeChangesNothing() throws Exception {
		launch(true);
		address().setText("123");
		// An empty frame does not end the scan, so scan returns false and the form keeps its
		// values.
		assertFalse(scan(null));
		assertFalse(g_data.codeChgFlag);
		assertEquals("123", address().getText().toString());
		assertEquals(0, ((Spinner) view(R.id.choice_server)).getSelectedItemPosition());
	}

	@Test
	public void scannedCodeMustBeDigitsWithAServerSuffix() throws Exception {
		launch(true);
		// A code that is not all digits leaves the address empty.
		scan("http://example.com/12");
		assertEquals("", address().getText().toString());
		scan("12345678901204");
		assertEquals("12345678901204", address().getText().toString());
		assertEquals(0, ((Spinner) view(R.id.choice_server)).getSelectedItemPosition());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		launch(true);
		pressBack(activity);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.persentation), shadowOf(d).getTitle().toString());
		assertEquals(str(R.string.if_exit), shadowOf(d).getMessage().toString());
		// The negative button cancels the exit, and the form stays.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertNotNull(view(R.id.add_list));
	}

	@Test
	public void languageChangeRebuildsTheServerList() {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		launch(true);
		// currentLayout is static, so it can be compared across the configuration change.
		View before = data.currentLayout;
		Configuration c = new Configuration(activity.getResources().getConfiguration());
		c.setLocale(Locale.CHINESE);
		main.configurationChange(c);
		idle();
		assertNotSame(before, data.currentLayout);
		// The device_edit label is expected to come from the Chinese resources once the list is
		// rebuilt.
		assertEquals("编辑", ((TextView) view(R.id.device_edit)).getText().toString());
	}
}
