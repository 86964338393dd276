/*
 * Shared driver for the app's Robolectric tests. Before each test, the config file is deleted, the
 * static flags of MainActivity and CaptureActivity are reset, and JniFun is restarted on the
 * config path. storeServer and devices() may then prepare data before start() builds the activity.
 * Helpers send real touch events or clicks. Results from the app's own threads are brought in by
 * sleeping and idling the paused main looper, because posted work runs only when the test idles
 * it.
 */
package com.norbenor.gsdmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: starts MainActivity as the launcher does and drives it through its own
 * listeners. Statics outlive a test in Robolectric, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The config file JniFun writes servers to; DevicesTest reads it as text to check what was
	 * saved.
	 */
	static final String CONF = "/data/data/com.norbenor.gsdmonitor/databases/gosida.conf";
	/** How long a test waits for the app at most, generous for a loaded machine. */
	static final long BOUND = 20000;

	MainActivity activity;
	data g_data;

	@Before
	public void freshProcess() {
		// The file is deleted before JniFun.init opens it, so every test starts with no stored
		// servers.
		new File(CONF).delete();
		MainActivity.jniInitDone = false;
		MainActivity.appStart = false;
		MainActivity.IsShow = false;
		MainActivity.IsAlarm = false;
		MainActivity.IsUpdate = false;
		CaptureActivity.IsShow = false;
		JniFun.OnExit();
		JniFun.init(CONF);
	}

	/**
	 * Ends the app's own threads (the playback clock's and the preview's polls, which run while it
	 * shows) and leaves the machine's server list as a first start finds it.
	 */
	@After
	public void leaveScreen() {
		new File(CONF).delete();
		// Clears the devices() override, so the next test gets the default device table.
		System.clearProperty("gsdmonitor.devices");
		if (activity != null) {
			// The stop flag is on the shared application object, where the app's threads read it.
			g_data.bStopThread = true;
			g_data.appInBack = false;
			activity.setContentView(new View(activity));
		}
	}

	/** Points the JniFun stand-in at a device table of the test's own (format in stubs/devices.txt) until the test ends. */
	static void devices(String table) throws IOException {
		File f = File.createTempFile("devices", ".txt");
		// The file lasts until the JVM exits; only the property is cleared after each test.
		f.deleteOnExit();
		Files.write(f.toPath(), table.getBytes(StandardCharsets.UTF_8));
		System.setProperty("gsdmonitor.devices", f.getPath());
	}

	/** Stores a DDNS server before the app starts, as an earlier run, whose start made the folder, would have. */
	static int storeServer(String name, String ip, int port, String user, String pwd) {
		// mkdirs does nothing when the folder already exists, so repeated calls are fine.
		new File(CONF).getParentFile().mkdirs();
		return JniFun.addServer(true, 1, ip, user, pwd, port, name, -1);
	}

	/** Starts the app and runs it past the start page. */
	MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The application object is the app's shared data class, kept for the flags, ids and
		// windows the tests inspect.
		g_data = (data) activity.getApplication();
		until(() -> MainActivity.appStart);
		return activity;
	}

	/** Selects a row of the server list and touches connect, as the user does, until the answer's toast. */
	void connect(int row) {
		// Touching move_item selects the row, and connect acts on that selection.
		touch(((ListView) view(R.id.device_list)).getChildAt(row).findViewById(R.id.move_item));
		// Reset here so the wait below ends on this connect's toast, not an earlier one.
		ShadowToast.reset();
		touch(view(R.id.device_conn));
		// After BOUND ms without a toast it also returns, leaving toast() null for the caller's
		// assertion.
		until(() -> toast() != null);
	}

	/** Opens the menu with a page's menu button and picks an entry. */
	void menu(int button, int item) {
		touch(view(button));
		((GridView) g_data.menuWindow.getContentView().findViewById(R.id.gridView)).performItemClick(null, item, 0);
		idle();
	}

	/** Lets the app's threads run until the condition holds (BOUND ms at most). */
	static void until(BooleanSupplier done) {
		// Each round sleeps 30 ms and then idles the main looper, so posted results become
		// visible. With BOUND at 20000 that is roughly 660 rounds at most.
		for (long end = System.currentTimeMillis() + BOUND; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			waitFor(30);
	}

	/** Takes a step, waits (BOUND ms at most) for the app's threads that it started to end, then runs what they posted. */
	static void settle(Runnable step) {
		// Threads missing from this snapshot are taken as started by the step. Each is joined for
		// up to BOUND ms, so the total wait can reach BOUND per thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		step.run();
		try {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t))
					t.join(BOUND);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Idling after the joins runs what the threads posted, such as toasts and list updates.
		idle();
	}

	/** Lets the app's own threads run for ms of real time, then runs what they posted. */
	static void waitFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	static void idle() {
		// The paused looper runs only the tasks that are due now; delayed posts wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock: delayed posts and SystemClock. */
	static void idleFor(long ms) {
		// For example, idleFor(1000) passes a long-press timeout without any release event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A press and release on the view, as the app's touch listeners read them. */
	static void touch(View v) {
		press(v, MotionEvent.ACTION_DOWN);
		press(v, MotionEvent.ACTION_UP);
		// Idling once after both events runs what the listeners posted, such as a page change.
		idle();
	}

	static void press(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// The event lands at the view's centre in its own coordinates, with no meta keys.
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One touch event with a finger at each x, dispatched to v. */
	static void fingers(View v, int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of xs: the first x gets id 0.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 50;
		}
		long t = SystemClock.uptimeMillis();
		// For pointer down and up events, action must already carry the pointer index in its index
		// bits. Every finger sits at y 50.
		MotionEvent e = MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		// The cast is unchecked: a wrong T fails at the caller's use, and an id not on screen
		// gives null.
		return (T) activity.findViewById(id);
	}

	static String toast() {
		// Null if no toast has been shown since the last ShadowToast.reset.
		return ShadowToast.getTextOfLatestToast();
	}
}
