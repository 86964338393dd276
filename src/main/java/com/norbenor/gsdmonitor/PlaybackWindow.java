/*
 * Runs the playback page. show() sizes the video for the current orientation, starts file playback
 * of the camera and day in g_data through JniFun, records the outcome in g_data flags and posts
 * the TouchOutsideDialog popup. runtime() starts a thread that reads the play time once a second
 * and posts it to the UI thread to scroll the time bar, gated by m_threadFlag and
 * g_data.bStopThread. enlargeListener pans and zooms m_EvLayout through its margins and size
 * inside m_VideoFrame. The static helpers size views, measure points and set images.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Playback screen: a title bar over one video, with the TouchOutsideDialog control popup at the
 * bottom. Landscape shows the video alone, full screen. Also holds static view helpers used all
 * over the app.
 */
public class PlaybackWindow
{
	data g_data;
	Context m_Context;
	
	RelativeLayout m_PlaybackLayout;
	RelativeLayout m_TitleLayout;
	/**
	 * The video's layout, a child of m_VideoFrame, so its params are FrameLayout.LayoutParams.
	 */
	RelativeLayout m_EvLayout;
	FrameLayout m_VideoFrame;
	YuvSurfaceView m_Video;
	ImageView m_MenuBtn;
	TextView m_TitleText;
	
	/**
	 * Landscape width and height of the video, as passed to show().
	 */
	int m_Width;
	int m_Height;
	/**
	 * Size of m_EvLayout for the current orientation, before any enlargement. -1 is MATCH_PARENT.
	 */
	int m_OriWidth;
	int m_OriHeight;
	/**
	 * ThreadStart lets the runtime thread move the time bar. TouchOutsideDialog sets ThreadEnd
	 * while a finger holds the bar. Written on the UI thread and read by the runtime thread.
	 */
	volatile int m_threadFlag;
	/**
	 * Last finger point and finger distance of an electronic-enlarge gesture.
	 */
	Point m_LastPoint = new Point();
	/**
	 * 0 means no two-finger baseline yet, so the next pinch only records a distance.
	 */
	float m_LastDistance;
	
	/**
	 * Inflates the layout and finds the views only. TouchOutsideDialog builds one of these just
	 * to run the time thread.
	 */
	public PlaybackWindow(Context context)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
		
