/*
 * Shows one folder's pictures as a list of thumbnails with names. Show loads the sorted paths into
 * m_AllFilePath, which the adapter and ShowPhoto both read by position: a tap hands the whole list
 * and the tapped index to ShowPhoto, and the back button returns to ShowFile.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the pictures of one folder as thumbnails with their names. File names are the date and
 * time, so name order is time order.
 */
public class PhotoManager
{
	/**
	 * Longest side in pixels a thumbnail is reduced to (at least).
	 */
	static final int THUMB_SIZE = 96;

	Context m_Context;
	RelativeLayout m_PhotoLayout;
	ImageView m_BackButton;
	ListView m_PhotoList;
	String m_Folder;
	/**
	 * Full paths of the pictures, sorted; a list row's position is its index here.
	 */
	ArrayList<String> m_AllFilePath;

	public PhotoManager(Context context, String folder)
	{
		m_Context = context;
		m_Folder = folder;
		m_PhotoLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.photo_manager_x, null);
		m_BackButton = (ImageView) m_PhotoLayout.findViewById(R.id.photo_back);
		m_PhotoList = (ListView) m_PhotoLayout.findViewById(R.id.photo_list);
		m_AllFilePath = new ArrayList<String>();
	}

	/**
	 * fromFileScreen is false when coming back from ShowPhoto; the list then scrolls to
	 * rowIndex.x, the picture last shown there.
	 */
	public void Show(boolean fromFileScreen, Point rowIndex)
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_PhotoLayout);
		((Activity) m_Context).setContentView(m_PhotoLayout);
		data.currentLayout = m_PhotoLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Reloaded on every Show, so files added or deleted since then show up.
		LoadFiles();
		m_PhotoList.setAdapter(new PhotoAdapter());
		if (!fromFileScreen)
		{
			// Only x of rowIndex is used.
			m_PhotoList.setSelection(rowIndex.x);
		}
		m_PhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				AnimationShow.ShowBeforeAnimation(m_Context, m_PhotoLayout);
				// ShowPhoto gets this same list, so its positions match these rows.
				ShowPhoto showPhoto = new ShowPhoto(m_Context, m_AllFilePath);
				showPhoto.Show(position, m_Folder);
			}
		});
		m_BackButton.setOnTouchListener(backBtnListener);
	}

	private void LoadFiles()
	{
		m_AllFilePath.clear();
		File[] files = new File(m_Folder).listFiles();
		// listFiles gives null when the folder is missing or cannot be read; the list then stays
		// empty.
		if (null == files)
		{
			return;
		}
		for (File file : files)
		{
			// Lower-cased for the test only, so .JPG matches too; the stored path keeps its case.
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png") || name.endsWith(".bmp")))
			{
				m_AllFilePath.add(file.getPath());
			}
		}
		// All paths share the folder, so sorting the paths sorts by name.
		Collections.sort(m_AllFilePath);
	}

	private View.OnTouchListener backBtnListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_BackButton.setImageResource(R.drawable.back_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackButton.setImageResource(R.drawable.back);
				AnimationShow.ShowBeforeAnimation(m_Context, m_PhotoLayout);
				ShowFile fileWnd = new ShowFile(m_Context);
				fileWnd.Show();
				break;
			default:
				break;
			}
			return true;
		}
	};

	private class PhotoAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return m_AllFilePath.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(m_Context).inflate(R.layout.photo_item_x, null);
			ImageView thumb = (ImageView) view.findViewById(R.id.photo_image);
			TextView name = (TextView) view.findViewById(R.id.photo_name);
			String path = m_AllFilePath.get(position);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size, so no pixels are loaded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles while the longest side would still be at least THUMB_SIZE after one more
			// halving: for 1920x1080 the sample stops at 16, giving 120 px; with any sample above
			// 1 the result lies between 96 and 191 px.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE)
			{
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			// Decoders round inSampleSize to a power of two, which the doubling already gives.
			opts.inSampleSize = sample;
			// A file that fails to decode gives a null bitmap, leaving the image empty.
			thumb.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			name.setText(new File(path).getName());
			return view;
		}
	}
}
