/*
 * Robolectric tests for the main menu grid and the pages it opens. These cover the picture
 * manager, which lists, shows, shares and deletes snapshots, and also the help and about pages,
 * the screen-mode and exit dialogs, and the password page. Each test stores one server through the
 * AppTest base and starts the activity. It then drives views by id and checks the outcome in the
 * snapshot folder, in shared preferences or in JniFun's recorded state. Snapshot tests empty the
 * images folder first, because files left by another test would change every count.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PicturesMenuTest extends AppTest {
	/**
	 * Folder the snapshot button writes to and the picture manager lists; tests delete its files
	 * directly through clean().
	 */
	static final File IMAGES = new File("/sdcard/gosida/images");

	@Test
	public void snapshotsAreListedViewedSharedAndDeleted() throws Exception {
		// With the folder emptied, the two snapshots taken below are its only files, which the
		// counts of 2 rely on.
		clean(IMAGES);
		startWithDvr();
		connect(0);
		touch(view(R.id.pic_oper));
		// Two distinct files are expected, so the two snapshot touches are spaced apart rather
		// than sent back to back.
		waitFor(5);
		touch(view(R.id.pic_oper));
		String[] shots = IMAGES.list();
		// Sorted names give the order the list is checked against: shots[0] must be row 0, and
		// shots[1] must be the page reached by one swipe.
		java.util.Arrays.sort(shots);
		assertEquals(2, shots.length);

		// Menu item 3 leads to the page whose layout_view button opens the picture list.
		menu(R.id.pipe_text, 3);
		touch(view(R.id.layout_view));
		assertReadsInFull(view(R.id.photo_back));
		ListView list = view(R.id.photo_list);
		assertEquals(2, list.getCount());
		assertEquals(shots[0], ((TextView) list.getChildAt(0).findViewById(R.id.photo_name)).getText());
		// Row 0 opens the pager on the first picture, titled "1/2"; one right-to-left swipe turns
		// to "2/2".
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("1/2", title());
		swipe(view(R.id.container));
		assertEquals("2/2", title());

		ImageView share = view(R.id.show_share);
		assertEquals(R.drawable.share, shadowOf(share.getDrawable()).getCreatedFromResId());
		assertReadsInFull(share);
		// A receiver for ACTION_SEND with any data type is registered in the shadow package
		// manager, so that the send intent wrapped in the chooser resolves to it instead of to
		// null.
		PackageManager pm = activity.getPackageManager();
		ComponentName files = new ComponentName("com.example.files", "com.example.files.Receive");
		IntentFilter takesFiles = new IntentFilter(Intent.ACTION_SEND);
		takesFiles.addCategory(Intent.CATEGORY_DEFAULT);
		takesFiles.addDataType("*/*");
		shadowOf(pm).addActivityIfNotPresent(files);
		shadowOf(pm).addIntentFilterForActivity(files, takesFiles);
		touch(share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(files, send.resolveActivity(pm));
		// The shared stream is the file of the page on screen, which after the swipe is the second
		// file.
		assertEquals(Uri.fromFile(new File(IMAGES, shots[1])), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Back on the list both entries remain; row 1 opens the second picture, which the deletes
		// below act on.
		touch(view(R.id.show_back));
		list = view(R.id.photo_list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 0);
		idle();
		touch(view(R.id.show_del));
		// The negative answer keeps the file, so the folder still holds two.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, IMAGES.list().length);
		touch(view(R.id.show_del));
		answer(DialogInterface.BUTTON_POSITIVE);
		// A positive answer removes only the shown file, and the pager, its adapter and the title
		// all shrink to one page.
		assertArrayEquals(new String[] {shots[0]}, IMAGES.list());
		assertEquals("1/1", title());
		assertEquals(1, ((ViewPager) view(R.id.container)).getAdapter().getCount());
		// Deleting the last picture empties both folder and list; photo_back then returns to the
		// page with layout_view.
		touch(view(R.id.show_del));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, IMAGES.list().length);
		assertEquals(0, ((ListView) view(R.id.photo_list)).getCount());
		touch(view(R.id.photo_back));
		assertNotNull(view(R.id.layout_view));
	}

	@Test
	public void menuOpensEachPageFromAnyPage() {
		startWithDvr();
		touch(view(R.id.back_main_2));
		// The menu popup's grid, six items laid out in three columns.
		LineGridView grid = g_data.menuWindow.getContentView().findViewById(R.id.gridView);
		assertEquals(6, grid.getChildCount());
		assertEquals(3, grid.m_Col);
		// Lines between the cells of 2 rows x 3 columns: 4 upright, 3 across, none on the outer edges.
		List<float[]> lines = new ArrayList<>();
		// The canvas subclass records each drawLine call instead of drawing, and checks that every
		// line uses the grid's m_Color.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
				assertEquals(grid.m_Color, p.getColor());
				lines.add(new float[] {x1, y1, x2, y2});
			}
		});
		// Each recorded line starts left of the right edge of cell 2 (end of the top row) and
		// above the bottom of cell 3 (start of the bottom row), so no line starts past the grid's
		// cells.
		assertEquals(7, lines.size());
		for (float[] l : lines)
			assertTrue(l[0] < grid.getChildAt(2).getRight() && l[1] < grid.getChildAt(3).getBottom());

		// Item 4 of the menu opened from back_main_2 shows the help page.
		click(4);
		View help = data.currentLayout;
		assertNotNull(view(R.id.help_title));
		// Choosing the page already shown only closes the menu; the same layout object stays
		// current, so the page is not rebuilt.
		menu(R.id.help_menu, 4);
		assertFalse(g_data.menuWindow.isShowing());
		assertSame(help, data.currentLayout);
		// Items 5, 3 and 0 taken from the help, about and file pages in turn; item 0 ends on the
		// device list.
		menu(R.id.help_menu, 5);
		menu(R.id.about_menu, 3);
		menu(R.id.file_menu, 0);
		assertNotNull(view(R.id.device_list));

		// Once connected, item 2 opens playback (look_back) and item 1 returns to preview, where
		// the first stream state reads 128. Going to the device list with item 0 sets it back to
		// 0.
		connect(0);
		menu(R.id.pipe_text, 2);
		assertNotNull(view(R.id.look_back));
		menu(R.id.back_m, 1);
		assertNotNull(view(R.id.pic_oper));
		assertEquals(128, JniFun.checkAcitive()[0]);
		menu(R.id.pipe_text, 0);
		assertNotNull(view(R.id.device_list));
		assertEquals(0, JniFun.checkAcitive()[0]);
	}

	@Test
	public void previewAndPlaybackNeedAConnection() {
		// Same address as startWithDvr but a wrong password, so the connect attempt fails with the
		// user-name toast.
		storeServer("DVR", "127.0.0.1", 8000, "admin", "wrong");
		start();
		// Without a connection, menu item 1 shows only the device list.
		menu(R.id.back_main_2, 1);
		assertNotNull(view(R.id.device_list));
		connect(0);
		assertEquals(activity.getString(R.string.user_name_incorrect), toast());
		menu(R.id.back_main_2, 4);
		// Item 2 (playback) from the help page is refused with the choose-a-device toast, and the
		// device list is shown instead.
		menu(R.id.help_menu, 2);
		assertEquals(activity.getString(R.string.chooice_device_conn), toast());
		assertNotNull(view(R.id.device_list));
	}

	@Test
	public void aboutShowsVersionSwitchesScreenModeAndAsksBeforeExit() {
		startWithDvr();
		// Item 5 opens the about page, which holds the version, screen mode, password and exit
		// controls.
		menu(R.id.back_main_2, 5);
		touch(view(R.id.system_version));
		assertEquals(activity.getString(R.string.version_detial), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);

		// Screen mode is set to 2 first, so the first confirmed toggle moves it to 1 and saves 1
		// under "screen_mode" in "last_screen_mode".
		JniFun.adaptDisplay(2);
		touch(view(R.id.fit_screen));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, JniFun.getCurrentMode());
		assertEquals(1, activity.getSharedPreferences("last_screen_mode", 0).getInt("screen_mode", 0));
		touch(view(R.id.fit_screen));
		// A negative answer leaves the mode at 1; the next positive answer toggles back to 2.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, JniFun.getCurrentMode());
		touch(view(R.id.fit_screen));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, JniFun.getCurrentMode());
		// Leaving and reopening the about page rebuilds it, and the fit_screen label then shows
		// mode 2.
		menu(R.id.about_menu, 4);
		menu(R.id.help_menu, 5);
		assertEquals(activity.getString(R.string.mode_2), ((TextView) view(R.id.fit_screen)).getText());

		touch(view(R.id.exit_btn));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.if_exit), shadowOf(exit).getMessage());
		// Declining the exit question leaves the about page in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(view(R.id.exit_btn));
	}

	@Test
	public void securityOpensChangesAndShutsThePassword() {
		startWithDvr();
		menu(R.id.back_main_2, 5);
		touch(view(R.id.need_code));
		// Setting a first password needs only the new and confirm fields; the page closes back to
		// the about page (exit_btn), which until() waits for.
		save(null, "1234", "1234");
		until(() -> view(R.id.exit_btn) != null);
		assertNotNull(view(R.id.exit_btn));
		assertEquals(1, pwdWorking());
		assertEquals("1234", pwd());

		touch(view(R.id.need_code));
		// With a password on, need_code offers to shut it off; update_code switches the page to
		// changing it, which asks for the old password.
		assertEquals(activity.getString(R.string.shut_down_pwd), ((TextView) view(R.id.add_code)).getText());
		view(R.id.update_code).performClick();
		save("1234", "99", "99");
		until(() -> view(R.id.exit_btn) != null);
		assertEquals("99", pwd());

		touch(view(R.id.need_code));
		// Shutting off needs only the old password; "pwd" is then stored as "" and "pwd_working"
		// as 0.
		save("99", null, null);
		until(() -> view(R.id.exit_btn) != null);
		assertEquals(0, pwdWorking());
		assertEquals("", pwd());
	}

	@Test
	public void securityRejectsWrongAndTooLongPasswords() {
		startWithDvr();
		menu(R.id.back_main_2, 5);
		touch(view(R.id.need_code));
		// Empty fields give the not-null toast and leave the password off.
		save(null, "", "");
		assertEquals(activity.getString(R.string.pwd_not_null), toast());
		// Eleven characters are refused: the new field is emptied and nothing is switched on,
		// while the four-character password below is accepted.
		save(null, "12345678901", "12345678901");
		assertEquals("", ((EditText) view(R.id.new_pwd)).getText().toString());
		assertEquals(0, pwdWorking());
		// A confirm that differs gives pwd_error and empties only the confirm field.
		save(null, "1234", "1243");
		assertEquals(activity.getString(R.string.pwd_error), toast());
		assertEquals("", ((EditText) view(R.id.sure_pwd)).getText().toString());
		save(null, "1234", "1234");
		until(() -> view(R.id.exit_btn) != null);

		touch(view(R.id.need_code));
		// Toasts are cleared before each check that expects the same message as the step before,
		// so the assert cannot pass on the old toast.
		clearToasts();
		save("4321", null, null);
		assertEquals(activity.getString(R.string.pwd_error), toast());
		view(R.id.update_code).performClick();
		clearToasts();
		save("1234", "55", "56");
		assertEquals(activity.getString(R.string.pwd_error), toast());
		clearToasts();
		save("4321", "55", "55");
		assertEquals(activity.getString(R.string.pwd_error), toast());
		// Even with the right old password an empty new one is refused, and the stored "1234" and
		// its working flag stay as they were.
		save("1234", "", "");
		assertEquals(activity.getString(R.string.pwd_not_null), toast());
		assertEquals("1234", pwd());
		assertEquals(1, pwdWorking());
	}

	@Test
	public void pictureManagerListsImagesInTimeOrderAndKeepsThePlace() throws Exception {
		clean(IMAGES);
		// Ten JPEGs are written in reverse name order, so the first row being the last file
		// written shows that the list order comes from the names. Only entry 3 is large, 1280x960;
		// the rest are 160x120.
		for (int i = 9; i >= 0; i--)
			jpeg(new File(IMAGES, "2026010100000" + i + ".jpg"), i == 3 ? 1280 : 160, i == 3 ? 960 : 120);
		// The upper-case PNG counts as an image, while the text file and the directory named
		// dir.jpg do not, giving 10 + 1 = 11 rows.
		new File(IMAGES, "20260101000010.PNG").createNewFile();
		new File(IMAGES, "note.txt").createNewFile();
		new File(IMAGES, "dir.jpg").mkdir();
		startWithDvr();
		// With isSDExist false, opening the list gives the no-SD toast and nothing else.
		g_data.isSDExist = false;
		menu(R.id.back_main_2, 3);
		touch(view(R.id.layout_view));
		assertEquals(activity.getString(R.string.have_no_sd_card), toast());
		g_data.isSDExist = true;
		touch(view(R.id.layout_view));
		ListView list = view(R.id.photo_list);
		assertEquals(11, list.getCount());
		assertEquals("20260101000000.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.photo_name)).getText());
		// Thumbnails and pages are decoded reduced: 1280x960 to 160 wide, and to 640 on a 320x470 screen.
		ImageView thumb = list.getChildAt(3).findViewById(R.id.photo_image);
		assertEquals(160, thumb.getDrawable().getIntrinsicWidth());
		// Row 3 opens page "4/11", the large picture.
		list.performItemClick(null, 3, 0);
		idle();
		assertEquals("4/11", title());
		ViewPager pager = view(R.id.container);
		// The pager holds the shown page and its loaded neighbours; the widest decoded drawable
		// among them is the large picture at 640.
		int widest = 0;
		for (int i = 0; i < pager.getChildCount(); i++)
			widest = Math.max(widest, ((ImageView) pager.getChildAt(i)).getDrawable().getIntrinsicWidth());
		assertEquals(640, widest);
		touch(view(R.id.show_back));
		// Returning from the pager keeps row 3 at the top of the list.
		assertEquals(3, ((ListView) view(R.id.photo_list)).getFirstVisiblePosition());
		touch(view(R.id.photo_back));
		// The playback snapshot folder is emptied, so the list opened from layout_playback has no
		// rows.
		clean(new File("/sdcard/gosida/images_pb"));
		touch(view(R.id.layout_playback));
		assertEquals(0, ((ListView) view(R.id.photo_list)).getCount());
		// The images are removed again so that later tests start from an empty folder.
		clean(IMAGES);
	}

	// ---- helpers ----

	/** The button's image, word and all, is drawn inside the button. */
	static void assertReadsInFull(ImageView button) {
		// The drawable's bounds mapped through the image matrix give where it lands in the view,
		// and that rectangle must fit the view's width and height; it is printed on failure.
		RectF drawn = new RectF(button.getDrawable().getBounds());
		button.getImageMatrix().mapRect(drawn);
		assertTrue(drawn.toString(), drawn.left >= 0 && drawn.top >= 0 && drawn.right <= button.getWidth() && drawn.bottom <= button.getHeight());
	}

	void startWithDvr() {
		storeServer("DVR", "127.0.0.1", 8000, "admin", "admin");
		start();
	}

	/**
	 * Clicks an item in the menu popup's grid, then idles so that the page switch has run before
	 * the caller checks it.
	 */
	void click(int item) {
		((LineGridView) g_data.menuWindow.getContentView().findViewById(R.id.gridView)).performItemClick(null, item, 0);
		idle();
	}

	/**
	 * The pager title, read as "page/total", for example "1/2".
	 */
	String title() {
		return ((TextView) view(R.id.image_id)).getText().toString();
	}

	/**
	 * Presses a button on the most recently shown alert dialog, then idles so its listener's
	 * effects are in place.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * A null argument leaves that field untouched, so callers fill only the fields the page's
	 * current mode uses before pressing save.
	 */
	void save(String ori, String nw, String sure) {
		if (ori != null) ((EditText) view(R.id.ori_pwd)).setText(ori);
		if (nw != null) ((EditText) view(R.id.new_pwd)).setText(nw);
		if (sure != null) ((EditText) view(R.id.sure_pwd)).setText(sure);
		touch(view(R.id.save));
	}

	int pwdWorking() {
		// Reads 0 when the flag was never stored.
		return activity.getSharedPreferences("pwd_status", 0).getInt("pwd_working", 0);
	}

	String pwd() {
		// Reads null when no password was ever stored, and "" after one is shut off.
		return activity.getSharedPreferences("pwd_file", 0).getString("pwd", null);
	}

	static void clearToasts() {
		org.robolectric.shadows.ShadowToast.reset();
	}

	/**
	 * Deletes the folder's entries one level deep; a missing folder gives null and is skipped, and
	 * a subfolder goes only if empty, like dir.jpg.
	 */
	static void clean(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	/**
	 * Writes a blank w x h bitmap as a quality-80 JPEG, creating the folder first if needed.
	 */
	static void jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	/** A drag from right to left across most of the view, as a finger turns a page. */
	static void swipe(View v) {
		// Four events 20 ms apart at mid-height, at 90, 70, 40 and 10 percent of the width; on a
		// 320-wide view x runs 288, 224, 128, 32. The first is DOWN, the last UP, the rest MOVE.
		long t = android.os.SystemClock.uptimeMillis();
		float[] xs = {0.9f, 0.7f, 0.4f, 0.1f};
		for (int k = 0; k < xs.length; k++) {
			int a = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + k * 20, a, xs[k] * v.getWidth(), v.getHeight() / 2f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}
}
