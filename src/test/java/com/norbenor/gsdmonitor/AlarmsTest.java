/*
 * Drives pushed notifications through the app: broadcasts to the receiver, imitated redelivery to
 * MainActivity, the Alarm table, the alarm list with its edit and delete mode, the update notice,
 * and background arrival. The push page tests tap servers to check that a successful login adds or
 * removes a tag both in TagSqlite's ConnIpMsg table and in JPushInterface's tag set, and that
 * failed logins add neither.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class AlarmsTest extends AppTest {
	/**
	 * An alert with exactly this text is handled as an update notice, not an alarm: the tests
	 * expect it never to be stored.
	 */
	static final String UPDATE = "有新的应用，可点击该通知至下载页面更新！";

	/** The push service's broadcast of a notification, delivered to the manifest's receiver. */
	void push(String action, String alert) {
		// setPackage limits the broadcast to this app's receivers. idle() then runs the receiver,
		// which is dispatched on the main looper.
		Intent i = new Intent(action).setPackage(activity.getPackageName());
		activity.sendBroadcast(i.putExtra(JPushInterface.EXTRA_ALERT, alert));
		idle();
	}

	/** Android's delivery of the receiver's intent to the singleTop MainActivity on top. */
	void deliver() throws Exception {
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		// Confirms the manifest still declares singleTop, because the redelivery below imitates
		// what Android does only for that launch mode.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		// getNextStartedActivity also consumes the intent, so later checks see only newer starts.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pause, onNewIntent, resume is the order Android uses when a singleTop activity on top
		// receives a new intent.
		in.callActivityOnPause(activity);
		in.callActivityOnNewIntent(activity, i);
		in.callActivityOnResume(activity);
		idle();
	}

	/** An alarm pushed with the app in front, opening the alarm list. */
	void openList(String... alerts) throws Exception {
		for (String a : alerts) {
			// Each alert is received and delivered before the next one, so the list grows by one
			// row per alert.
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, a);
			deliver();
		}
	}

	static List<String> rows(SQLiteOpenHelper db, String table, String col) {
		List<String> l = new ArrayList<>();
		// Ordering by _id returns rows in insert order, so results compare directly with the order
		// of the pushes. Try-with-resources closes both the cursor and the database.
		try (SQLiteDatabase d = db.getReadableDatabase();
				Cursor c = d.query(table, new String[] { col }, null, null, null, null, "_id")) {
			while (c.moveToNext())
				l.add(c.getString(0));
		}
		return l;
	}

	List<String> alarms() {
		return rows(new AlarmInfoSqlite(activity), "Alarm", "AlarmInfo");
	}

	List<String> tagRows() {
		return rows(new TagSqlite(activity), "ConnIpMsg", "SevName");
	}

	/** Texts of the shown rows' view id, with a mark for checked boxes. */
	List<String> shown(int listId, int textId, int checkId) {
		ListView list = view(listId);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = list.getChildAt(i).findViewById(checkId);
			String text = ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString();
			// A hidden or unchecked box adds no mark, so outside edit mode the rows read as plain
			// text. In edit mode a checked row reads, for example, "+B".
			l.add((box.isShown() && box.isChecked() ? "+" : "") + text);
		}
		return l;
	}

	List<String> alarmRows() {
		return shown(R.id.alarm_info_list, R.id.alarm_info, R.id.check_alarm);
	}

	void tapAlarm(int row) {
		ListView list = view(R.id.alarm_info_list);
		// item_layout carries the row's click listener: outside edit mode it opens the detail
		// page, and in edit mode it toggles the check.
		list.getChildAt(row).findViewById(R.id.item_layout).performClick();
		idle();
	}

	static Set<String> deviceTags() throws Exception {
		// Reads JPushInterface's static m_Tags set by reflection. Statics survive between tests,
		// so each test that checks it clears it first.
		Field f = JPushInterface.class.getDeclaredField("m_Tags");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Set<String> tags = (Set<String>) f.get(null);
		return tags;
	}

	@Test
	public void pushedAlarmIsStoredAndOpensTheList() throws Exception {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		start();
		openList("Motion on Front Gate");
		assertEquals(Arrays.asList("Motion on Front Gate"), alarms());
		assertEquals(Arrays.asList("Motion on Front Gate"), alarmRows());

		// The detail page's alarmdeal text is the alert. Back returns to the same, unchanged list.
		tapAlarm(0);
		assertEquals("Motion on Front Gate", ((TextView) view(R.id.alarmdeal)).getText().toString());
		touch(view(R.id.back_btn));
		assertEquals(Arrays.asList("Motion on Front Gate"), alarmRows());
	}

	@Test
	public void editSelectAllAndDeleteRemoveTheChosenRows() throws Exception {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		start();
		openList("A", "B", "C");
		// alarm_del enters edit mode, which shows select-all and makes row taps toggle checks.
		touch(view(R.id.alarm_del));
		assertTrue(view(R.id.selectall).isShown());
		tapAlarm(1);
		assertEquals(Arrays.asList("A", "+B", "C"), alarmRows());
		touch(view(R.id.del_button));
		assertEquals(Arrays.asList("A", "C"), alarms());
		assertEquals(Arrays.asList("A", "C"), alarmRows());
		// After a delete the list leaves edit mode, so the push button shows again.
		assertTrue(view(R.id.push).isShown());

		touch(view(R.id.alarm_del));
		touch(view(R.id.selectall));
		assertEquals(Arrays.asList("+A", "+C"), alarmRows());
		touch(view(R.id.del_button));
		assertEquals(Arrays.asList(), alarms());
		assertEquals(Arrays.asList(), alarmRows());
	}

	@Test
	public void updateNoticeOpensTheUpdateAddressAndIsNotStored() throws Exception {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		start();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, UPDATE);
		// Receiving the update notice in front starts nothing. Only opening it starts the web
		// page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, UPDATE);
		deliver();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://update.example", web.getDataString());
		// The notice is not stored as an alarm, and the app stays on the server list.
		assertEquals(Arrays.asList(), alarms());
		assertNotNull(view(R.id.device_list));
	}

	@Test
	public void alarmInBackgroundWaitsForTheNotificationToBeOpened() throws Exception {
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		start();
		// Putting another app's activity at the top of the task list makes the app count as in the
		// background.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(other));
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "Door open");
		// In the background the alarm is stored, but the list opens only once the notification is
		// opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList("Door open"), alarms());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "Door open");
		deliver();
		assertEquals(Arrays.asList("Door open"), alarmRows());
	}

	/** Taps the server's row on the push page and waits for the connect thread's answer. */
	void tapServer(String name) {
		ListView list = view(R.id.push_dev_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The loop does not stop at a match, so every row with this name is tapped. settle
			// joins the connect thread the click starts, so tags, tables and toasts are final on
			// return.
			if (((TextView) row.findViewById(R.id.push_dev_name)).getText().toString().equals(name))
				settle(() -> row.findViewById(R.id.push_item_layout).performClick());
		}
	}

	/** Reaches the push page as the user does: an alarm opens the list, then its push button. */
	void openPushPage() throws Exception {
		start();
		openList("Motion");
		touch(view(R.id.push));
		assertNotNull(view(R.id.push_dev_list));
	}

	@Test
	public void tappingAServerSubscribesAndUnsubscribesIt() throws Exception {
		// Clears tags left by earlier tests, since the set is static.
		deviceTags().clear();
		storeServer("Warehouse", "127.0.0.1", 8000, "admin", "admin");
		openPushPage();
		assertEquals(Arrays.asList("Warehouse"), shown(R.id.push_dev_list, R.id.push_dev_name, R.id.push_dev_check));
		tapServer("Warehouse");
		assertEquals(Arrays.asList("127001"), tagRows());
		assertEquals(Collections.singleton("127001"), deviceTags());
		assertEquals(Arrays.asList("+Warehouse"), shown(R.id.push_dev_list, R.id.push_dev_name, R.id.push_dev_check));

		// A second tap on a subscribed server removes the tag from both places and clears the
		// check.
		tapServer("Warehouse");
		assertEquals(Arrays.asList(), tagRows());
		assertEquals(Collections.emptySet(), deviceTags());
		assertEquals(Arrays.asList("Warehouse"), shown(R.id.push_dev_list, R.id.push_dev_name, R.id.push_dev_check));
	}

	@Test
	public void failedPushLoginsAddNoTag() throws Exception {
		deviceTags().clear();
		// The three servers fail in different ways: an unresolvable host, a wrong password, and a
		// login answered with a fixed refusal text. Each gives its own toast.
		storeServer("Gone", "nowhere.invalid", 8000, "admin", "admin");
		storeServer("Wrong", "127.0.0.1", 8000, "admin", "nope");
		storeServer("Campus", "localhost", 9000, "admin", "admin");
		openPushPage();
		tapServer("Gone");
		assertEquals(activity.getString(R.string.login_fail), toast());
		tapServer("Wrong");
		assertEquals(activity.getString(R.string.user_name_incorrect), toast());
		tapServer("Campus");
		assertEquals("无此权限", toast());
		// No failure adds a tag or checks a row.
		assertEquals(Arrays.asList(), tagRows());
		assertEquals(Collections.emptySet(), deviceTags());
		assertEquals(Arrays.asList("Gone", "Wrong", "Campus"), shown(R.id.push_dev_list, R.id.push_dev_name, R.id.push_dev_check));
	}
}
