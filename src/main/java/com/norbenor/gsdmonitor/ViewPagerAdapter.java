/*
 * Creates one ImageView per path when the pager asks for a page, decoding the file scaled down
 * toward the screen size, and removes that view when the pager drops the page. The page object is
 * the ImageView itself, which is why isViewFromObject compares the two directly.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per image file. The path list is shared with ShowPhoto, which removes deleted files
 * from it and then calls notifyDataSetChanged, so every page is rebuilt.
 */
public class ViewPagerAdapter extends PagerAdapter
{
	ArrayList<String> m_AllFilePath;
	Context m_Context;

	public ViewPagerAdapter(ArrayList<String> paths, Context context)
	{
		m_AllFilePath = paths;
		m_Context = context;
	}

	@Override
	public int getCount()
	{
		return m_AllFilePath.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager destroy and re-instantiate every page on
		// notifyDataSetChanged, so a removed path leaves no page showing its old image.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView image = new ImageView(m_Context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(DecodeToScreen(m_AllFilePath.get(position)));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	/**
	 * Decodes the file at the smallest power-of-two reduction that still covers the screen.
	 */
	private Bitmap DecodeToScreen(String path)
	{
		DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles only while the next halving still covers the screen in both
		// dimensions. Example: a 4000x3000 image on a 1280x720 screen. Sample 1 passes, since
		// 2000>=1280 and 1500>=720, so it becomes 2. Sample 2 fails, since 1000<1280, so the image
		// decodes at 2000x1500.
		while ((opts.outWidth / (sample * 2) >= dm.widthPixels)
				&& (opts.outHeight / (sample * 2) >= dm.heightPixels))
		{
			sample *= 2;
		}
		// The bounds flag must be cleared, or the second decode would again return no bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
