/*
 * Drives the server pages through the UI: the add form, the server list, selecting and editing,
 * slide and long-press delete, and connect. Results are checked in three places: list rows read as
 * name@address, the config file JniFun writes as tab-separated lines, and the LastVideoMsg and
 * ConnIpMsg tables behind ChannelSqlite and TagSqlite. field and listRow find views by child
 * index, so they expect every row of the list to be laid out.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding, listing, editing, deleting and connecting servers. */
public class DevicesTest extends AppTest {
	EditText field(int i) {
		// Form rows by index: 0 name, 1 address, 2 port, 3 user name, 4 password, as the tests
		// below use them.
		return (EditText) ((ListView) view(R.id.add_list)).getChildAt(i).findViewById(R.id.item_content);
	}

	View listRow(int i, int id) {
		return ((ListView) view(R.id.device_list)).getChildAt(i).findViewById(id);
	}

	String listed() {
		ListView lv = view(R.id.device_list);
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++)
			s += ((TextView) listRow(i, R.id.another_name)).getText() + "@" + ((TextView) listRow(i, R.id.work_ip)).getText() + " ";
		return s.trim();
	}

	static String conf() throws Exception {
		return new String(Files.readAllBytes(Paths.get(CONF)), "UTF-8");
	}

	String str(int id) {
		return activity.getString(id);
	}

	/** Fills the add form (null leaves a field), taps the button, returns the latest toast. */
	String submit(View button, String... values) {
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				field(i).setText(values[i]);
		idle();
		ShadowToast.reset();
		// msg_conn is clicked, while the other buttons get touch events, matching how the app's
		// listeners read each button.
		if (button.getId() == R.id.msg_conn)
			button.performClick();
		else
			touch(button);
		// Waits for either a warning toast or the form closing after a save. The returned toast
		// may be null when the form closed without one.
		until(() -> toast() != null || view(R.id.add_list) == null);
		return toast();
	}

	void ddns() {
		((Spinner) view(R.id.choice_net)).setSelection(1);
		idle();
	}

	SQLiteDatabase db(boolean tags) {
		return (tags ? new TagSqlite(activity) : new ChannelSqlite(activity)).getWritableDatabase();
	}

	void insert(boolean tags, String... nameDvrChan) {
		ContentValues cv = new ContentValues();
		// Tag rows have only SevName; channel rows also carry DvrId and ChannelId.
		cv.put(tags ? "SevName" : "ServerName", nameDvrChan[0]);
		if (!tags) {
			cv.put("DvrId", nameDvrChan[1]);
			cv.put("ChannelId", nameDvrChan[2]);
		}
		SQLiteDatabase d = db(tags);
		d.insert(tags ? "ConnIpMsg" : "LastVideoMsg", null, cv);
		d.close();
	}

	String rows(boolean tags) {
		SQLiteDatabase d = db(tags);
		// Channel rows read as name:dvrs/channels, for example "Shop:0.0./1.3.".
		Cursor c = d.rawQuery(tags ? "select SevName from ConnIpMsg" : "select ServerName, DvrId, ChannelId from LastVideoMsg", null);
		String s = "";
		while (c.moveToNext())
			s += tags ? c.getString(0) + " " : c.getString(0) + ":" + c.getString(1) + "/" + c.getString(2) + " ";
		c.close();
		d.close();
		return s.trim();
	}

	String channels() {
		data.OsdSelectedClass o = g_data.OsdCollect;
		// Only the first length entries are live. For example, four channels on DVR 0 give "[0, 0,
		// 0, 0][0, 1, 2, 3]".
		return Arrays.toString(Arrays.copyOf(o.devIds, o.length)) + Arrays.toString(Arrays.copyOf(o.osdNO, o.length));
	}

	@Test
	public void addSavesTheServerAndListsIt() throws Exception {
		start();
		assertEquals("Dev_1", field(0).getText().toString());
		ddns();
		// Null keeps the prefilled name Dev_1.
		submit(view(R.id.save_device), null, "127.0.0.1");
		assertEquals("Dev_1@127.0.0.1", listed());
		assertEquals(0, g_data.ipItemId);
		// The saved line holds, tab separated: index, mode, -1, port, address, user, password and
		// name.
		assertTrue(conf().contains("0\tDDNS\t-1\t8000\t127.0.0.1\tadmin\tadmin\tDev_1"));
	}

	@Test
	public void addFormConnectSavesLogsInAndOpensThePreview() throws Exception {
		start();
		ddns();
		assertEquals(str(R.string.login_success), submit(view(R.id.msg_conn), "Shop", "127.0.0.1"));
		assertNotNull(view(R.id.four_videos));
		// The login used slot 0, the index of the server just saved.
		assertEquals(0, JniFun.m_LoginSlot);
		assertTrue(conf().contains("127.0.0.1\tadmin\tadmin\tShop"));
	}

	@Test
	public void saveChecksWarnAndStoreNothing() throws Exception {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		start();
		touch(view(R.id.add_mechine));
		View save = view(R.id.save_device);
		// serial mode: 12 or 14 digits, a 14-digit serial's suffix 01..03 picks the server type
		assertEquals(str(R.string.ip_not_fit), submit(save, "A", "12345"));
		assertEquals(str(R.string.ip_not_fit), submit(save, "A", "12345678901204"));
		assertEquals(str(R.string.ip_not_fit), submit(save, "A", "1234567890123456789012345"));
		assertEquals(str(R.string.ip_not_null), submit(save, "A", ""));
		assertEquals(str(R.string.ip_not_null), submit(save, "A", "12a"));
		ddns();
		String long17 = "abcdefghijklmnopq";
		assertEquals(str(R.string.sev_name_not_null), submit(save, "", "127.0.0.1"));
		// Null fields keep the previous submit's values, so each check changes only one field. A
		// 37-character name warns here, and the next check reuses the address with the taken name
		// Shop.
		assertEquals(str(R.string.sev_name_not_fit), submit(save, "0123456789012345678901234567890123456"));
		assertEquals(str(R.string.device_was_uesd), submit(save, "Shop"));
		assertEquals(str(R.string.port_not_null), submit(save, "A", null, ""));
		// An 11-digit port is too long, while a letter or 70000, above 65535, gives port_error
		// instead.
		assertEquals(str(R.string.port_not_fit), submit(save, "A", null, "12345678901"));
		assertEquals(str(R.string.port_error), submit(save, "A", null, "80a"));
		assertEquals(str(R.string.port_error), submit(save, "A", null, "70000"));
		// long17 has 17 characters, too long for both the user name and the password.
		assertEquals(str(R.string.name_not_fit), submit(save, "A", null, "8000", long17));
		assertEquals(str(R.string.password_not_fit), submit(save, "A", null, "8000", "admin", long17));
		// Still one server: none of the warned saves stored anything, and the form stays open.
		assertEquals(1, JniFun.getServNum(new int[50]));
		assertNotNull(view(R.id.add_list));
	}

	@Test
	public void formSpinnersItemsReadOnTheirSpinners() {
		start();
		for (int id : new int[] {R.id.choice_net, R.id.choice_server}) {
			Spinner spinner = view(id);
			float text = Color.luminance(((TextView) spinner.getSelectedView()).getCurrentTextColor());
			float back = Color.luminance(((ColorDrawable) spinner.getBackground().getCurrent()).getColor());
			// The ratio is (lighter+0.05)/(darker+0.05) and must reach 4.5. For example, black on
			// white gives 1.05/0.05 = 21.
			assertTrue((Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 4.5f); // WCAG's contrast for text
		}
	}

	@Test
	public void serialWithSuffixIsSavedWithItsServerType() throws Exception {
		start();
		submit(view(R.id.save_device), "Cam", "12345678901203");
		assertEquals("Cam@12345678901203", listed());
		// Suffix 03 stores mode SN with server type 2, keeping all 14 digits as the address.
		assertTrue(conf().contains("0\tSN\t2\t8000\t12345678901203"));
	}

	@Test
	public void selectEditShowsStoredValuesAndSavesThePassword() throws Exception {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		storeServer("Hall", "localhost", 9000, "admin", "admin");
		start();
		insert(false, "Hall", "0.", "1.");
		touch(view(R.id.device_edit));
		// Edit with no row selected only warns.
		assertEquals(str(R.string.choose_device), toast());
		touch(listRow(1, R.id.move_item));
		assertEquals(1, g_data.ipItemId);
		// The selected row's background turns COLOR_LINE_GREY.
		assertEquals(g_data.COLOR_LINE_GREY, ((ColorDrawable) listRow(1, R.id.format_layout).getBackground()).getColor());
		touch(view(R.id.device_edit));
		idle();
		assertEquals("Hall", field(0).getText().toString());
		// The name cannot be changed while editing.
		assertFalse(field(0).isEnabled());
		assertEquals("localhost", field(1).getText().toString());
		assertEquals("9000", field(2).getText().toString());
		assertEquals("admin", field(4).getText().toString());
		// Editing restores the stored DDNS mode.
		assertEquals(1, ((Spinner) view(R.id.choice_net)).getSelectedItemPosition());
		submit(view(R.id.save_device), null, null, null, null, "secret");
		assertEquals("Shop@127.0.0.1 Hall@localhost", listed());
		assertEquals("secret", JniFun.getUserPwd(1));
		assertTrue(conf().contains("1\tDDNS\t-1\t9000\tlocalhost\tadmin\tsecret\tHall"));
		// Saving the edit removes Hall's stored channel rows, so the table ends empty.
		assertEquals("", rows(false));
	}

	/** As when the keyboard opens: the form's list changes height and asks for its rows again. */
	void keyboard() {
		ListView lv = view(R.id.add_list);
		// Shrinking the list by one pixel lays it out again, which rebinds its rows through the
		// adapter as a keyboard resize would.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
		idle();
	}

	@Test
	public void typedValuesStayWhenTheFormsRowsAreAskedForAgain() throws Exception {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		start();
		touch(view(R.id.add_mechine));
		ddns();
		field(1).setText("localhost");
		keyboard();
		submit(view(R.id.save_device));
		// The default name follows the stored count: with one server, the new one is Dev_2.
		assertEquals("Shop@127.0.0.1 Dev_2@localhost", listed());

		touch(listRow(0, R.id.move_item));
		touch(view(R.id.device_edit));
		idle();
		field(4).setText("secret");
		keyboard();
		submit(view(R.id.save_device));
		assertEquals("secret", JniFun.getUserPwd(0));
	}

	@Test
	public void addButtonOpensTheFormUntilFiftyServers() {
		// Fifty servers is the count at which add_mechine refuses to open the form.
		for (int i = 0; i < 50; i++)
			storeServer("S" + i, "127.0.0.1", 8000, "admin", "admin");
		start();
		touch(view(R.id.add_mechine));
		assertEquals(str(R.string.dev_too_many), toast());
		assertNotNull(view(R.id.device_list));
		// Deleting one row brings the count to 49, so the form opens.
		listRow(0, R.id.del_arrow).performClick();
		touch(view(R.id.add_mechine));
		assertNotNull(view(R.id.add_list));
	}

	@Test
	public void slideDeleteRemovesRowConfigChannelsAndTag() throws Exception {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		storeServer("Hall", "localhost", 9000, "admin", "admin");
		start();
		insert(false, "Shop", "0.", "1.");
		insert(false, "Hall", "0.", "2.");
		insert(true, "127001");
		insert(true, "localhost");
		touch(listRow(1, R.id.move_item));
		// Row 1 was selected and row 0 deleted, so the selection moves to index 0, the former row
		// 1.
		listRow(0, R.id.del_arrow).performClick();
		idle();
		assertEquals("Hall@localhost", listed());
		assertEquals(0, g_data.ipItemId);
		assertFalse(conf().contains("Shop"));
		// Only Shop's channel row and its tag 127001 go; Hall's rows stay.
		assertEquals("Hall:0./2.", rows(false));
		assertEquals("localhost", rows(true));
	}

	@Test
	public void longPressDeleteRemovesRowConfigChannelsAndTag() throws Exception {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		storeServer("Hall", "localhost", 9000, "admin", "admin");
		start();
		insert(false, "Shop", "0.", "1.");
		insert(true, "127001");
		insert(true, "localhost");
		press(listRow(0, R.id.move_item), MotionEvent.ACTION_DOWN);
		// Advancing the looper 1000 ms with no release passes the long-press timeout.
		idleFor(1000);
		assertTrue(g_data.delWindow.isShowing());
		g_data.delWindow.getContentView().findViewById(R.id.del_txt).performClick();
		idle();
		assertEquals("Hall@localhost", listed());
		assertFalse(conf().contains("Shop"));
		// Hall had no channel rows, so the table ends empty.
		assertEquals("", rows(false));
		assertEquals("localhost", rows(true));
	}

	@Test
	public void connectUsesTheStoredOrTheDevicesChannels() {
		storeServer("Shop", "127.0.0.1", 8000, "admin", "admin");
		storeServer("Hall", "localhost", 9000, "admin", "admin");
		start();
		connect(0);
		assertEquals(str(R.string.login_success), toast());
		assertNotNull(view(R.id.four_videos));
		// With no stored channels the device's own are used, here four on DVR 0, and they are then
		// saved for Shop.
		assertEquals("[0, 0, 0, 0][0, 1, 2, 3]", channels());
		assertEquals("Shop:0.0.0.0./0.1.2.3.", rows(false));
		SQLiteDatabase d = db(false);
		// The stored channels now name only two, so the next connect opens just those.
		d.execSQL("update LastVideoMsg set DvrId = '0.0.', ChannelId = '1.3.'");
		d.close();
		// DeviceWindow.Show returns from the preview to the server list before the next connect.
		new DeviceWindow(activity).Show();
		idle();
		connect(0);
		assertEquals("[0, 0][1, 3]", channels());
		new DeviceWindow(activity).Show();
		idle();
		connect(1);
		// Hall has no stored channels, so its device's three are used. Its login takes slot 1, and
		// Shop's stored row stays as it was.
		assertEquals("[0, 0, 0][0, 1, 2]", channels());
		assertEquals(1, JniFun.m_LoginSlot);
		assertEquals("Shop:0.0./1.3.", rows(false));
	}

	@Test
	public void failedLoginsWarnAndReturnToTheList() {
		// The first server differs from a working one only by port and the second only by
		// password, so each gives a different warning.
		storeServer("Nowhere", "127.0.0.1", 8099, "admin", "admin");
		storeServer("Wrong", "127.0.0.1", 8000, "admin", "bad");
		start();
		connect(0);
		assertEquals(str(R.string.login_fail), toast());
		assertNotNull(view(R.id.device_list));
		connect(1);
		assertEquals(str(R.string.user_name_incorrect), toast());
		assertNotNull(view(R.id.device_list));
		touch(view(R.id.add_mechine));
		ddns();
		// Connecting from the form saves the new server even though its login fails.
		assertEquals(str(R.string.user_name_incorrect), submit(view(R.id.msg_conn), "New", "localhost", "9000", "guest"));
		assertEquals("Nowhere@127.0.0.1 Wrong@127.0.0.1 New@localhost", listed());
		// After failed logins no slot is in use.
		assertEquals(-1, JniFun.m_LoginSlot);
	}
}
