/*
 * Extends GridView so that presses and long presses are seen in dispatchTouchEvent before any
 * listener. A press on a cell stores the 1-based currentSelIndex, reframes the page through the
 * GridAdapter and posts mLongClickRunnable; moving past the touch slop, a second finger, lifting
 * or a cancel removes it. When it fires, StartDrag copies the cell into a bitmap shown in a window
 * of its own and hides the cell. onTouchEvent then moves that window and, on release, swaps the
 * cells through ChangeItem. Positions are relative to the current page, which starts in mVideos at
 * currentPageIndex times the adapter's mCount.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Collections;

/**
 * The live video grid. A press selects the cell under the finger (red frame); a long press picks
 * the cell up, and dropping it on another cell of the page swaps the two cells.
 */
public class DragVideoGridView extends GridView
{
	/**Time a finger must rest on a cell to pick it up.*/
	static final int LONG_PRESS_TIME = 1000;
	
	data g_data;
	/**True while a cell is being dragged.*/
	public boolean mDragMode;
	/**Picture of the dragged cell.*/
	public ImageView mMoveVideo;
	/**
	 * The activity's window manager; the dragged picture's window is added to it.
	 */
	public WindowManager mMoveWnd;
	/**Holds mMoveVideo; added to mMoveWnd while dragging.*/
	public RelativeLayout mHoldLayout;
	/**Grid position of the dragged cell.*/
	public int mTouchPosition;
	/**
	 * Posts mLongClickRunnable to the thread that created the view.
	 */
	public Handler mHandler;
	public Runnable mLongClickRunnable;
	
	WindowManager.LayoutParams m_WndParams;
	/**Distance from the grid to the top of the window content.*/
	int m_OffTop;
	/**
	 * Movement up to this many pixels still counts as resting for the long press.
	 */
	int m_TouchSlop;
	/**Grid position pressed and the press point (grid and raw coordinates).*/
	int m_PressPosition;
	int m_DownX;
	int m_DownY;
	int m_RawX;
	int m_RawY;
	/**Offset from the finger to the moving window's top left corner.*/
	int m_DragOffX;
	int m_DragOffY;

	public DragVideoGridView(Context context)
	{
		super(context);
		Init(context);
	}

