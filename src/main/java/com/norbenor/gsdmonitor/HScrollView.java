/*
 * Draws a red vertical cursor at the middle of the time bar and, once ShowTime has been called,
 * the play time in white on a dark box across it. ShowTime formats the text and invalidates;
 * onDraw reads scrWidth, m_TimeText and one shared Paint, changing its colour and stroke for each
 * element.
 */
package com.norbenor.gsdmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Transparent layer over the playback time bar: a cursor line at the bar's centre with the play
 * time as hh:mm:ss. It takes no touches, so they reach the bar below.
 */
public class HScrollView extends View
{
	/**
	 * Width of the time bar; the cursor sits at scrWidth/2. 0 means the view's own width.
	 */
	public int scrWidth = 0;
	/**
	 * Empty until the first ShowTime; while empty only the cursor line is drawn.
	 */
	String m_TimeText = "";
	Paint m_Paint = new Paint();
	
	public HScrollView(Context context)
	{
		super(context);
		InitView();
	}
	
	public HScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}
	
	private void InitView()
	{
		m_Paint.setAntiAlias(true);
		m_Paint.setFakeBoldText(true);
		m_Paint.setTextAlign(Paint.Align.CENTER);
		// 16 scaled pixels, so the text follows the user's font size setting.
		m_Paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}
	
	/**
	 * seconds counts from midnight. 45296 shows as 12:34:56.
	 */
	public void ShowTime(int seconds)
	{
		// Hours are not wrapped at 24: 90000 gives 25:00:00.
		m_TimeText = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		int centerX = (scrWidth > 0) ? scrWidth / 2 : getWidth() / 2;
		
		m_Paint.setColor(Color.RED);
		m_Paint.setStrokeWidth(2);
		canvas.drawLine(centerX, 0, centerX, getHeight(), m_Paint);
		
		if (0 == m_TimeText.length())
		{
			return;
		}
		
		// The text sits on a dark box, vertically centred, so the ruler's ticks stay readable.
		float textWidth = m_Paint.measureText(m_TimeText);
		Paint.FontMetrics fm = m_Paint.getFontMetrics();
		// Centres the text's full height: in a view 60 px high with ascent -15 and descent 5, top
		// is (60 - 20) / 2 = 20 and the baseline is at 35; the box adds 4 px on each side of the
		// text.
		float top = (getHeight() - (fm.descent - fm.ascent)) / 2;
		m_Paint.setColor(0xcc000000);
		canvas.drawRect(centerX - textWidth / 2 - 4, top, centerX + textWidth / 2 + 4, top + fm.descent - fm.ascent, m_Paint);
		m_Paint.setColor(Color.WHITE);
		canvas.drawText(m_TimeText, centerX, top - fm.ascent, m_Paint);
	}
}
