/*
 * Tests the playback flow: connect to one stored server, open the playback page with menu item 2,
 * pick a day on the CalendarView and press look_back. Playback then runs under the viewOperDlg
 * popup, which holds the period ruler, the time bar and the control buttons. Helpers turn a day
 * number into a tap on its calendar cell, run the play clock and wait for the time thread to show
 * it, and drag the bar slowly. Results are read from calendar fields, popup views, g_data and
 * JniFun's recorded calls.
 */
package com.norbenor.gsdmonitor;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;

/** Playback: menu entry, date picker with marked days, playback page with its control popup. */
public class PlaybackTest extends AppTest {
	/**
	 * Folder that playback snapshots are written to; files() counts its entries.
	 */
	static final File PB_DIR = new File("/sdcard/gosida/images_pb");

	/** Stores one server, selects it in the list and connects. */
	void connect(String ip, int port) {
		// Overloads AppTest's connect(int): stores a single server, so row 0 is that server.
		storeServer("Site", ip, port, "admin", "admin");
		start();
		connect(0);
	}

	CalendarView calendar() {
		return view(R.id.calendarView1);
	}

	int[] marks() {
		// The first `days` entries of data_have_video, the zero-based days that have recordings.
		// For example {1, 4, 8, ...} marks day 9, which playDay(9) plays.
		return Arrays.copyOf(calendar().data_have_video, calendar().days);
	}