	public DragVideoGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context)
	{
		g_data = (data)((Activity)context).getApplication();
		mMoveWnd = ((Activity)context).getWindowManager();
		m_TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragMode = false;
		mTouchPosition = INVALID_POSITION;
		m_PressPosition = INVALID_POSITION;
		m_OffTop = 0;
		mHandler = new Handler();
		mLongClickRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs after LONG_PRESS_TIME with the position stored at ACTION_DOWN.
				StartDrag(m_PressPosition);
			}
		};
	}

	public void SetOffTop(int offTop)
	{
		// StartDrag places the drag window with it; until it is set, 0 is used.
		m_OffTop = offTop;
	}

	/**True when this page position holds a video cell.*/
	private boolean IsCell(GridAdapter adapter, int position)
	{
		// With 4 cells per page, page 2 and 10 cells in all, position 1 is index 9 and a cell, and
		// position 2 is index 10 and blank.
		return position >= 0 && position < adapter.mCount
			&& g_data.pageMsgIndex.currentPageIndex * adapter.mCount + position < adapter.mVideos.size();
	}

	/**True when this page position holds one of the shown cameras; FourX keeps them in the first
	 * lastVideoIndex cells, so only these are dragged or swapped.*/
	private boolean IsVideo(GridAdapter adapter, int position)
	{
		return IsCell(adapter, position)
			&& g_data.pageMsgIndex.currentPageIndex * adapter.mCount + position < g_data.pageMsgIndex.lastVideoIndex;
	}

	/**Frames the cell at the page position red and the page's other cells normally.
	 * @param position 0-based position in the current page;*/
	public void SetSelPosBackgroundRed(GridAdapter adapter, int position)
	{
		if(null == adapter)
			return;
		int startPos = g_data.pageMsgIndex.currentPageIndex * adapter.mCount;
		// The last page may hold fewer cells than mCount; positions past the end have no cell to
		// frame.
		for(int i=0; i<adapter.mCount && startPos+i < adapter.mVideos.size(); i++)
		{
			adapter.SetFrame(adapter.mVideos.get(startPos+i), i == position);
		}
	}

	/**Swaps the cells at two page positions and refreshes; ChangeItem(x, x) only refreshes.*/
	public void ChangeItem(int from, int to)
	{
		GridAdapter adapter = (GridAdapter)getAdapter();
		if(null == adapter)
			return;
		// Both ends must be shown cameras of this page; otherwise the list stays as it is and only
		// the refresh below runs.
		if(from != to && IsVideo(adapter, from) && IsVideo(adapter, to))
		{
			int startPos = g_data.pageMsgIndex.currentPageIndex * adapter.mCount;
			Collections.swap(adapter.mVideos, startPos + from, startPos + to);
			// The selection follows the moved cell to its new place, stored 1-based.
			g_data.pageMsgIndex.currentSelIndex = to + 1;
		}
		// The page is laid out again from the list, and the frame is redrawn from currentSelIndex.
		adapter.notifyDataSetChanged();
		SetSelPosBackgroundRed(adapter, g_data.pageMsgIndex.currentSelIndex - 1);
	}

	/**Selects the pressed cell and times the long press, before the grid's touch listener runs.*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				m_DownX = (int)ev.getX();
				m_DownY = (int)ev.getY();
				m_RawX = (int)ev.getRawX();
				m_RawY = (int)ev.getRawY();
				// A new press cancels any long press still pending from an earlier one.
				mHandler.removeCallbacks(mLongClickRunnable);
				GridAdapter adapter = (GridAdapter)getAdapter();
				int position = pointToPosition(m_DownX, m_DownY);
				// During a drag, presses leave the selection alone; INVALID_POSITION and blank
				// positions fail IsCell and select nothing.
				if(!mDragMode && null != adapter && IsCell(adapter, position))
				{
					g_data.pageMsgIndex.currentSelIndex = position + 1;
					SetSelPosBackgroundRed(adapter, position);
					m_PressPosition = position;
					mHandler.postDelayed(mLongClickRunnable, LONG_PRESS_TIME);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				m_RawX = (int)ev.getRawX();
				m_RawY = (int)ev.getRawY();
				// Moving more than the slop from the press point cancels the long press; m_RawX
				// and m_RawY keep following, so StartDrag starts from the latest finger point.
				if(Math.abs(ev.getX() - m_DownX) > m_TouchSlop || Math.abs(ev.getY() - m_DownY) > m_TouchSlop)
				{
					mHandler.removeCallbacks(mLongClickRunnable);
				}
				break;
			// A second finger also cancels it, so a two-finger gesture never starts a drag.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHandler.removeCallbacks(mLongClickRunnable);
				break;
			default:
				break;
		}
		// Always passed on, so the grid and its listeners see every event.
		return super.dispatchTouchEvent(ev);
	}

	/**Picks up the cell: its picture follows the finger in a window of its own.*/
	private void StartDrag(int position)
	{
		GridAdapter adapter = (GridAdapter)getAdapter();
		// Not in single view, where one-finger moves drive PTZ and electronic enlarge.
		if(mDragMode || !isShown() || null == adapter || adapter.mCount <= 1 || !IsVideo(adapter, position)
			|| g_data.fourXEEFlag || g_data.highSpeedBallMode)
			return;
		// getChildAt counts from the first visible position, so the page position is shifted by
		// it.
		View cell = getChildAt(position - getFirstVisiblePosition());
		if(null == cell || cell.getWidth() <= 0 || cell.getHeight() <= 0)
			return;
		// The SurfaceView draws no picture here, so the copy is tinted in the app colour.
		Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		cell.draw(canvas);
		// Alpha 160 of 255 lets the cell's own drawing show through the tint.
		canvas.drawColor(Color.argb(160, 0x00, 0x99, 0xcc));
		mMoveVideo = new ImageView(getContext());
		mMoveVideo.setImageBitmap(bitmap);
		mHoldLayout = new RelativeLayout(getContext());
		mHoldLayout.addView(mMoveVideo, new RelativeLayout.LayoutParams(cell.getWidth(), cell.getHeight()));
		
		// The window starts over the cell: x from the screen, y from the grid's offset from the top.
		int[] location = new int[2];
		cell.getLocationOnScreen(location);
		// The finger's offset inside the cell is kept, so the window follows the finger without
		// jumping.
		m_DragOffX = m_RawX - location[0];
		// y comes from m_OffTop plus the cell's top in the grid: with m_OffTop 100, a cell top of
		// 200 and the finger at raw y 350, the offset is 50 and the window starts at y 300.
		m_DragOffY = m_RawY - (m_OffTop + cell.getTop());
		m_WndParams = new WindowManager.LayoutParams();
		m_WndParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not touchable, so the finger's events keep reaching the grid while the window moves
		// under it.
		m_WndParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		m_WndParams.format = PixelFormat.TRANSLUCENT;
		m_WndParams.gravity = Gravity.LEFT | Gravity.TOP;
		m_WndParams.width = cell.getWidth();
		m_WndParams.height = cell.getHeight();
		m_WndParams.x = m_RawX - m_DragOffX;
		m_WndParams.y = m_RawY - m_DragOffY;
		// Removed again on both ACTION_UP and ACTION_CANCEL in onTouchEvent.
		mMoveWnd.addView(mHoldLayout, m_WndParams);
		
		mTouchPosition = position;
		// Hidden so only the moving copy is seen; onTouchEvent shows it again on release.
		cell.setVisibility(View.INVISIBLE);
		mDragMode = true;
	}

	/**In drag mode (called from FourX's touch listener) the picture follows the finger and the
	 * release drops the cell.*/
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Without a drag the grid handles events as usual.
		if(!mDragMode)
			return super.onTouchEvent(ev);
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_MOVE:
				m_WndParams.x = (int)ev.getRawX() - m_DragOffX;
				m_WndParams.y = (int)ev.getRawY() - m_DragOffY;
				mMoveWnd.updateViewLayout(mHoldLayout, m_WndParams);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMoveWnd.removeViewImmediate(mHoldLayout);
				View cell = getChildAt(mTouchPosition - getFirstVisiblePosition());
				if(null != cell)
					cell.setVisibility(View.VISIBLE);
				// The dragged cell is invisible, so pointToPosition never finds it.
				int target = INVALID_POSITION;
				// A cancel drops the cell back where it came from.
				if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
					target = pointToPosition((int)ev.getX(), (int)ev.getY());
				// ChangeItem(x, x) only refreshes, so a drop outside the cells, on a blank or on
				// the cell itself keeps the order.
				ChangeItem(mTouchPosition, (INVALID_POSITION == target) ? mTouchPosition : target);
				mMoveVideo = null;
				mDragMode = false;
				break;
			default:
				break;
		}
		// Every event is consumed while dragging.
		return true;
	}
}
