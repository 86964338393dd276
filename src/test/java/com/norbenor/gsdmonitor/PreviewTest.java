/*
 * Tests live preview in FourX and channel choice in ChooiceWindow and NvrList. The flow is to
 * store a server, connect row 0, wait for the first stream poll, then tap, swipe, long-press and
 * drag on the DragVideoGridView. Taps are settled because FourX tells single from double taps on a
 * real-time thread, and a long press is held both in real and in virtual time. Results come from
 * the cell names shown, button drawables, g_data, JniFun's recorded calls, the snapshot folder and
 * FourX's private stream array, read by reflection.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Live preview (FourX) and channel choice (ChooiceWindow, NvrList). */
public class PreviewTest extends AppTest {
	/**
	 * The grid of the preview now shown. It is looked up again after every page change that
	 * rebuilds it, since an old reference would no longer be on screen.
	 */
	DragVideoGridView grid;

	/** Stores the server, selects its row in the list and touches connect, as the user does. */
	void connect(String name, String ip, int port) {
		storeServer(name, ip, port, "admin", "admin");
		start();
		connectRow();
	}

	void connectRow() {
		connect(0);
		grid = view(R.id.all_video);
		until(() -> streams()[0] != -1); // the stream poll's first answer (JniFun.checkAcitive)
	}

