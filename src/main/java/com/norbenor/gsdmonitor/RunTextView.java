/*
 * Makes a TextView that keeps its text on one line and scrolls it endlessly. All three
 * constructors route through Init(), so views built in code and from XML behave the same.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls as a marquee. It reports itself focused, so it scrolls without
 * holding the real focus.
 */
public class RunTextView extends TextView
{
	public RunTextView(Context context)
	{
		super(context);
		Init();
	}

	public RunTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public RunTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	private void Init()
	{
		// A marquee only runs on single-line text that is wider than the view.
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused()
	{
		// TextView runs its marquee only while focused or selected. Always answering true lets
		// several of these scroll at once, whichever view really holds focus.
		return true;
	}
}
