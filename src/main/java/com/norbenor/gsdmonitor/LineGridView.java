/*
 * Draws cell dividers over a grid's children after they are drawn: each cell gets a right line
 * unless it ends a row and a bottom line unless it is in the last row, so the outer border is
 * never drawn.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that draws the lines between its cells. m_Col must match the grid's column count.
 */
public class LineGridView extends GridView
{
	public int m_Col = 1;
	public int m_Color = Color.WHITE;

	public LineGridView(Context context)
	{
		super(context);
	}

	public LineGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		// m_Col is a divisor below, so zero or a negative value draws nothing.
		if (childCount == 0 || m_Col <= 0)
		{
			return;
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(m_Color);
		// Positions are taken from the whole adapter, so the last row is found even when the
		// grid is scrolled.
		int first = getFirstVisiblePosition();
		int total = (null != getAdapter()) ? getAdapter().getCount() : childCount;
		// With 10 items and 3 columns, lastRow is 9 / 3 = 3; item 8 gets no right line as 9 % 3 ==
		// 0, and item 9 gets no bottom line.
		int lastRow = (total - 1) / m_Col;
		for (int i = 0; i < childCount; i++)
		{
			View cell = getChildAt(i);
			int position = first + i;
			// Right line, except in the last column.
			if ((position + 1) % m_Col != 0)
			{
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
			}
			// Bottom line, except in the last row.
			if (position / m_Col != lastRow)
			{
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
			}
		}
	}
}