	/** FourX's stream states, -1 until its poll has answered. */
	int[] streams() {
		try {
			// m_CurrentStreamArray is private, so it is read by reflection from g_data.fourWnd.
			Field f = FourX.class.getDeclaredField("m_CurrentStreamArray");
			f.setAccessible(true);
			return (int[]) f.get(g_data.fourWnd);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	void at(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with equal down and event times, sent straight to the grid.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap on the grid; FourX tells taps apart on a 400 ms real-time thread. */
	void tap(int x, int y) {
		settle(() -> {
			at(MotionEvent.ACTION_DOWN, x, y);
			at(MotionEvent.ACTION_UP, x, y);
		});
	}

	void doubleTap(int x, int y) {
		// The first tap is sent without settling, so that the second falls inside FourX's tap
		// window; only then is the pair settled as one double tap.
		at(MotionEvent.ACTION_DOWN, x, y);
		at(MotionEvent.ACTION_UP, x, y);
		tap(x, y);
	}

	void swipeLeft() {
		settle(() -> {
			// A DOWN at x 300 and an UP at x 20 with no moves between them, a 280 px jump to the
			// left.
			at(MotionEvent.ACTION_DOWN, 300, 100);
			at(MotionEvent.ACTION_UP, 20, 100);
		});
	}

	/** Holds a finger on the grid for the 1 s long press (held in real time too, so that the drop is no swipe). */
	void longPress(int x, int y) {
		at(MotionEvent.ACTION_DOWN, x, y);
		waitFor(500);
		idleFor(1000);
	}

	void drop(int x, int y) {
		// The finger moves to the drop point and lifts there, so the drop cell is the one under
		// the UP.
		settle(() -> {
			at(MotionEvent.ACTION_MOVE, x, y);
			at(MotionEvent.ACTION_UP, x, y);
		});
	}

	/** Channel names of the cells shown, the DVR's name left out. */
	String names() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			b.append(((TextView) grid.getChildAt(i).findViewById(R.id.channel_txt)).getText()).append(',');
		// Cells show "DVR name  -  channel" with two spaces each side; removing the Warehouse
		// prefix leaves channel names, and empty cells give empty entries, as in "Office,Loading
		// Dock,,,".
		return b.toString().replace("Warehouse DVR  -  ", "");
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int image(int id) {
		// The resource id the button's drawable was created from, for comparing against R.drawable
		// values.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	static int shots() {
		String[] files = new File("/sdcard/gosida/images").list();
		// An absent folder counts as 0.
		return files == null ? 0 : files.length;
	}

	void turn(String qualifiers) {
		// The Robolectric qualifiers change the configuration, the activity is told of it, and 600
		// ms of idling lets the layout follow.
		RuntimeEnvironment.setQualifiers(qualifiers);
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		idleFor(600);
	}

	void pickRows(int... rows) {
		ListView list = view(R.id.ch_list);
		for (int row : rows) {
			// Each row is scrolled into view first, so its view is found among the visible
			// children by its offset from the first visible position.
			list.setSelection(row);
			idle();
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		}
		idle();
	}

	void pickNvr(int group, int child) {
		ExpandableListView list = view(R.id.nvr_expand_list);
		// A negative child picks the group row itself; the packed position is turned into the flat
		// list index that performItemClick takes.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		idle();
	}

	@Test
	public void connectShowsTheGridItsModesAndSingleView() {
		connect("Warehouse", "127.0.0.1", 8000);
		assertEquals("Front Gate,Loading Dock,Yard Dome,Back Door,", names());
		// Four cameras stream (state 128) and the fifth slot is off.
		assertEquals("[128, 128, 128, 128, 0]", Arrays.toString(Arrays.copyOf(JniFun.checkAcitive(), 5)));
		// A tap on the top-right cell of the 2x2 grid selects cell 2, so selection indices count
		// from 1.
		tap(240, 80);
		assertEquals(2, g_data.pageMsgIndex.currentSelIndex);
		touch(view(R.id.mode9));
		assertEquals(9, grid.getChildCount());
		touch(view(R.id.mode16));
		assertEquals(16, grid.getChildCount());
		assertEquals(R.drawable.c16_d, image(R.id.mode16));
		touch(view(R.id.mode4));
		assertEquals("Front Gate,Loading Dock,Yard Dome,Back Door,", names());
		// A double tap opens the tapped camera alone as page "1/4", and a left swipe turns to the
		// next camera.
		doubleTap(80, 80);
		assertEquals("Front Gate,", names());
		assertEquals("1/4", text(R.id.index_txt));
		swipeLeft();
		assertEquals("Loading Dock,", names());
		assertEquals("2/4", text(R.id.index_txt));
		assertEquals(1, JniFun.m_ZoomScreen);
		// A second double tap goes back to four cells, with the selection moved to the camera last
		// shown alone.
		doubleTap(80, 80);
		assertEquals(4, grid.getChildCount());
		assertEquals(2, g_data.pageMsgIndex.currentSelIndex);
	}

	@Test
	public void buttonsToggleAndCallJniFun() {
		connect("Warehouse", "127.0.0.1", 8000);
		int before = shots();
		// The snapshot button adds one file to the preview snapshot folder.
		touch(view(R.id.pic_oper));
		assertEquals(before + 1, shots());
		touch(view(R.id.voice_oper));
		assertEquals(R.drawable.voice, image(R.id.voice_oper));
		assertEquals(0, JniFun.m_AudioCam);
		touch(view(R.id.speak_oper));
		assertEquals(0, JniFun.m_TalkCam);
		// Touching audio and talk a second time turns both off, so both cameras read -1.
		touch(view(R.id.voice_oper));
		touch(view(R.id.speak_oper));
		assertEquals(R.drawable.no_voice, image(R.id.voice_oper));
		assertEquals(R.drawable.speak_d, image(R.id.speak_oper));
		assertEquals(-1, JniFun.m_AudioCam);
		assertEquals(-1, JniFun.m_TalkCam);

		// Main and sub stream are switched only in the single view: the first touch asks for
		// O_TO_MAINCONTROL_B, the second for O_TO_MAINCONTROL_S.
		doubleTap(80, 80);
		touch(view(R.id.chg_oper));
		assertEquals(R.drawable.hd, image(R.id.chg_oper));
		assertEquals(g_data.O_TO_MAINCONTROL_B, JniFun.m_StreamMode);
		touch(view(R.id.chg_oper));
		assertEquals(g_data.O_TO_MAINCONTROL_S, JniFun.m_StreamMode);
		doubleTap(80, 80);

		// The bottom-left cell (Yard Dome) is selected, and PTZ control shows it alone with the
		// ptzflag overlay.
		tap(80, 240);
		touch(view(R.id.ctl_oper));
		assertEquals("Yard Dome,", names());
		assertEquals(R.drawable.ctl, image(R.id.ctl_oper));
		assertEquals(View.VISIBLE, ((View) view(R.id.ptzflag)).getVisibility());
		// A finger dragged right from x 100 to 180 and lifted gives the recorded stop-scroll call.
		at(MotionEvent.ACTION_DOWN, 100, 100);
		for (int x = 120; x <= 180; x += 20)
			at(MotionEvent.ACTION_MOVE, x, 100);
		drop(180, 100);
		assertEquals("stopscroll [0, 2, 100, 100, 140, 100]", JniFun.m_PtzOp);
		touch(view(R.id.ctl_oper));
		assertEquals(4, grid.getChildCount());
		assertEquals(R.drawable.ctl_no, image(R.id.ctl_oper));

		// Enlarge mode also shows the selected camera alone and sets zoom screen 2; leaving it
		// restores four cells.
		touch(view(R.id.ee_oper));
		assertTrue(g_data.fourXEEFlag);
		assertEquals("Yard Dome,", names());
		assertEquals(R.drawable.ee, image(R.id.ee_oper));
		assertEquals(2, JniFun.m_ZoomScreen);
		touch(view(R.id.ee_oper));
		assertEquals(4, grid.getChildCount());
		assertEquals(R.drawable.ee_d, image(R.id.ee_oper));
	}

	@Test
	public void longPressAndDragSwapsTwoCells() {
		connect("Warehouse", "127.0.0.1", 8000);
		// A long press on cell 1 starts drag mode, and dropping on cell 4 swaps the two cameras.
		longPress(80, 80);
		assertTrue(grid.mDragMode);
		at(MotionEvent.ACTION_MOVE, 150, 150);
		drop(240, 240);
		assertFalse(grid.mDragMode);
		assertEquals("Back Door,Loading Dock,Yard Dome,Front Gate,", names());
		// The camera moved to the last cell keeps its own id text and screen id 0, and the
		// selection follows it to cell 4.
		assertEquals("0.0", ((TextView) grid.getChildAt(3).findViewById(R.id.devid_osdid)).getText());
		assertEquals(0, ((YuvSurfaceView) grid.getChildAt(3).findViewById(R.id.video_view)).m_scrId);
		assertEquals(4, g_data.pageMsgIndex.currentSelIndex);
	}

	@Test
	public void landscapeGoesFullScreenAndBack() {
		connect("Warehouse", "127.0.0.1", 8000);
		// Landscape hides the title and button bar, sets the full-screen flag and gives the grid
		// the 470 px width; portrait undoes all three at 320 px.
		turn("+land");
		assertEquals(View.GONE, ((View) view(R.id.preview_title_layout)).getVisibility());
		assertEquals(View.GONE, ((View) view(R.id.button_scroll)).getVisibility());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(470, grid.getWidth());
		turn("+port");
		assertEquals(View.VISIBLE, ((View) view(R.id.preview_title_layout)).getVisibility());
		assertEquals(View.VISIBLE, ((View) view(R.id.button_scroll)).getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(320, grid.getWidth());
	}

	@Test
	public void pickedDvrChannelsShowAndComeBackOnTheNextConnect() {
		connect("Warehouse", "127.0.0.1", 8000);
		touch(view(R.id.switch_channel));
		// Rows are picked in turn, with row 1 clicked twice.
		pickRows(0, 1, 2, 3, 4, 1);
		touch(view(R.id.ch_view));
		grid = view(R.id.all_video);
		assertEquals("Office,Loading Dock,,,", names());
		assertEquals("[128, 128, 0, 0]", Arrays.toString(Arrays.copyOf(JniFun.checkAcitive(), 4)));
		touch(view(R.id.pipe_text));
		GridView menu = g_data.menuWindow.getContentView().findViewById(R.id.gridView);
		// Menu item 0 goes back to the device list; connecting again must restore the picked
		// channels.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		idle();
		connectRow();
		assertEquals("Office,Loading Dock,,,", names());
	}

	@Test
	public void nvrPicksShowTheirDvrNamesAndViewWaitsForAPick() {
		connect("Hall", "localhost", 9000);
		touch(view(R.id.switch_channel));
		// After these three picks from the first group, the view button stays disabled and
		// touching it leaves the list on screen.
		pickNvr(0, 0);
		pickNvr(0, 1);
		pickNvr(0, 2);
		TextView viewBtn = view(R.id.nvr_view);
		assertFalse(viewBtn.isEnabled());
		touch(viewBtn);
		assertNotNull(view(R.id.nvr_expand_list));
		// Picking the second group's row, one of its channels, and one first-group child enables
		// the view button.
		pickNvr(1, -1);
		pickNvr(1, 2);
		pickNvr(0, 1);
		assertTrue(viewBtn.isEnabled());
		touch(viewBtn);
		grid = view(R.id.all_video);
		assertEquals("South Wing  -  Corridor,North Wing  -  Stairwell,,,", names());
	}

	@Test
	public void dragOnlyMovesCamerasAndEndsWhenTheScreenTurns() {
		connect("Warehouse", "127.0.0.1", 8000);
		touch(view(R.id.mode9));
		String all = "Front Gate,Loading Dock,Yard Dome,Back Door,,,,,,";
		// In nine-cell mode the last cell is empty: dropping a camera there changes nothing, and a
		// long press on it starts no drag.
		longPress(50, 50);
		drop(270, 270);
		assertEquals(all, names());
		longPress(270, 270);
		assertFalse(grid.mDragMode);
		drop(50, 50);
		assertEquals(all, names());
		// Turning the screen during a drag ends it, leaves cell 0 visible and keeps the order.
		longPress(50, 50);
		turn("+land");
		assertFalse(grid.mDragMode);
		assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
		assertEquals(all, names());
	}

	/** The enlarged video covers its w x h cell: margins never positive, far edges never inside the cell. */
	static void assertCovers(FrameLayout.LayoutParams lp, int w, int h) {
		assertTrue(lp.leftMargin + "," + lp.topMargin, lp.leftMargin <= 0 && lp.topMargin <= 0);
		assertTrue(lp.width + "x" + lp.height, lp.leftMargin + lp.width >= w && lp.topMargin + lp.height >= h);
	}

	/**
	 * Action for the second finger (pointer index 1) touching down.
	 */
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void enlargedVideoGrowsShrinksMovesAndFitsItsCellAgain() {
		connect("Warehouse", "127.0.0.1", 8000);
		tap(240, 80);
		touch(view(R.id.ee_oper));
		assertEquals("Loading Dock,", names());
		// Enlarging the selected camera first gives its video exactly the cell's w x h.
		int w = grid.getChildAt(0).getWidth(), h = grid.getChildAt(0).getHeight();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) grid.getChildAt(0).findViewById(R.id.video_item).getLayoutParams();
		assertEquals(w + "x" + h, lp.width + "x" + lp.height);

		fingers(grid, MotionEvent.ACTION_DOWN, 100);
		fingers(grid, SECOND_DOWN, 100, 200);
		// The fingers spread from 100 to 200 px apart, and the video must cover its cell after
		// every move.
		for (int x = 210; x <= 300; x += 10) { // spread
			fingers(grid, MotionEvent.ACTION_MOVE, 100, x);
			assertCovers(lp, w, h);
		}
		assertTrue(lp.width > w && lp.height > h);
		settle(() -> fingers(grid, MotionEvent.ACTION_UP, 100));

		fingers(grid, MotionEvent.ACTION_DOWN, 100);
		// One finger moving 60 px left shifts the video left; a further large move is held where
		// the video's right edge meets the cell's.
		fingers(grid, MotionEvent.ACTION_MOVE, 40); // one finger
		assertTrue(lp.leftMargin < 0);
		fingers(grid, MotionEvent.ACTION_MOVE, -300);
		assertEquals(w, lp.leftMargin + lp.width);
		assertCovers(lp, w, h);
		settle(() -> fingers(grid, MotionEvent.ACTION_UP, -300));

		fingers(grid, MotionEvent.ACTION_DOWN, 100);
		fingers(grid, SECOND_DOWN, 100, 300);
		// Pinching back toward 10 px apart never shrinks the video below its cell, and it ends
		// exactly at w x h.
		for (int x = 290; x >= 110; x -= 10) { // pinch
			fingers(grid, MotionEvent.ACTION_MOVE, 100, x);
			assertTrue(lp.width >= w && lp.height >= h);
		}
		assertEquals(w + "x" + h, lp.width + "x" + lp.height);
		settle(() -> fingers(grid, MotionEvent.ACTION_UP, 100));

		touch(view(R.id.ee_oper));
		// After leaving enlarge mode each video fills its cell less the left padding on both
		// sides.
		for (int i = 0; i < 4; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(cell.getWidth() - cell.getPaddingLeft() * 2, cell.findViewById(R.id.video_item).getWidth());
		}
	}

	@Test
	public void controlsRefuseWhatTheyCannotDo() {
		connect("Warehouse", "127.0.0.1", 8000);
		// In the grid the stream switch shows the sd image and sends no switch (-1).
		touch(view(R.id.chg_oper));
		assertEquals(R.drawable.sd, image(R.id.chg_oper));
		assertEquals(-1, JniFun.m_StreamScreen);
		tap(240, 80);
		// The camera in cell 2 has no PTZ, so PTZ mode fails with a toast and does not start.
		touch(view(R.id.ctl_oper));
		assertEquals("获取PTZ信息失败", toast());
		assertFalse(g_data.highSpeedBallMode);
		// With only four cameras, a left swipe on the 2x2 grid stays on page 0.
		swipeLeft();
		assertEquals(0, g_data.pageMsgIndex.currentPageIndex);
		int before = shots();
		touch(view(R.id.mode9));
		// With the empty ninth cell selected, snapshot and audio do nothing.
		tap(270, 270);
		touch(view(R.id.pic_oper));
		touch(view(R.id.voice_oper));
		assertFalse(g_data.voiceStatus);
		tap(50, 50);
		// Without an SD card a snapshot toasts and writes no file.
		g_data.isSDExist = false;
		touch(view(R.id.pic_oper));
		assertEquals("No SD card", toast());
		assertEquals(before, shots());
	}

	@Test
	public void audioFollowsTheSelectedCellAndTalkStops() {
		connect("Warehouse", "127.0.0.1", 8000);
		touch(view(R.id.voice_oper));
		touch(view(R.id.speak_oper));
		// With audio and talk on for cell 1, selecting cell 2 moves audio to camera 1 and turns
		// talk off.
		tap(240, 80);
		assertEquals(1, JniFun.m_AudioCam);
		assertEquals(-1, JniFun.m_TalkCam);
		assertFalse(g_data.SpeakOn);
	}

	@Test
	public void fiveCamerasPageTheTwoByTwoGridAndKeepTheSelection() {
		connect("Warehouse", "127.0.0.1", 8000);
		touch(view(R.id.switch_channel));
		// A fifth camera (Office) switches the view to nine cells.
		pickRows(4);
		touch(view(R.id.ch_view));
		grid = view(R.id.all_video);
		assertEquals(9, grid.getChildCount());
		touch(view(R.id.mode4));
		// In 2x2 mode five cameras make two pages, so page nodes 1 and 2 show and node 3 does not.
		assertEquals(View.VISIBLE, ((View) view(R.id.node2)).getVisibility());
		assertEquals(View.GONE, ((View) view(R.id.node3)).getVisibility());
		swipeLeft();
		assertEquals("Office,,,,", names());
		assertEquals(R.drawable.sel, image(R.id.node2));
		// Back in nine-cell mode the selection stays on the fifth camera.
		touch(view(R.id.mode9));
		assertEquals(5, g_data.pageMsgIndex.currentSelIndex);
	}

	@Test
	public void atMostSixteenChannelsArePicked() throws Exception {
		// One DVR with 17 cameras, C0 to C16.
		String table = "device 127.0.0.1 8000 admin admin dvr\ndvr control Big\n";
		for (int i = 0; i < 17; i++)
			table += "cam " + i + " fixed C" + i + "\n";
		devices(table);
		connect("Big", "127.0.0.1", 8000);
		touch(view(R.id.switch_channel));
		// Each pick adds a camera until sixteen are picked; the pick past that limit is refused
		// with a toast, and C15 ends the grid.
		pickRows(4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
		assertEquals("At most 16 channels can be shown", toast());
		touch(view(R.id.ch_view));
		grid = view(R.id.all_video);
		assertEquals(16, grid.getChildCount());
		assertTrue(names().endsWith(",Big  -  C15,"));
	}
}
