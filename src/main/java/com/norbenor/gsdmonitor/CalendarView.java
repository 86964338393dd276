/*
 * Draws one month as seven columns under a weekday header and lets a touch pick one day cell.
 * InitView puts m_Calendar on the first of a month, and ComputeIndex turns that into the range of
 * cells the month's days take. clickLeftMonth and clickRightMonth move the month, recompute that
 * range and ask for a redraw. Nothing in this class writes days or data_have_video; onDraw reads
 * them through HasVideo every time it paints. Touches only record downIndex and redraw, reporting
 * nothing to other objects.
 */
package com.norbenor.gsdmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month calendar for the playback date picker: a weekday row over 6 rows of 7 day cells
 * (42 cells, Sunday first). Days with video are marked, the touched day is highlighted.
 */
public class CalendarView extends View
{
	/**
	 * Number of valid entries in data_have_video.
	 */
	public int days = 0;
	/**
	 * 0-based days of the shown month that have video. {0, 2} marks the 1st and the 3rd.
	 */
	public int[] data_have_video = new int[31];
	/**
	 * Last touched cell, -1 when none.
	 */
	public int downIndex = -1;
	/**
	 * Cells curStartIndex..curEndIndex-1 hold the shown month's days. A month of 30 days
	 * starting on a Tuesday gives 2..31.
	 */
	public int curStartIndex;
	public int curEndIndex;
	
	final int COLS = 7;
	final int ROWS = 6;
	/**
	 * Background of days that have video.
	 */
	final int COLOR_MARK = 0xffffcc66;
	
	/**
	 * First day of the shown month.
	 */
	Calendar m_Calendar;
	String[] m_WeekText;
	Paint m_Paint = new Paint();
	
	public CalendarView(Context context)
	{
		super(context);
		InitView();
	}
	
	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}
	
	private void InitView()
	{
		// Opens on the month ChooseDateWindow shows: the last chosen one, or today's.
		data g_data = (data)((Activity)getContext()).getApplication();
		m_Calendar = Calendar.getInstance();
		if (null != g_data.LastSelectedDate)
		{
			m_Calendar.setTime(g_data.LastSelectedDate);
		}
		// ComputeIndex relies on day 1: DAY_OF_WEEK then gives the column of the month's first
		// day.
		m_Calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// getShortWeekdays is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		m_WeekText = new String[COLS];
		for (int i = 0; i < COLS; i++)
		{
			m_WeekText[i] = weekdays[Calendar.SUNDAY + i];
		}
		
		m_Paint.setAntiAlias(true);
		m_Paint.setTextAlign(Paint.Align.CENTER);
		// 16 scaled pixels, so the text follows the user's font size setting.
		m_Paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		
		ComputeIndex();
	}
	
	private void ComputeIndex()
	{
		// Calendar numbers Sunday as 1, so a month starting on a Tuesday (3) starts at cell 2, the
		// third column of the first row.
		curStartIndex = m_Calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// A 31-day month starting on a Saturday gives 6..37, which still fits in the 42 cells.
		curEndIndex = curStartIndex + m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// An earlier pick points into another month's layout, so it is dropped.
		downIndex = -1;
	}
	
	public void clickLeftMonth()
	{
		// Adding months keeps day 1, so the indices computed next still describe the first of the
		// month.
		m_Calendar.add(Calendar.MONTH, -1);
		ComputeIndex();
		invalidate();
	}
	
	public void clickRightMonth()
	{
		m_Calendar.add(Calendar.MONTH, 1);
		ComputeIndex();
		invalidate();
	}
	
	private boolean HasVideo(int index)
	{
		// Only the first days entries count; they are offsets from curStartIndex, so the same
		// values mark the right cells wherever the month starts.
		for (int i = 0; i < days; i++)
		{
			if (curStartIndex + data_have_video[i] == index)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without a fixed height the 7 rows take 6/7 of the width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 700 asks for a height of 600; resolveSize gives way to an exact or at-most
		// height spec.
		setMeasuredDimension(width, resolveSize(width * ROWS / COLS, heightMeasureSpec));
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if ((MotionEvent.ACTION_DOWN == action) || (MotionEvent.ACTION_UP == action))
		{
			// Row 0 is the weekday row.
			int row = (int)(event.getY() / (getHeight() / (float)(ROWS + 1))) - 1;
			int col = (int)(event.getX() / (getWidth() / (float)COLS));
			// Touches on the weekday row or outside the view change nothing. A padding cell
			// outside curStartIndex..curEndIndex-1 can still be stored, and onDraw then highlights
			// nothing.
			if ((row >= 0) && (row < ROWS) && (col >= 0) && (col < COLS))
			{
				downIndex = row * COLS + col;
				invalidate();
			}
		}
		// Returning true keeps the gesture, so ACTION_UP also arrives and sets the final cell.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		float cellW = getWidth() / (float)COLS;
		float cellH = getHeight() / (float)(ROWS + 1);
		Paint.FontMetrics fm = m_Paint.getFontMetrics();
		// Centres the text vertically: ascent is negative, so subtracting the mean of ascent and
		// descent puts the baseline below the middle of the cell.
		float textOffset = cellH / 2 - (fm.ascent + fm.descent) / 2;
		
		m_Paint.setColor(Color.GRAY);
		for (int i = 0; i < COLS; i++)
		{
			canvas.drawText(m_WeekText[i], i * cellW + cellW / 2, textOffset, m_Paint);
		}
		
		for (int i = curStartIndex; i < curEndIndex; i++)
		{
			float left = i % COLS * cellW;
			// The +1 skips the weekday row; cell 9 is drawn at column 2 of the second day row.
			float top = (i / COLS + 1) * cellH;
			int textColor = Color.BLACK;
			
			// The touch highlight wins over the video mark.
			if (i == downIndex)
			{
				m_Paint.setColor(0xff0099cc);
				// The 2-pixel inset leaves a gap between neighbouring cells.
				canvas.drawRect(left + 2, top + 2, left + cellW - 2, top + cellH - 2, m_Paint);
				textColor = Color.WHITE;
			}
			else if (HasVideo(i))
			{
				m_Paint.setColor(COLOR_MARK);
				canvas.drawRect(left + 2, top + 2, left + cellW - 2, top + cellH - 2, m_Paint);
			}
			
			m_Paint.setColor(textColor);
			canvas.drawText(Integer.toString(i - curStartIndex + 1), left + cellW / 2, top + textOffset, m_Paint);
		}
	}
}
