/*
 * Draws a horizontal 24-hour timeline on a black strip at 100 pixels per hour, starting at half
 * the screen width, with tick marks and hour labels, and colours recorded spans over it.
 * PaintVideo converts packed time records into pixel ranges in pos and requests a redraw. onDraw
 * then paints each range red or green.
 */
package com.norbenor.gsdmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class MyTextView extends TextView
{
	public int width = 0;
	public boolean bReDraw = false;
	
	/**
	 * Holds triples of start x, end x and a flag, filled by PaintVideo; posItemNum counts the
	 * triples in use.
	 */
	float []pos = new float[128 * 1024];
	public int posItemNum = 0;
	
	DisplayMetrics dm = this.getResources().getDisplayMetrics();
	public int scrWidth = dm.widthPixels;
	
	public MyTextView(Context context)
	{
		super(context);

		InitTextView();
	}

	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		InitTextView();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		InitTextView();
	}
	
	public void InitTextView()
	{	
		// 2400 pixels cover the 24 hours, plus one screen width so that the scale can start at
		// mid-screen.
		width = scrWidth + 2400;
		this.setMinimumWidth(width);

		this.setMaxHeight(30);
		
		for (int i = 0; i < 1024; ++i)
		{
			pos[i] = 0;
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setFakeBoldText(true);
		paint.setTextSize(30);

		paint.setColor(Color.GRAY);
		canvas.drawLine(0, 0, this.getWidth(), 0, paint);

		paint.setColor(Color.YELLOW);

		// Fills the space left of mid-screen with ticks for the previous day's last hours, e.g.
		// scrWidth 1080: 540 / 100 = 5 ticks at x 40, 140 to 440, labelled 19:00 to 23:00.
		for (int i = 0; i < scrWidth/2/100; ++i)
		{
			int xPos = i * 100+scrWidth/2%100;
			canvas.drawLine(xPos, 0, xPos, 15, paint);
			canvas.drawText(new StringBuilder(Integer.toString((24 - scrWidth/2/100 + i))).append(":00").toString(), xPos - 15, this.getHeight() - 5, paint);
		}
		
		int k = 0;
		// From mid-screen the labels run 0:00 to 23:00 and then restart from 0 through k, e.g.
		// scrWidth 1080 gives 30 ticks labelled 0 to 23 and then 0 to 5.
		for (int i = 0; i <=  scrWidth/2/100 + 24; ++i)
		{
			int xPos = scrWidth/2 + i * 100;
			
			String strPos = Integer.toString(i);
			if(i >= 24)
			{
				strPos = Integer.toString(k);
				k++;
			}
			canvas.drawLine(xPos, 0, xPos, 15, paint);
			
			canvas.drawText(new StringBuilder(strPos).append(":00").toString(), xPos - 15, this.getHeight() - 5, paint);
		}

		if(bReDraw)
		{
			for (int i = 0; i <= (posItemNum - 1) * 3; i = i + 3)
			{
				for (int j = (int) pos[i]; j < pos[i + 1]; ++j)
				{
					// A flag of 1 paints red and any other value green; each pixel column in
					// [start, end) gets a 15-pixel line.
					if (1.0 == pos[i + 2])
					{
						paint.setColor(Color.RED);
					}
					else
					{
						paint.setColor(Color.GREEN);
					}

					canvas.drawLine(j, 0, j, 15, paint);
				}
			}
		}
		
		return;
	}
	
	/**
	 * timeData holds n eight-byte records: start hour, minute and second, end hour, minute and
	 * second, one byte not read here, and the flag in byte 7. An n of zero or less leaves the
	 * previous spans in place.
	 */
	public void PaintVideo(byte[] timeData,int n)
	{
		if (n <= 0)
		{
			return;
		}
		
        this.posItemNum = n;		
        
        bReDraw = true;
        
        int num = 0;
        for (int i = 0; i <= (n - 1) * 8; i = i + 8)
		{

				int starttime = timeData[i + 0];
				int startminute = timeData[i + 1];
				int startsecond = timeData[i + 2];
				int startlen = starttime * 3600 + startminute * 60 + startsecond;
				int endtime  = timeData[i + 3];
				int endminute = timeData[i + 4];
				int endsecond = timeData[i + 5];
				int endlen = endtime * 3600 + endminute * 60 + endsecond;
				
				// Integer arithmetic maps seconds to pixels, e.g. 12:00:00 gives 43200 * 2400 /
				// 86400 = 1200, which is then offset by half the screen width.
				float sPos = startlen * 2400/(24*3600);
				float ePos = endlen * 2400/(24*3600);
				
				pos[num + 0] = scrWidth/2 +sPos;
				pos[num + 1] = scrWidth/2 +ePos;
				pos[num + 2] = timeData[i + 7];
				
				num = num + 3;
		}
        
       	invalidate();
        
	}
}