		m_PlaybackLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.playback_x, null);
		m_TitleLayout = (RelativeLayout)m_PlaybackLayout.findViewById(R.id.playback_title_layout);
		m_TitleText = (TextView)m_PlaybackLayout.findViewById(R.id.textView1);
		m_MenuBtn = (ImageView)m_PlaybackLayout.findViewById(R.id.playback_menu);
		m_VideoFrame = (FrameLayout)m_PlaybackLayout.findViewById(R.id.playback_frame);
		m_EvLayout = (RelativeLayout)m_PlaybackLayout.findViewById(R.id.playback_video_layout);
		m_Video = (YuvSurfaceView)m_PlaybackLayout.findViewById(R.id.playback_video);
		// -1 until show() picks an orientation.
		m_OriWidth = -1;
		m_OriHeight = -1;
	}
	
	/**
	 * width and height are the landscape video size: the portrait screen's height and width.
	 */
	public void show(int width, int height)
	{
		m_Width = width;
		m_Height = height;
		
		AnimationShow.ShowAfterAnimation(m_Context, m_PlaybackLayout);
		// The JniFun contract gives playback no screen number, so it takes screen 0; the live
		// screens were destroyed with their layout.
		m_Video.m_scrId = 0;
		((Activity)m_Context).setContentView(m_PlaybackLayout);
		data.currentLayout = m_PlaybackLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		m_MenuBtn.setOnTouchListener(menuBtnListener);
		m_VideoFrame.setOnTouchListener(enlargeListener);
		// Whatever page replaces this one (menu, alarm), the control popup and the landscape
		// full screen must not stay on it.
		m_PlaybackLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			public void onViewAttachedToWindow(View v)
			{
			}
			
			public void onViewDetachedFromWindow(View v)
			{
				((Activity)m_Context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if ((null != g_data.viewOperDlg) && g_data.viewOperDlg.isShowing())
				{
					g_data.viewOperDlg.dismiss();
				}
			}
		});
		
		if (IfVOrientation(m_Context))
		{
			ResumeOriWnd();
		}
		else
		{
			DisappearAroundWnd();
		}
		
		// timeBuf receives the day's recorded periods, which TouchOutsideDialog paints on the bar.
		int ret = JniFun.startFilePlay(g_data.servId, g_data.devId, g_data.playbackCamId,
				g_data.time.year, g_data.time.month, g_data.time.day, g_data.timeBuf);
		// A negative return marks failure: getVideoFailed then stops runtime() from reading a play
		// time.
		if (0 > ret)
		{
			g_data.nTI = 0;
			g_data.getVideoFailed = true;
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.play_file_failed),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The non-negative return is kept in g_data.nTI.
			g_data.nTI = ret;
			g_data.getVideoFailed = false;
			// PBView true marks the picture as showing, which ShowPlayTime checks after a jump.
			JniFun.setPBView();
			g_data.PBView = true;
		}
		
		g_data.playbackFlag = 1;
		// Playing (viewPlayMode false) with the sound off, as the popup's buttons start.
		g_data.viewPlayMode = false;
		g_data.viewVoiceMode = false;
		
		// Posted so the popup's anchor has a window token.
		m_EvLayout.post(new Runnable()
		{
			public void run()
			{
				TouchOutsideDialog operDlg = new TouchOutsideDialog(m_Context);
				operDlg.Show(m_Width, m_Height, m_EvLayout);
			}
		});
	}
	
	private View.OnTouchListener menuBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					m_MenuBtn.setImageResource(R.drawable.menu_d);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					m_MenuBtn.setImageResource(R.drawable.menu);
					// VIEW_PAGE, not PLAYBACK_PAGE: choosing "Playback" here goes back to the date
					// picker instead of stopping playback and opening nothing.
					Menu menuDialog = new Menu(m_Context);
					menuDialog.Show(m_TitleLayout, m_MenuBtn, m_TitleText, g_data.VIEW_PAGE);
					break;
				}
			}
			
			return true;
		}
	};
	
	/**
	 * With electronic enlarge on (g_data.eEFlag), two fingers scale the video between the frame's
	 * size and twice that, and one finger moves it, always covering the frame.
	 */
	private View.OnTouchListener enlargeListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false leaves the gesture to the frame's default handling, and no further
			// events of it arrive here.
			if (!g_data.eEFlag)
			{
				return false;
			}
			// Edited in place and set back at the end, so size and margins persist between events.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)m_EvLayout.getLayoutParams();
			int frameW = m_VideoFrame.getWidth();
			int frameH = m_VideoFrame.getHeight();
			// The finger that stays when another lifts.
			int index = ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) && (event.getActionIndex() == 0)) ? 1 : 0;
			Point point = getPoint((int)event.getX(index), (int)event.getY(index));
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
			{
				// Clearing the baseline stops the next two-finger move from scaling against a
				// stale distance.
				m_LastDistance = 0;
			}
			else if (event.getPointerCount() == 2)
			{
				float distance = CalculateDistance(point, getPoint((int)event.getX(1), (int)event.getY(1)));
				if ((event.getActionMasked() == MotionEvent.ACTION_MOVE) && (m_LastDistance > 0))
				{
					// Scale comes from the drawn width times the distance ratio, relative to the
					// frame: frame 1000 px, drawn 1000, fingers moving from 200 to 300 px apart
					// give 1.5, so 1500 px; clamped to 1..2.
					float scale = Math.max(1, Math.min(2, m_EvLayout.getWidth() * distance / m_LastDistance / frameW));
					lp.width = (int)(frameW * scale);
					lp.height = (int)(frameH * scale);
				}
				m_LastDistance = distance;
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				// One finger pans by the move since the last event.
				lp.leftMargin += point.x - m_LastPoint.x;
				lp.topMargin += point.y - m_LastPoint.y;
			}
			// A MATCH_PARENT (-1) or WRAP_CONTENT size counts as the frame's size.
			int width = (lp.width > 0) ? lp.width : frameW;
			int height = (lp.height > 0) ? lp.height : frameH;
			// Margins stay between frameW - width and 0, so the video never leaves a gap: with
			// 1500 px in a 1000 px frame, leftMargin is held in -500..0.
			lp.leftMargin = Math.max(frameW - width, Math.min(0, lp.leftMargin));
			lp.topMargin = Math.max(frameH - height, Math.min(0, lp.topMargin));
			m_EvLayout.setLayoutParams(lp);
			// Updated on every event, a lift included, so the remaining finger's next move does
			// not jump.
			m_LastPoint = point;
			return true;
		}
	};
	
	/**
	 * Moves the time bar with the play position once a second until g_data.bStopThread is set.
	 * The bar's 2400 px span 24 hours.
	 */
	public void runtime(final HorizontalScrollView scroll, final HScrollView timeView)
	{
		// Starts in the running state; every call starts another thread.
		m_threadFlag = g_data.ThreadStart;
		
		new Thread()
		{
			public void run()
			{
				while (!g_data.bStopThread)
				{
					try
					{
						// An interrupt only cuts a sleep short; the loop keeps going until
						// bStopThread.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// Stop is checked again after the sleep, so no time is read once playback is
					// being stopped.
					if (!g_data.bStopThread && (m_threadFlag == g_data.ThreadStart) && !g_data.getVideoFailed)
					{
						// Read on this worker thread; only the scroll and text change is posted to
						// the UI thread.
						final int time = JniFun.getPlayTime();
						scroll.post(new Runnable()
						{
							public void run()
							{
								ShowPlayTime(scroll, timeView, time);
							}
						});
					}
				}
			}
		}.start();
	}
	
	private void ShowPlayTime(HorizontalScrollView scroll, HScrollView timeView, int time)
	{
		// A finger may have taken the bar since the time was read.
		if (m_threadFlag != g_data.ThreadStart)
		{
			return;
		}
		
		// A jump hides the picture (PBView false) and stores jumpTime. While playing, the picture
		// comes back once the play time has reached the jump target; until then the bar stays put.
		if (!g_data.PBView && !g_data.viewPlayMode)
		{
			if (time < g_data.jumpTime)
			{
				return;
			}
			JniFun.setPBView();
			g_data.PBView = true;
		}
		
		// 24 hours in 2400 px: 45296 s gives 45296 * 2400 / 86400 = 1258 px. Multiplying first
		// keeps the precision, and 86399 * 2400 still fits an int.
		scroll.scrollTo(time * 2400 / 86400, 0);
		timeView.ShowTime(time);
	}
	
	/**
	 * Landscape: only the video, full screen.
	 */
	public void DisappearAroundWnd()
	{
		((Activity)m_Context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// GONE, not INVISIBLE, so the video takes the title bar's space.
		m_TitleLayout.setVisibility(View.GONE);
		
		// MATCH_PARENT is recorded as the base size, so RecoverOriSize fills the frame again.
		m_OriWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		m_OriHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		SetViewSize(m_VideoFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RecoverOriSize();
	}
	
	/**
	 * Portrait: title bar, then the video at screen width and 3:4 height.
	 */
	public void ResumeOriWnd()
	{
		((Activity)m_Context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_TitleLayout.setVisibility(View.VISIBLE);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_OriWidth = dm.widthPixels;
		// A 1080 px wide screen gives an 810 px high video.
		m_OriHeight = dm.widthPixels * 3 / 4;
		SetViewSize(m_VideoFrame, ViewGroup.LayoutParams.MATCH_PARENT, m_OriHeight);
		RecoverOriSize();
	}
	
	/**
	 * Gives the video layout back the size it has in the current orientation. The caller resets
	 * the margins.
	 */
	public void RecoverOriSize()
	{
		SetViewSize(m_EvLayout, m_OriWidth, m_OriHeight);
	}
	
	/**
	 * Sets width and height of v's layout params, keeping the rest. -1 is MATCH_PARENT.
	 */
	public static void SetViewSize(View v, int width, int height)
	{
		// v must already have layout params, as views inflated into a parent do.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		v.setLayoutParams(lp);
	}
	
	public static Point getPoint(int x, int y)
	{
		return new Point(x, y);
	}
	
	public static float CalculateDistance(Point a, Point b)
	{
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		// Straight-line distance in pixels.
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	public static Point GetCenterPoint(Point a, Point b)
	{
		// Integer halves, rounded toward zero: (1, 0) and (2, 0) give (1, 0).
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}
	
	/**
	 * Shows onRes when on is true, offRes otherwise.
	 */
	public static void SetBtnStatus(boolean on, ImageView v, int offRes, int onRes)
	{
		v.setImageResource(on ? onRes : offRes);
	}
	
	/**
	 * True in portrait, when the display is narrower than it is high.
	 */
	public static boolean IfVOrientation(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square display returns false.
		return dm.widthPixels < dm.heightPixels;
	}
}