	/** Touches the calendar cell at index (0 = top left day cell), then the look_back button. */
	void lookBack(int cell) {
		CalendarView cv = calendar();
		// Seven equal columns and rows, with the top row skipped, leave six rows of day cells, so
		// 41 is the last cell. On a 700x700 view, cell 8 is touched at x = 1.5 * 100 = 150 and y =
		// 2.5 * 100 = 250.
		float x = (cell % 7 + 0.5f) * cv.getWidth() / 7, y = (cell / 7 + 1.5f) * cv.getHeight() / 7;
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point and time make a tap on that cell.
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(now, now, a, x, y, 0);
			cv.dispatchTouchEvent(e);
			e.recycle();
		}
		touch(view(R.id.look_back));
	}

	void playDay(int day) {
		// curStartIndex is the cell holding day 1, so day d sits in cell curStartIndex + d - 1.
		lookBack(calendar().curStartIndex + day - 1);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T popup(int id) {
		// Views are looked up in the popup's content, not in the activity; the cast to the
		// caller's type is unchecked.
		return (T) g_data.viewOperDlg.getContentView().findViewById(id);
	}

	/** Runs the play clock ms on, then waits for the time thread to show the clock's time on the bar. */
	String timeAfter(long ms) {
		idleFor(ms);
		HScrollView bar = popup(R.id.def_scro_f);
		// The play time in seconds, formatted as HH:mm:ss, must match the bar's text; 3600 gives
		// "01:00:00".
		until(() -> bar.m_TimeText.equals(LocalTime.ofSecondOfDay(JniFun.getPlayTime()).format(DateTimeFormatter.ISO_LOCAL_TIME)));
		return bar.m_TimeText;
	}

	/** Drags the time bar by dx pixels, slowly enough that it does not fling. */
	void dragBar(int dx) {
		HorizontalScrollView bar = popup(R.id.scro_f);
		long t = SystemClock.uptimeMillis();
		// Finger x is 150, 150 + dx/2, then 150 + dx held from 1000 ms to the UP at 2000 ms. The
		// still second leaves no speed for a fling; with dx = -400 x runs 150, -50, -250, -250.
		int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100},
				{MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 2000}};
		for (int i = 0; i < steps.length; i++) {
			float x = 150 + (i == 0 ? 0 : i == 1 ? dx / 2 : dx);
			MotionEvent e = MotionEvent.obtain(t, t + steps[i][1], steps[i][0], x, 30, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	static int files() {
		String[] names = PB_DIR.list();
		// An absent folder counts as 0.
		return names == null ? 0 : names.length;
	}

	@Test
	public void dvrMarkedDayPlaysWithPeriodsOnAMovingTimeBar() {
		connect("127.0.0.1", 8000);
		menu(R.id.pipe_text, 2);
		// This server marks the same six days in every month.
		assertArrayEquals(new int[] {1, 4, 8, 13, 19, 26}, marks());

		playDay(9);
		assertEquals(9, g_data.time.day);
		assertFalse(g_data.getVideoFailed);
		MyTextView ruler = popup(R.id.def_text_f);
		// The ruler holds three floats per period, with the third being its type; the five periods
		// alternate types 0 and 1.
		assertEquals(5, ruler.posItemNum);
		float[] types = new float[5];
		for (int i = 0; i < 5; i++)
			types[i] = ruler.pos[i * 3 + 2];
		assertArrayEquals(new float[] {0, 1, 0, 1, 0}, types, 0);
		// 07:45:10 .. 08:05:40 is 775 .. 809 px past hour 0, which sits at half the ruler's screen width.
		assertEquals(775, ruler.pos[3] - ruler.scrWidth / 2, 0);
		assertEquals(809, ruler.pos[4] - ruler.scrWidth / 2, 0);

		// The ruler gives 100 px to an hour, so an hour of play scrolls the bar 100 px.
		assertEquals("01:00:00", timeAfter(3600_000));
		assertEquals(100, ((View) ruler.getParent()).getScrollX());
	}

	@Test
	public void popupPausesPlaysJumpsTogglesAudioAndSnaps() {
		connect("127.0.0.1", 8000);
		menu(R.id.pipe_text, 2);
		playDay(14);
		assertEquals("00:01:00", timeAfter(60_000));

		// The first touch pauses: ten more minutes leave the clock at 00:01:00. The second touch
		// resumes it, and one more minute reaches 00:02:00.
		touch(popup(R.id.chg_oper_b_f));
		assertEquals("00:01:00", timeAfter(600_000));
		touch(popup(R.id.chg_oper_b_f));
		assertEquals("00:02:00", timeAfter(60_000));

		HorizontalScrollView bar = popup(R.id.scro_f);
		dragBar(-400);
		// Each bar pixel is 36 s (3600 / 100), so the jump target is the scroll position times 36;
		// a 400 px drag lands past 03:00:00.
		int target = bar.getScrollX() * 36;
		assertTrue(target > 3 * 3600);
		assertEquals(target, JniFun.getPlayTime());
		// Past the end the jump is held at 23:59:00.
		dragBar(-5000);
		assertEquals(86340, JniFun.getPlayTime());
		assertEquals("23:59:00", timeAfter(0));

		// The audio button toggles JniFun.m_PBAudio on, then off.
		touch(popup(R.id.voice_oper_b_f));
		assertTrue(JniFun.m_PBAudio);
		touch(popup(R.id.voice_oper_b_f));
		assertFalse(JniFun.m_PBAudio);

		// A playback snapshot adds exactly one file to the playback folder.
		int before = files();
		touch(popup(R.id.pic_oper_f));
		assertEquals(before + 1, files());

		// Enlarge: two fingers spreading to twice their distance double the video, one finger moves it.
		touch(popup(R.id.ee_oper_b_f));
		assertTrue(g_data.eEFlag);
		View frame = view(R.id.playback_frame);
		int width = frame.getWidth();
		// The fingers start 100 px apart (100 and 200), spread to 200 apart (100 and 300), and so
		// double the width. The one finger left then moves from 100 to 50, shifting the video 50
		// px left.
		fingers(frame, MotionEvent.ACTION_DOWN, 100);
		fingers(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
		fingers(frame, MotionEvent.ACTION_MOVE, 100, 300);
		fingers(frame, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
		fingers(frame, MotionEvent.ACTION_MOVE, 50);
		fingers(frame, MotionEvent.ACTION_UP, 50);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) g_data.playbackWnd.m_EvLayout.getLayoutParams();
		assertEquals(2 * width, lp.width);
		assertEquals(-50, lp.leftMargin);
		// Leaving enlarge mode restores the frame's width and zero margin.
		touch(popup(R.id.ee_oper_b_f));
		assertFalse(g_data.eEFlag);
		assertEquals(width, lp.width);
		assertEquals(0, lp.leftMargin);
	}

	@Test
	public void withoutPlaybackRightTheMenuKeepsThePreview() {
		// The server on port 8001 lacks the playback right, so menu item 2 toasts and preview
		// (four_videos) stays.
		connect("127.0.0.1", 8001);
		menu(R.id.pipe_text, 2);
		assertEquals(activity.getString(R.string.user_has_no_right), toast());
		assertNotNull(view(R.id.four_videos));
	}

	@Test
	public void dayWithoutRecordingsFailsAndControlsDoNothing() {
		connect("127.0.0.1", 8000);
		menu(R.id.pipe_text, 2);
		// look_back with no day chosen, and with a cell past the month's end, both toast and open
		// no popup.
		touch(view(R.id.look_back));
		assertEquals(activity.getString(R.string.please_chooose_a_date), toast());
		lookBack(41);	// the last cell is past the end of every month
		assertEquals(activity.getString(R.string.please_chooose_a_date), toast());
		assertNull(g_data.viewOperDlg);

		// Day 3 is unmarked: playback fails, but the popup still opens, and its play, audio and
		// snapshot buttons then change nothing.
		playDay(3);
		assertEquals(activity.getString(R.string.play_file_failed), toast());
		int before = files();
		touch(popup(R.id.chg_oper_b_f));
		touch(popup(R.id.voice_oper_b_f));
		touch(popup(R.id.pic_oper_f));
		assertFalse(g_data.viewPlayMode);
		assertFalse(JniFun.m_PBAudio);
		assertEquals(before, files());
		idleFor(60_000);
		waitFor(1500); // a poll of the time thread, which shows nothing
		// The time bar text stays empty.
		assertEquals("", ((HScrollView) popup(R.id.def_scro_f)).m_TimeText);
	}

	@Test
	public void monthButtonsMoveTheMarksAndThePageReopensOnTheChosenMonth() {
		connect("127.0.0.1", 8000);
		menu(R.id.pipe_text, 2);
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// Expected month label: the year, the year string, the one-based month and the month
		// string.
		String nextText = next.get(Calendar.YEAR) + activity.getString(R.string.year)
				+ (next.get(Calendar.MONTH) + 1) + activity.getString(R.string.month);

		// Two steps forward and one back end one month ahead.
		touch(view(R.id.next_month));
		touch(view(R.id.next_month));
		touch(view(R.id.last_month));
		assertEquals(nextText, ((TextView) view(R.id.current_month)).getText().toString());
		// The first cell used is the weekday of the month's first day counted from Sunday = 0.
		assertEquals(next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, calendar().curStartIndex);
		assertArrayEquals(new int[] {1, 4, 8, 13, 19, 26}, marks());

		playDay(20);
		assertEquals(next.get(Calendar.MONTH) + 1, g_data.time.month);
		assertFalse(g_data.getVideoFailed);

		// Reopening playback from its own menu shows the month that was chosen, not the current
		// one.
		menu(R.id.playback_menu, 2);
		assertEquals(nextText, ((TextView) view(R.id.current_month)).getText().toString());
		assertEquals(next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, calendar().curStartIndex);
	}

	@Test
	public void reopenedOnAnotherMonthTheDvrSpinnerLoadsThatMonthsMarks() throws Exception {
		// A localhost:9000 server with two DVRs: East marks day 1 and West marks days 2 and 31,
		// each with one period.
		devices("device localhost 9000 admin admin stream playback\ndvr control East\ncam 0 fixed Hall\ndays 1\n"
				+ "period 08:00:00 09:00:00 normal\ndvr control West\ncam 0 fixed Gate\ndays 2 31\nperiod 08:00:00 09:00:00 normal\n");
		connect("localhost", 9000);
		menu(R.id.pipe_text, 2);
		// On to a month that has a day 31 where this month lacks one, or the other way round.
		Calendar shown = Calendar.getInstance();
		shown.set(Calendar.DAY_OF_MONTH, 1);
		boolean thisHas31 = shown.getActualMaximum(Calendar.DAY_OF_MONTH) == 31;
		// The loop stops on the first month whose having a day 31 differs from the current
		// month's.
		do {
			touch(view(R.id.next_month));
			shown.add(Calendar.MONTH, 1);
		} while (thisHas31 == (shown.getActualMaximum(Calendar.DAY_OF_MONTH) == 31));
		playDay(1);
		assertEquals(shown.get(Calendar.MONTH) + 1, g_data.time.month);

		menu(R.id.playback_menu, 2);
		((Spinner) view(R.id.nvr_spinner1)).setSelection(1);
		idle();
		assertArrayEquals(thisHas31 ? new int[] {1} : new int[] {1, 30}, marks());
		playDay(2);
		assertFalse(g_data.getVideoFailed);
		// Day 2 plays from DVR 1 (West) in the shown month.
		assertEquals(1, JniFun.m_PlayDvr);
		assertEquals(shown.get(Calendar.MONTH) + 1, g_data.time.month);
	}

	@Test
	public void nvrDvrSpinnerChangesChannelsAndMarks() {
		// The default localhost:9000 server has two DVRs, so the DVR chooser is visible.
		connect("localhost", 9000);
		menu(R.id.pipe_text, 2);
		Spinner dvrs = view(R.id.nvr_spinner1), channels = view(R.id.channel_spinner1);
		assertEquals(View.VISIBLE, view(R.id.choose_nvr_layout).getVisibility());
		assertEquals(2, dvrs.getCount());
		assertEquals("Lift Lobby", ((TextView) channels.getAdapter().getView(2, null, channels)).getText().toString());
		assertArrayEquals(new int[] {0, 2, 9, 17, 27}, marks());

		// Changing the DVR swaps the channel names and loads that DVR's marks.
		dvrs.setSelection(1);
		idle();
		assertEquals("Corridor", ((TextView) channels.getAdapter().getView(2, null, channels)).getText().toString());
		assertArrayEquals(new int[] {3, 10, 24}, marks());
		channels.setSelection(2);
		idle();

		// Day 25 (zero-based 24) is marked for the second DVR; the play call records DVR 1, camera
		// 3 and nTI 2.
		playDay(25);
		assertEquals(1, JniFun.m_PlayDvr);
		assertEquals(3, JniFun.m_PlayCam);
		assertEquals(2, g_data.nTI);
	}
}
