/*
 * A ViewPager that adds only the two constructors, so it can be built in code or inflated from a
 * layout with attributes.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the picture screen (pic_x).
 */
public class BaseViewPager extends ViewPager
{
	public BaseViewPager(Context context)
	{
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
