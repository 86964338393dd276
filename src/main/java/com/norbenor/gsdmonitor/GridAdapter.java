/*
 * Feeds DragVideoGridView one page at a time: getCount is always the page size mCount, and each
 * position maps into mVideos through currentPageIndex in the shared pageMsgIndex. getView moves a
 * cell into the grid, sizes it and its video_item to an equal share of the grid and frames it from
 * currentSelIndex; positions past the last cell get cached black views. The ids come from each
 * cell's YuvSurfaceView and are stable. Changes to the page or selection in pageMsgIndex show
 * after the next notifyDataSetChanged.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Shows one page of the live video cells. The cells are the fixed layouts built by FourX, so a
 * cell keeps its YuvSurfaceView (and screen id) wherever it is shown.
 */
public class GridAdapter extends BaseAdapter
{
	Context m_Context;
	data g_data;
	DragVideoGridView m_Grid;
	/**All video cells, in display order over all pages.*/
	public ArrayList<RelativeLayout> mVideos;
	/**Cells per page: 1, 4, 9 or 16.*/
	public int mCount;
	/**Keep the cell's current size instead of fitting it to the grid (electronic enlarge).*/
	public boolean mGetWHFromCur;
	/**Empty views for the positions of the last page that have no cell.*/
	private View[] m_BlankViews;
	/**Width of the frame around a cell in multi-view, red when selected.*/
	private int m_FrameWidth;

	public GridAdapter(Context context, DragVideoGridView grid, ArrayList<RelativeLayout> videos)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
		m_Grid = grid;
		mVideos = videos;
		// 4 cells per page until Set4916 is called.
		mCount = 4;
		mGetWHFromCur = false;
		// One blank per position, so mCount must not exceed MAX_SCREEN.
		m_BlankViews = new View[data.MAX_SCREEN];
		// 1 dp rounded to whole pixels: 1 at a density of 1.0, 2 at 1.5 (1.5 + 0.5 = 2.0), 3 at
		// 3.0.
		m_FrameWidth = (int)(1 * m_Context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**Set how many cells one page shows (1, 4, 9 or 16).*/
	public void Set4916(int count)
	{
		mCount = count;
		// The grid caches the count, so it must hear about the change.
		notifyDataSetChanged();
	}

	/**Index in mVideos of a position of the current page.*/
	private int GetIndex(int position)
	{
		return g_data.pageMsgIndex.currentPageIndex * mCount + position;
	}

	/**Red frame for the selected cell, dark frame for the others, no frame in single view.*/
	void SetFrame(RelativeLayout cell, boolean selected)
	{
		int frame = (mCount > 1) ? m_FrameWidth : 0;
		// The padding lets the background colour show around the cell as its frame.
		cell.setPadding(frame, frame, frame, frame);
		cell.setBackgroundColor(selected ? Color.RED : Color.DKGRAY);
	}

	@Override
	public int getCount()
	{
		return mCount;
	}

	@Override
	public Object getItem(int position)
	{
		int index = GetIndex(position);
		// Blank positions of the last page have no item.
		return (index < mVideos.size()) ? mVideos.get(index) : null;
	}

	/**The cell's screen id, so the grid reuses the same cell after a refresh or a swap.*/
	@Override
	public long getItemId(int position)
	{
		int index = GetIndex(position);
		if(index < mVideos.size())
		{
			YuvSurfaceView video = (YuvSurfaceView)mVideos.get(index).findViewById(R.id.video_view);
			return video.m_scrId;
		}
		// Blank positions get ids from MAX_SCREEN up: position 2 gives MAX_SCREEN + 2.
		return data.MAX_SCREEN + position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// mCount is a square, so 9 cells give 3 per row and 3 per column.
		int lineNum = (int)Math.sqrt(mCount);
		if(lineNum < 1)
			lineNum = 1;
		// The grid's spacing (1dp in v_four_x) lies between the cells.
		int width = (m_Grid.getWidth() - m_Grid.getPaddingLeft() - m_Grid.getPaddingRight()
				- (lineNum - 1) * m_Grid.getHorizontalSpacing()) / lineNum;
		int height = (m_Grid.getHeight() - m_Grid.getPaddingTop() - m_Grid.getPaddingBottom()
				- (lineNum - 1) * m_Grid.getVerticalSpacing()) / lineNum;
		View item;
		int index = GetIndex(position);
		RelativeLayout cell = (index < mVideos.size()) ? mVideos.get(index) : null;
		// During layout the grid's children are detached, so a cell still in the grid means the
		// grid only measures a sample (onMeasure): give it a stand-in, taking the cell out would
		// destroy its surface.
		if(null != cell && cell.getParent() != parent)
		{
			ViewParent oldParent = cell.getParent();
			// A view can have only one parent, so a cell still held elsewhere is detached first.
			if(oldParent instanceof ViewGroup)
				((ViewGroup)oldParent).removeView(cell);
			// currentSelIndex is 1-based, hence the - 1.
			SetFrame(cell, position == g_data.pageMsgIndex.currentSelIndex - 1);
			if(!mGetWHFromCur)
			{
				// Electronic enlarge leaves video_item at the size it was given; it fits the cell
				// again, in pixels, as FourX's enlarge arithmetic reads them.
				View video = cell.findViewById(R.id.video_item);
				FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams)video.getLayoutParams();
				// video_item fills the cell inside the frame padding SetFrame has just set.
				vlp.width = width - cell.getPaddingLeft() - cell.getPaddingRight();
				vlp.height = height - cell.getPaddingTop() - cell.getPaddingBottom();
				vlp.leftMargin = 0;
				vlp.topMargin = 0;
				video.setLayoutParams(vlp);
			}
			item = cell;
		}
		else
		{
			// Blanks are made once and reused for the same position.
			if(null == m_BlankViews[position])
			{
				m_BlankViews[position] = new View(m_Context);
				m_BlankViews[position].setBackgroundColor(Color.BLACK);
			}
			item = m_BlankViews[position];
		}
		// The grid keeps flags in the cell's layout params, so they are updated, not replaced.
		// In electronic enlarge the cell keeps its size; FourX sizes video_item itself.
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		if(!(lp instanceof AbsListView.LayoutParams))
		{
			// A view shown for the first time gets the grid's own params type at the computed
			// size.
			item.setLayoutParams(new AbsListView.LayoutParams(width, height));
		}
		else if(!mGetWHFromCur && (lp.width != width || lp.height != height))
		{
			lp.width = width;
			lp.height = height;
			item.setLayoutParams(lp);
		}
		return item;
	}
}
