/*
 * Runs a paged multi-video preview screen. It inflates one layout, builds a video item for each
 * screen slot and shows them in a grid of 1, 4, 9 or 16 cells per page. Touches on the grid become
 * page swipes, cell selection, a double tap into or out of single view, pinch or drag on an
 * enlarged video, and PTZ camera commands, all sent through JniFun. State is shared with the rest
 * of the app through g_data: page info, and the full, PTZ, enlarge, stream, voice and talk flags.
 * A cell's absolute position is currentSelIndex + currentPageIndex * currentMode - 1. The
 * constructor must run before Show, and Show calls InitInterface before it attaches any listener.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;

public class FourX 
{
	/** Member variables*/
	Context m_Context;
	/**
	 * Application object cast to data. The mode flags and the pageMsgIndex paging record kept here
	 * are read and written by every handler in this class.
	 */
	data g_data;
	/**
	 * Main-thread handler that posts and cancels TimeRunnable, which auto-hides the overlay
	 * panels.
	 */
	private Handler m_Handler;
	/**
	 * Filled by InitInterface. Its width sets BUTTON_WIDTH (a quarter of the width) and the swipe
	 * threshold (a third of the width).
	 */
	DisplayMetrics m_RealMetrics;
	/**
	 * Recomputed through getStatusHeight in InitInterface and ResumeWindow, and subtracted when
	 * the blank bands are sized.
	 */
	int m_StatusHeight;
	/**
	 * Height of each of the two blank bands that centre the square grid vertically. It is (screen
	 * height - screen width - title and bar height - status height) / 2.
	 */
	int m_blankHeight;
	int m_DlgHeightBounds;
	/**The video's width and height.*/
	int VIDEO_WIDTH;
	/**
	 * Base size of the enlargeable item, set by InitFrameLayout. SetLayoutSizeAndOffset never
	 * shrinks the item below it, and MoveVideo keeps the item's right and bottom edges from coming
	 * inside it.
	 */
	int VIDEO_HEIGHT;
	/**The max width and height.*/
	int MAX_WIDTH;
	/**
	 * Twice the base size. EnlargeOrDecrease caps a pinch here, so an enlarged video is at most 2x
	 * the container.
	 */
	int MAX_HEIGHT;
	/**Double touch limit time.*/
	long DOUBLE_TOUCH_TIME_LIMIT = 400;
	/**
	 * Message code shared by the timer thread and the handler in DistinctClick. The handler
	 * ignores any other code.
	 */
	int MSG_FLAG = 0x126; 
	/**Each menu's width*/
	int BUTTON_WIDTH;
	/**
	 * In dp. Three of these plus 20 dp make the non-video height, and one of them plus the top
	 * blank gives m_OffTop.
	 */
	int TITLE_HEIGHT = 50;
	
	/**
	 * Given in dp and converted to pixels in the constructor, so with density 2 it becomes
	 * 10*2+0.5 = 20.5 px. In PTZ mode a lift counts as a 3D drag only if the finger travelled more
	 * than this on either axis.
	 */
	float ENLARGE_DISTANCE = 10;
	/**
	 * Converted like ENLARGE_DISTANCE (2 dp is 4.5 px at density 2). It is the per-event step a
	 * move must exceed to count toward the three-step thresholds, and the largest travel still
	 * treated as a tap.
	 */
	float MAX_DISTANCE = 2;
	/**Single choose point offtop*/
	int m_OffTop;
	/**
	 * Up times of the two latest lifts, shifted in DistinctClick. Their gap is compared with
	 * DOUBLE_TOUCH_TIME_LIMIT.
	 */
	long m_LastTouchTime;
	long m_CurrentTouchTime;
	/**
	 * Set on down and up. SwitchMultiView only treats a gesture as a swipe when up - down is under
	 * 500 ms.
	 */
	long m_DownTime;
	long m_UpTime;

	/**Four X views' layouts.*/
	RelativeLayout m_FourViewLayout;
	/**All layouts.*/
	RelativeLayout[] m_FullWindowLayout;
	/**
	 * Holds the page dots. ShowTxt hides it in single view and shows it otherwise, together with
	 * mNodesLayout.
	 */
	RelativeLayout m_NodesLayout;
	RelativeLayout mNodesLayout;
	/**
	 * These three overlay layouts are shown together by ShowOperDialog and FullWindowShowVideo,
	 * and hidden together by TimeRunnable.
	 */
	RelativeLayout m_PageIndexLayout;
	RelativeLayout m_ModeLayout;
	RelativeLayout m_BtnLayout;
	
	/**Each menus.*/
	private ImageView m_ShootPic;
	private ImageView m_VoiceButton;
	private ImageView m_ctlButton;
	private ImageView m_ChgStreamButton;
	private ImageView m_RecButton;
	private ImageView m_SpeakButton;
	private ImageView m_EEButton;
	private ImageView m_MenuButton;
	private ImageView m_SwitchButton;
	private ImageView m_4Cut;
	private ImageView m_9Cut;
	private ImageView m_16Cut;
	ImageView m_PTZ;
	/**
	 * Only supplies the slide animation on a page change. Which videos appear comes from
	 * pageMsgIndex and rebinding the adapter.
	 */
	ViewFlipper m_Flipper;
	/**
	 * The video grid. Its column count doubles as the current mode, where 1 column means single
	 * view.
	 */
	DragVideoGridView m_AllPreViewVideo;
	/**
	 * Four page dots, so only pages 0-3 can show a dot.
	 */
	ImageView[] m_Nodes;
	TextView m_IndexTxt;
	
	HorizontalScrollView m_ButtonScroll;
	GridAdapter m_GridAdapter;
	/**
	 * Column count (2, 3 or 4) of the last multi-cell mode. Leaving single view returns to it.
	 */
	int m_LastNumCol;
	TextView m_PopupTxt;
	/**
	 * One item per screen slot, built in InitInterface. Slot i carries m_scrId = i plus its label
	 * texts.
	 */
	ArrayList<RelativeLayout> m_AllVideoList;
	ScaleAnimation animation;
	
	/**Start point*/
	Point m_StartPoint;
	/**Start point when two fingers have been down.*/
	Point m_startPointC;
	/**End point*/
	Point m_EndPoint;
	/**End point when two fingers have been up.*/
	Point m_endPointC;
	/**Last move point of the first finger.*/
	Point m_movePoint;
	/**Last move point of the second finger.*/
	Point m_movePointC;
	
	/**
	 * Grid position under the latest down and under the one before. When they are equal, two taps
	 * landed on the same cell, which both double-click detection and ShowOperDialog require.
	 */
	int m_VideoNo;
	int m_PreVideoNo;
	/**
	 * Alternates between 0 and 1 on each detected double click, and the double-click action runs
	 * on the 1 -> 0 step. Both taps of one double tap schedule a check, and both checks see the
	 * short gap. The first moves 0 to 1 and the second acts.
	 */
	int m_TouchCount;
	
	/**
	 * Last raw-screen finger position while panning an enlarged video. Each move shifts the item
	 * by the difference from it.
	 */
	Point m_DragPoint;
	Point m_StartDragPoint;
	
	/**
	 * The move point captured when a non-3D PTZ scroll starts. The later stopPtzscroll reuses it.
	 */
	Point m_No3DMoveEndPoint;
	/**
	 * True once a zoom or scroll command has been sent and not yet stopped. It blocks a second
	 * start until the finger lifts.
	 */
	boolean m_sendFlag;
	
	/**
	 * Count consecutive move events whose step exceeds MAX_DISTANCE, so a zoom or scroll needs
	 * three in a row. They are reset on lift, in ZoomFunc, in Stop and after each
	 * EnlargeOrDecrease.
	 */
	int m_enlargeMoveCount;
	int m_decreaseMoveCount;
	
	/**Record whether two fingers is down*/
	boolean m_2PointFlag;
		
	/**
	 * Slide animations for the flipper. The Right pair is used when going back a page, the Left
	 * pair when going forward.
	 */
	Animation m_LeftIn;
	Animation m_LeftOut;
	Animation m_RightIn;
	Animation m_RightOut;
	
	/**Main constructor function.
	 * @param context Parent context;*/
	public FourX(Context context)
	{
		// Any Context passed here is cast to Activity, and its Application to data, so it must be
		// this app's activity or the casts throw.
		m_Context = context;
		// Shrinks to half size around the view's centre over 500 ms.
		animation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				  		       Animation.RELATIVE_TO_SELF, 0.5f);  
		animation.setDuration(500);
		g_data = (data)(((Activity)m_Context).getApplication());
		// A new instance starts in grid view, on the sub stream (O_TO_MAINCONTROL_S), with PTZ
		// mode off.
		g_data.fullFlag = false;
		g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
		g_data.highSpeedBallMode = false;
		m_RealMetrics = new DisplayMetrics();
		m_Handler = new Handler();
		
		// Converts both dp thresholds to pixels with +0.5 for rounding. This must run exactly
		// once, or the value would be scaled twice.
		MAX_DISTANCE = MAX_DISTANCE * m_Context.getResources().getDisplayMetrics().density + 0.5f;
		ENLARGE_DISTANCE = ENLARGE_DISTANCE * m_Context.getResources().getDisplayMetrics().density + 0.5f;
		 
		// Index roles: FullWindowShowVideo and ResumeWindow hide and show 0-4 as a block, 5 is the
		// content area measured on rotation, and 6 is the square grid container whose size is sent
		// with 3D PTZ commands.
		m_FullWindowLayout = new RelativeLayout[7];
		
		m_FourViewLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.v_four_x, null);
		m_FullWindowLayout[0] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.screen_num);
		m_FullWindowLayout[1] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.blank2);
		m_FullWindowLayout[2] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.blank1);
		m_FullWindowLayout[3] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.preview_title_layout);
		m_FullWindowLayout[4] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.bottom_layout);
		m_FullWindowLayout[5] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.content_video);
		m_FullWindowLayout[6] = (RelativeLayout)m_FourViewLayout.findViewById(R.id.four_videos);
		m_NodesLayout = (RelativeLayout)m_FourViewLayout.findViewById(R.id.nodes_layout);
		mNodesLayout = (RelativeLayout)m_FourViewLayout.findViewById(R.id.nos_layout);
		m_PageIndexLayout = (RelativeLayout)m_FourViewLayout.findViewById(R.id.page_index);
		m_ModeLayout = (RelativeLayout)m_FourViewLayout.findViewById(R.id.page_sel_layout);
		m_BtnLayout = (RelativeLayout)m_FourViewLayout.findViewById(R.id.btn_layout);
		/**Each menus.*/
		m_ChgStreamButton = (ImageView)m_FourViewLayout.findViewById(R.id.chg_oper);
		m_VoiceButton = (ImageView)m_FourViewLayout.findViewById(R.id.voice_oper);
		m_ctlButton = (ImageView)m_FourViewLayout.findViewById(R.id.ctl_oper);
		m_ShootPic = (ImageView)m_FourViewLayout.findViewById(R.id.pic_oper);
		m_PTZ = (ImageView)m_FourViewLayout.findViewById(R.id.ptzflag);
		m_RecButton = (ImageView)m_FourViewLayout.findViewById(R.id.rec_oper);
		m_SpeakButton = (ImageView)m_FourViewLayout.findViewById(R.id.speak_oper);
		m_EEButton = (ImageView)m_FourViewLayout.findViewById(R.id.ee_oper);
		m_4Cut = (ImageView)m_FourViewLayout.findViewById(R.id.mode4);
		m_9Cut = (ImageView) m_FourViewLayout.findViewById(R.id.mode9);
		m_16Cut = (ImageView) m_FourViewLayout.findViewById(R.id.mode16);
		
		m_Flipper = (ViewFlipper)m_FourViewLayout.findViewById(R.id.viewflipper);
		
		m_AllPreViewVideo = (DragVideoGridView)m_FourViewLayout.findViewById(R.id.all_video);
		// m_Nodes and mNodes are parallel dot sets that SetNodeSel updates identically.
		m_Nodes = new ImageView[4];		
		mNodes = new ImageView[4];
		// Per-slot stream status read from native code, indexed by m_scrId. It is -1 until the
		// poll thread first replaces it.
		m_CurrentStreamArray = new int[data.MAX_SCREEN];
		Arrays.fill(m_CurrentStreamArray, -1);
		m_Nodes[0] = (ImageView)m_FourViewLayout.findViewById(R.id.node1);
		m_Nodes[1] = (ImageView)m_FourViewLayout.findViewById(R.id.node2);
		m_Nodes[2] = (ImageView)m_FourViewLayout.findViewById(R.id.node3);
		m_Nodes[3] = (ImageView)m_FourViewLayout.findViewById(R.id.node4);
		
		// Second button set in the overlay bar. Each one mirrors a main-bar button, shares its
		// listener, and also restarts the overlay hide timer.
		mTPBtn = (ImageView)m_FourViewLayout.findViewById(R.id.photo_o);
		mRecBtn = (ImageView)m_FourViewLayout.findViewById(R.id.rec_o);
		mStreamBtn = (ImageView)m_FourViewLayout.findViewById(R.id.stream_o);
		mEnlargeBtn = (ImageView)m_FourViewLayout.findViewById(R.id.enlarge_o);
		mAudioBtn = (ImageView)m_FourViewLayout.findViewById(R.id.audio_o);
		mSpeakBtn = (ImageView)m_FourViewLayout.findViewById(R.id.speak_o);
		mPTZBtn = (ImageView)m_FourViewLayout.findViewById(R.id.ptz_o);
		m4CutBtn = (ImageView)m_FourViewLayout.findViewById(R.id.mo4);
		m9CutBtn = (ImageView)m_FourViewLayout.findViewById(R.id.mo2);
		m16CutBtn = (ImageView)m_FourViewLayout.findViewById(R.id.mo3);
		mNodes[0] = (ImageView)m_FourViewLayout.findViewById(R.id.no1);
		mNodes[1] = (ImageView)m_FourViewLayout.findViewById(R.id.no2);
		mNodes[2] = (ImageView)m_FourViewLayout.findViewById(R.id.no3);
		mNodes[3] = (ImageView)m_FourViewLayout.findViewById(R.id.no4);
		
		m_IndexTxt = (TextView)m_FourViewLayout.findViewById(R.id.index_txt);
		m_PopupTxt = (TextView)m_FourViewLayout.findViewById(R.id.popup_txt);
		m_AllVideoList = new ArrayList<RelativeLayout>();
		m_StartPoint = new Point();
		m_startPointC = new Point();
		m_EndPoint = new Point();
		m_endPointC = new Point();
		m_movePoint = new Point();
		m_movePointC = new Point();
		
		m_DragPoint = new Point();
		m_StartDragPoint = new Point();
		m_No3DMoveEndPoint = new Point();
		m_sendFlag = false;
		
		// -1 means no audio is running. Otherwise it holds the device id passed to startAudio,
		// which VoiceCtlFunc needs to stop it.
		m_LastAudio = -1;
		m_blankHeight = 0;
		m_TouchCount = 0;
		m_VideoNo = 0;
		// Starting with the previous and current cell equal lets the first tap's down skip
		// VoiceSpeakFunc when it lands on cell 0.
		m_PreVideoNo = m_VideoNo;
		m_enlargeMoveCount = 0;
		m_decreaseMoveCount = 0;
		m_DlgHeightBounds = 0;
		m_2PointFlag = false;
		g_data.fourXEEFlag = false;
		/**Animation interfaces.*/
		m_LeftIn = AnimationUtils.loadAnimation(m_Context, R.layout.left_in);
		m_LeftOut = AnimationUtils.loadAnimation(m_Context, R.layout.left_out);
		m_RightIn = AnimationUtils.loadAnimation(m_Context, R.layout.right_in);
		m_RightOut = AnimationUtils.loadAnimation(m_Context, R.layout.right_out);
		
		m_MenuButton = (ImageView)m_FourViewLayout.findViewById(R.id.pipe_text);
		m_SwitchButton = (ImageView)m_FourViewLayout.findViewById(R.id.switch_channel);
		
		m_ButtonScroll = (HorizontalScrollView)m_FourViewLayout.findViewById(R.id.button_scroll);
	}
	/**This function's major job is to show 16 interfaces.
	 */
	public void Show(boolean backFlag)
	{		
		/**Some initilizations.*/
		AnimationShow.ShowAfterAnimation(m_Context, m_FourViewLayout);
		// Views, adapter and page info must exist before any listener below can fire.
		InitInterface(backFlag);
		/**The interfaces when mode click.*/
		m_4Cut.setOnTouchListener(ModeBtnListener);
		// One listener serves all six mode buttons and tells them apart by view identity.
		m_9Cut.setOnTouchListener(ModeBtnListener);
		m_16Cut.setOnTouchListener(ModeBtnListener);
		m4CutBtn.setOnTouchListener(ModeBtnListener);
		m9CutBtn.setOnTouchListener(ModeBtnListener);
		m16CutBtn.setOnTouchListener(ModeBtnListener);
		/**The main touch listener.*/
		m_AllPreViewVideo.setOnTouchListener(m_GridVideListener);
		
		/**The listeners.*/
		m_EEButton.setOnClickListener(ElEnlargeBtnListener);
		// Overlay buttons get RemoveListener as well. It returns false, so their click still fires
		// after it cancels the hide timer on down.
		mEnlargeBtn.setOnClickListener(ElEnlargeBtnListener);
		mEnlargeBtn.setOnTouchListener(RemoveListener);
		/**
		 * Take photo.*/
		m_ShootPic.setOnTouchListener(TakePhotoListener);
		mTPBtn.setOnTouchListener(TakePhotoListener);
		
		/**
		 * Show operation row.*/
		m_MenuButton.setOnTouchListener(MenuBtnListener);
		/**
		 * Switch osd.*/
		m_SwitchButton.setOnTouchListener(SwitchOsdListener);
		
	    /**Set the interface.*/
		m_VoiceButton.setOnClickListener(AudiobtnListener);
		mAudioBtn.setOnClickListener(AudiobtnListener);
		mAudioBtn.setOnTouchListener(RemoveListener);
		/**High speed ball and zoom zone operation.*/
		m_ctlButton.setOnClickListener(PTZBtnListener);
		mPTZBtn.setOnClickListener(PTZBtnListener);
		mPTZBtn.setOnTouchListener(RemoveListener);
		/**Main stream or sub stream.*/
		m_ChgStreamButton.setOnClickListener(VideoStreamBtnListener);
		mStreamBtn.setOnClickListener(VideoStreamBtnListener);
		mStreamBtn.setOnTouchListener(RemoveListener);
		
		/**Set speak interface.*/
		m_SpeakButton.setOnClickListener(SpeakBtnListener);
		mSpeakBtn.setOnClickListener(SpeakBtnListener);
		mSpeakBtn.setOnTouchListener(RemoveListener);
		
		// The record buttons get no click handler, and InitInterface hides them.
		m_RecButton.setOnClickListener(null);
		mRecBtn.setOnClickListener(null);
	}
	/**
	 * Turns the 1-based selection into an absolute index. With mode 4, page 1 and cell 2 that is
	 * 2+4-1 = 5. A slot counts as having video only if InitInterface gave it a non-empty channel
	 * label, which only happens for OsdCollect entries.
	 */
	public boolean ItemHasVideo(GridAdapter gridAdapter, data.pageMsgClass pageInfo)
	{
		/**Judge whether this position had start preview.*/
		int RealID = pageInfo.currentSelIndex + pageInfo.currentPageIndex * pageInfo.currentMode - 1;
		TextView tv = (TextView)(gridAdapter.mVideos.get(RealID).findViewById(R.id.channel_txt));
		String str = tv.getText().toString();
		if(0 != str.length())//this window has video
			return true;
		else
			return false;
	}
	/**
	 * Affects only the main-bar mode buttons. The overlay copies are hidden through m_ModeLayout
	 * instead.
	 */
	private void SetBtnShow(boolean show)
	{
		if(show)
		{
			m_4Cut.setVisibility(View.VISIBLE);
			m_9Cut.setVisibility(View.VISIBLE);
			m_16Cut.setVisibility(View.VISIBLE);
		}
		else
		{
			m_4Cut.setVisibility(View.GONE);
			m_9Cut.setVisibility(View.GONE);
			m_16Cut.setVisibility(View.GONE);
		}
	}
	/**
	 * true is for single view: it shows the "page/pages" text and hides the dots. false restores
	 * the dots.
	 */
	public void ShowTxt(boolean ifShow)
	{
		/*The txt to show.*/
		if(false == ifShow)
		{
			m_IndexTxt.setVisibility(View.GONE);
			m_PopupTxt.setVisibility(View.GONE);
			m_NodesLayout.setVisibility(View.VISIBLE);
			mNodesLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_IndexTxt.setVisibility(View.VISIBLE);
			m_PopupTxt.setVisibility(View.VISIBLE);
			m_NodesLayout.setVisibility(View.GONE);
			mNodesLayout.setVisibility(View.GONE);
		}
	}
	/**The main function to set view according to the mode.
	 * @param lineNum How many videos per line;
	 * */
	private void SetPageMsg(int lineNum)
	{
		// lineNum columns give lineNum squared cells per page, so 1 gives single view and 4 gives
		// 16 cells.
		m_AllPreViewVideo.setNumColumns(lineNum);
		int counts = lineNum * lineNum;	
		m_GridAdapter.Set4916(counts);
		m_AllPreViewVideo.setAdapter(m_GridAdapter);
		int realSelPosition = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex * g_data.pageMsgIndex.currentMode;
		
		// Pulls a selection past the last video back into range. With 6 videos, mode 4, allPages
		// 2, page 1 and cell 4, the position is 8 > 6, so cell becomes 6 - 4 = 2 and the position
		// 6.
		if(realSelPosition > g_data.pageMsgIndex.lastVideoIndex)
		{
			g_data.pageMsgIndex.currentSelIndex = g_data.pageMsgIndex.lastVideoIndex - ((g_data.pageMsgIndex.allPages-1) * g_data.pageMsgIndex.currentMode);
			realSelPosition = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex * g_data.pageMsgIndex.currentMode;
		}
		
		// Re-pages for the new size. With 6 videos and counts 4, 6 % 4 = 2, so allPages = 2. The
		// first page with (i+1)*4 >= 6 is page 1, and cell = 6 % 4 = 2. A remainder of 0 means the
		// last cell, so position 4 maps to cell 4 on page 0.
		if(g_data.pageMsgIndex.lastVideoIndex > counts)
		{
			if(g_data.pageMsgIndex.lastVideoIndex % counts == 0)
			{
				g_data.pageMsgIndex.allPages = g_data.pageMsgIndex.lastVideoIndex/counts;
			}
			else
			{
				g_data.pageMsgIndex.allPages = g_data.pageMsgIndex.lastVideoIndex/counts+1;
			}
			for(int i=0; i<g_data.pageMsgIndex.allPages; i++)
			{
				if((i+1)*counts >= realSelPosition)
				{
					g_data.pageMsgIndex.currentPageIndex = i;
					break;
				}
			}
			
			g_data.pageMsgIndex.currentSelIndex = realSelPosition % counts;
			if(g_data.pageMsgIndex.currentSelIndex == 0)
			{
				g_data.pageMsgIndex.currentSelIndex = counts;
			}			
		}
		else
		{
			// Everything fits on one page, including exactly counts videos, so the absolute
			// position is also the cell number.
			g_data.pageMsgIndex.allPages = 1;
			g_data.pageMsgIndex.currentPageIndex = 0;
			g_data.pageMsgIndex.currentSelIndex = realSelPosition;
		}
		// Updated last because every step above computes with the old mode.
		g_data.pageMsgIndex.currentMode = counts;
		// The highlight takes a 0-based index, while currentSelIndex is 1-based.
		m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter, g_data.pageMsgIndex.currentSelIndex - 1);
		ShowCurVideo(g_data.pageMsgIndex);
		// In single view each page is one video, so "page/pages" also reads as "video/videos".
		// With mode 1, cell is always 1 and page = position - 1.
		if(lineNum != 1)
		{			
			SetNodeSel(g_data.pageMsgIndex);
		}		
		else
		{
			String str = new StringBuilder().append(g_data.pageMsgIndex.currentPageIndex+1).append("/").append(g_data.pageMsgIndex.allPages).toString();
			m_IndexTxt.setText(str);
			m_PopupTxt.setText(str);
		}
	}
	private void ShowCurVideo(data.pageMsgClass pageInfo)
	{
		// Entry i is the slot id for cell i of the current page, or -1 for no video. Cells past
		// MAX_SCREEN stay -1. With mode 9 on page 1, slots 9..17 are read while they stay below
		// MAX_SCREEN.
		int[] screenIDs = new int[data.MAX_SCREEN];
		Arrays.fill(screenIDs, -1);
		for(int i=0; i<pageInfo.currentMode; i++)
		{
			int startPos = pageInfo.currentMode * pageInfo.currentPageIndex;
			if(startPos + i < data.MAX_SCREEN)
			{
				YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(startPos+i).findViewById(R.id.video_view);
				TextView txt = (TextView)m_GridAdapter.mVideos.get(startPos + i).findViewById(R.id.channel_txt);
				screenIDs[i] = video.m_scrId;
				// A slot without a channel label is reported as -1 even though it has a surface.
				if(txt.getText().toString().length() <= 0)
					screenIDs[i] = -1;
			}
		}
		// Tells native code which screens are on the current page.
		JniFun.getCurScreen(screenIDs);
	}
	
	public void SetNodeSel(data.pageMsgClass pageInfo)
	{
		// Dots exist only for the first four pages. Pages beyond the count are hidden.
		for(int i=0; i<4; i++)
		{
			if(i < pageInfo.allPages)
			{
				m_Nodes[i].setVisibility(View.VISIBLE);
				mNodes[i].setVisibility(View.VISIBLE);
			}
			else
			{
				m_Nodes[i].setVisibility(View.GONE);
				mNodes[i].setVisibility(View.GONE);
			}
		}
		// Marks the current page's dot with the sel image and the other pages' dots with none.
		for(int i=0; i<pageInfo.allPages; i++)
		{
			if(i == pageInfo.currentPageIndex)
			{
				m_Nodes[i].setImageResource(R.drawable.sel);
				mNodes[i].setImageResource(R.drawable.sel);
			}
			else
			{
				m_Nodes[i].setImageResource(R.drawable.none);
				mNodes[i].setImageResource(R.drawable.none);
			}
		}		
	}
	public void InitFrameLayout(int width, int height)
	{
		// Records the container size as the base. With a 1080x1080 grid the item may be pinched up
		// to 2160x2160.
		VIDEO_WIDTH = width;
		VIDEO_HEIGHT = height;
		
		/**Max width and height*/
		MAX_WIDTH = VIDEO_WIDTH * 2;
		MAX_HEIGHT = VIDEO_HEIGHT * 2;
	}
	/**This function can set point layout size.*/
	public void SetLayoutSizeAndOffset(int width, int height, int offsetX, int offsetY, RelativeLayout itemLayout)
	{		
		// Sizes below the base are raised to it. Negative offsets leave that margin unchanged,
		// which is why EnlargeOrDecrease passes -1. The item's layout params must be FrameLayout
		// params or the cast throws.
		int adjustedWidth = width;
		int adjustedHeight = height;
		if(width < VIDEO_WIDTH)
		{
			adjustedWidth = VIDEO_WIDTH;
		}	
		if(height < VIDEO_HEIGHT)
		{
			adjustedHeight = VIDEO_HEIGHT;
		}
		/**The layout of point*/
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)itemLayout.getLayoutParams();
		lp.width = adjustedWidth;
		lp.height = adjustedHeight;
		if(offsetX >= 0)
		{
			lp.leftMargin = offsetX;
		}
		if(offsetY >= 0)
		{
			lp.topMargin = offsetY;
		}
		itemLayout.setLayoutParams(lp);
	}
	/**This function can enlarge or descrease interfaces.
	 * @param pointA One touch point;
	 * @param pointB The other touch point*/
	public void EnlargeOrDecrease(Point pointA, Point pointB)
	{
		/**Get width and height from current get width and height.*/
		m_GridAdapter.mGetWHFromCur = true;
		/*Two point's distance.*/
		float scale = PlaybackWindow.CalculateDistance(pointA, pointB) / PlaybackWindow.CalculateDistance(m_startPointC, m_StartPoint);
		// In enlarge mode the grid holds only the selected video, so child 0 is its item. scale is
		// the ratio of the current finger spread to the spread at the start of the two-finger
		// gesture.
		RelativeLayout itemLayout = (RelativeLayout)m_AllPreViewVideo.getChildAt(0).findViewById(R.id.video_item);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)itemLayout.getLayoutParams();
		float heightScale = scale;
		float widthScale = scale;
		// Clamps each axis to between base and max. With base 1000, width 1500 and scale 1.5 the
		// result would be 2250, which is at least 2000, so widthScale = 2000/1500 and the width
		// becomes 2000.
		if(lp.width*widthScale >= MAX_WIDTH)
		{
			widthScale = (float)MAX_WIDTH/lp.width;
		}
		else if(lp.width*widthScale <= VIDEO_WIDTH)
		{
			widthScale = (float)VIDEO_WIDTH/lp.width;
		}
		if(lp.height*heightScale >= MAX_HEIGHT)
		{
			heightScale = (float)MAX_HEIGHT/lp.height;
		}	
		else if(lp.height*heightScale <= VIDEO_HEIGHT)
		{
			heightScale = (float)VIDEO_HEIGHT/lp.height;
		}
		// Keeps the pinch centre roughly in place by shifting margins by centre - centre*scale. A
		// centre x of 400 at scale 1.5 shifts the item 200 px left. The unclamped scale is used
		// here.
		Point currentPoint = PlaybackWindow.GetCenterPoint(pointA, pointB);
		
		Point formatPoint = PlaybackWindow.getPoint((int)(currentPoint.x * scale), (int)(currentPoint.y * scale));		
		MoveVideo(currentPoint, formatPoint, itemLayout);			
		SetLayoutSizeAndOffset((int)(lp.width * widthScale), (int)(lp.height * heightScale), -1, -1, itemLayout);
		/**Reset the effective time when move operation.*/
		m_enlargeMoveCount = 0;
		m_decreaseMoveCount = 0;
	}
	/**This function can move interfaces.
	 * @param pointA Current point;
	 * @param pointB Start point;
	 * @param itemLayout Current point layout;*/
	public void MoveVideo(Point pointA, Point pointB, RelativeLayout itemLayout)
	{
		// Adds the drag delta (pointA - pointB) to the margins, then clamps so no gap opens inside
		// the container: the left and top margins stay at or below 0, and the right and bottom
		// edges stay at or beyond the base size.
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)itemLayout.getLayoutParams();			
		flp.leftMargin = pointA.x - pointB.x + flp.leftMargin;
		flp.topMargin = pointA.y - pointB.y + flp.topMargin;
		int rightSideOffset = flp.leftMargin + flp.width;
		int bottomSideOffset = flp.topMargin + flp.height;
					
		if(flp.leftMargin > 0)
		{
			flp.leftMargin = 0;
		}
		if(flp.topMargin > 0)
		{
			flp.topMargin = 0;
		}
		// Example: base 1000, width 2000, left margin -1200. The right edge is 800 < 1000, so the
		// margin moves by +200 to -1000.
		if(rightSideOffset < VIDEO_WIDTH)
		{
			flp.leftMargin  += (VIDEO_WIDTH - rightSideOffset);
		}
		if(bottomSideOffset < VIDEO_HEIGHT)
		{
			flp.topMargin  += (VIDEO_HEIGHT - bottomSideOffset);
		}					
		itemLayout.setLayoutParams(flp);
	}

	/**
	 * Some initialization of view.*/
	private void InitInterface(boolean backFlag)
	{
		
		// Native view setup happens before the layout becomes the content.
		JniFun.setPBNoView();
		JniFun.setView();
		
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		/**The video opertation's initial status.*/
		PlaybackWindow.SetBtnStatus((g_data.streamMode != g_data.O_TO_MAINCONTROL_B), m_ChgStreamButton, R.drawable.hd, R.drawable.sd);
		// Button images follow the current flags, so coming back restores the PTZ and enlarge
		// state visually.
		PlaybackWindow.SetBtnStatus(g_data.highSpeedBallMode, m_ctlButton, R.drawable.ctl_no, R.drawable.ctl);
		PlaybackWindow.SetBtnStatus(!g_data.fourXEEFlag, m_EEButton, R.drawable.ee, R.drawable.ee_d);
		
		((Activity)m_Context).setContentView(m_FourViewLayout);
		// actualCamNum is refreshed from native code for the current server and device each time
		// the screen is built.
		g_data.actualCamNum = JniFun.getCamNum(g_data.servId, g_data.devId, g_data.actualCamIndex);
		data.currentLayout = m_FourViewLayout;
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(m_RealMetrics);	
		// Screen metrics are read after setContentView so they match the window that is now
		// showing.
		m_StatusHeight = getStatusHeight(m_Context);
		m_DlgHeightBounds = m_RealMetrics.heightPixels;
		
		BUTTON_WIDTH = m_RealMetrics.widthPixels/4;
		int ScreenWidth = m_RealMetrics.widthPixels;
		int ScreenHeight = m_RealMetrics.heightPixels;
		
		
		// Example at 1080x1920, density 3, status bar 72: the other height is 170*3+0.5 = 510, the
		// blank is (1920-1080-510-72)/2 = 129, and m_OffTop is 150+129 = 279.
		int OthHeight = (int)((TITLE_HEIGHT * 3 + 20) * m_Context.getResources().getDisplayMetrics().density + 0.5f);
		m_blankHeight = (ScreenHeight - ScreenWidth - OthHeight - m_StatusHeight)/2;
		m_OffTop = (int)(TITLE_HEIGHT * m_Context.getResources().getDisplayMetrics().density + 0.5f) + m_blankHeight;
		PlaybackWindow.SetViewSize(m_FullWindowLayout[1], ViewGroup.LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[2], ViewGroup.LayoutParams.MATCH_PARENT, m_blankHeight);
		// The bottom bar is six button widths wide and each button is a quarter of the screen, so
		// four are visible and the rest scroll in m_ButtonScroll.
		PlaybackWindow.SetViewSize(m_FullWindowLayout[4], ScreenWidth/4 * 6, ViewGroup.LayoutParams.MATCH_PARENT);
		// The grid container is square: its height is the screen width.
		PlaybackWindow.SetViewSize(m_FullWindowLayout[6], ViewGroup.LayoutParams.MATCH_PARENT, ScreenWidth);
		
		PlaybackWindow.SetViewSize(m_ShootPic, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_VoiceButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_ctlButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_ChgStreamButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_EEButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		PlaybackWindow.SetViewSize(m_SpeakButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		/**Remove record button.*/
		m_RecButton.setVisibility(View.GONE);
		// Record stays hidden in both button sets. ResumeWindow later also gives it zero width.
		mRecBtn.setVisibility(View.GONE);
		if(g_data.highSpeedBallMode)
			{m_PTZ.setVisibility(View.VISIBLE);}
		else
			{m_PTZ.setVisibility(View.GONE);}
		// Slots default to an empty name, which ItemHasVideo treats as no video, and the id
		// "-1.-1". Collected cameras get "dvr  -  osd" and "devId.osdNo", and GetDevIdOsdNo splits
		// that second label.
		ArrayList<String> OsdsName = new ArrayList<String>();
		ArrayList<String> DevIdOsdId = new ArrayList<String>();
		for(int i=0; i<data.MAX_SCREEN; i++)
		{
			OsdsName.add("");
			DevIdOsdId.add("-1.-1");
		}
		for(int i=0; i<g_data.OsdCollect.length; i++)
		{
			if(i < g_data.OsdCollect.length)
			{
				String OsdText = JniFun.getCamOsdText(g_data.servId, g_data.OsdCollect.devIds[i], g_data.OsdCollect.osdNO[i]);
				// An empty camera name falls back to the osd string plus the 1-based channel
				// number.
				if(OsdText.length() == 0)
				{
					OsdText = new StringBuilder().append(m_Context.getResources().getString(R.string.osd)).append(g_data.OsdCollect.osdNO[i]+1).toString();
				}
				
				String DvrNameStr = JniFun.getDvrOsdText(g_data.servId, g_data.OsdCollect.devIds[i]);
				if(DvrNameStr.length() == 0)
				{
					// An empty device name falls back to STAN_PRE_NAME plus the 1-based device
					// number.
					DvrNameStr = new StringBuilder().append(data.STAN_PRE_NAME).append(g_data.OsdCollect.devIds[i] + 1).toString();
				}
				
				OsdText = new StringBuilder().append(DvrNameStr).append("  -  ").append(OsdText).toString();
				OsdsName.set(i, OsdText);	
				DevIdOsdId.set(i, new StringBuilder().append(g_data.OsdCollect.devIds[i]).append(".").append(g_data.OsdCollect.osdNO[i]).toString());			
			}
		}
		// Each inflated item's m_scrId equals its slot index, so GetScreenId and ShowCurVideo can
		// map a grid position to a native screen.
		for(int i=0; i<data.MAX_SCREEN; i++)
		{
			RelativeLayout itemLayout = (RelativeLayout)(LayoutInflater.from(m_Context).inflate(R.layout.video, null));
			YuvSurfaceView video = (YuvSurfaceView)itemLayout.findViewById(R.id.video_view);
			video.m_scrId = i;
			TextView OsdTxt = (TextView)itemLayout.findViewById(R.id.channel_txt);
			TextView devOsdIdTxt = (TextView)itemLayout.findViewById(R.id.devid_osdid);
			OsdTxt.setText(OsdsName.get(i));
			devOsdIdTxt.setText(DevIdOsdId.get(i));
			m_AllVideoList.add(itemLayout);
		}
		
		/**Create the adapter only on the first show.*/
		if(!backFlag)m_GridAdapter = new GridAdapter(m_Context, m_AllPreViewVideo, m_AllVideoList);
		// The adapter is created only when backFlag is false. On return the existing adapter is
		// rebound with its state.
		m_AllPreViewVideo.setAdapter(m_GridAdapter);
		m_AllPreViewVideo.SetOffTop(m_OffTop);
		if(!backFlag)
		{
			// Picks the smallest grid that holds every camera: 1-4 cameras use 2 columns, 5-9 use
			// 3, 10-16 use 4. The matching buttons get the pressed image.
			if(g_data.OsdCollect.length <= 4)
			{
				m_LastNumCol = 2;
				m_4Cut.setImageResource(R.drawable.c4_d);
				m4CutBtn.setImageResource(R.drawable.c4_d);
			}
			else if(g_data.OsdCollect.length > 4 && g_data.OsdCollect.length <= 9)
			{
				m_LastNumCol = 3;
				m_9Cut.setImageResource(R.drawable.c9_d);
				m9CutBtn.setImageResource(R.drawable.c9_d);
			}
			else if(g_data.OsdCollect.length <= 16)
			{
				m_LastNumCol = 4;
				m_16Cut.setImageResource(R.drawable.c16_d);
				m16CutBtn.setImageResource(R.drawable.c16_d);
			}
			/**
			 * video setting.*/
			g_data.pageMsgIndex.allPages = 1;
			// Each branch makes the mode at least the camera count, so one page holds them all and
			// the first cell is selected.
			g_data.pageMsgIndex.currentMode = m_LastNumCol * m_LastNumCol;
			g_data.pageMsgIndex.currentPageIndex = 0;
			g_data.pageMsgIndex.currentSelIndex = 1;
			g_data.pageMsgIndex.lastVideoIndex = g_data.OsdCollect.length;
			/**Default background red.*/
			m_AllPreViewVideo.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs 100 ms later so the grid has created its children before the first cell
					// turns red.
					m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter, g_data.pageMsgIndex.currentSelIndex -1);
				}
			}, 100);	
			
			/**Start the videos.*/
			JniFun.startCam(g_data.servId, g_data.OsdCollect.devIds, g_data.OsdCollect.osdNO);
			// All collected channels start together. Columns and cell count are then set to the
			// chosen mode.
			m_AllPreViewVideo.setNumColumns(m_LastNumCol);
			m_GridAdapter.Set4916(m_LastNumCol*m_LastNumCol);
			
			/**Initialize the nodes.*/
			SetNodeSel(g_data.pageMsgIndex);
		}
		m_Flipper.setFocusable(true);
		// The overlay panels start visible only when PlaybackWindow.IfVOrientation returns false.
		if(!PlaybackWindow.IfVOrientation(m_Context))
		{
			m_PageIndexLayout.setVisibility(View.VISIBLE);
			m_ModeLayout.setVisibility(View.VISIBLE);
			m_BtnLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_PageIndexLayout.setVisibility(View.GONE);
			m_ModeLayout.setVisibility(View.GONE);
			m_BtnLayout.setVisibility(View.GONE);
		}
		
		/**Detect whether stream has been start.*/
		StartDetectStream();
	}
	/**
	 * Replaced as a whole by the poll thread and read on the main thread by the handler and
	 * TakePhotoListener.
	 */
	private int[] m_CurrentStreamArray;
	Handler m_StreamHandler;
	private void StartDetectStream()
	{
		// Created on the calling thread, so background changes run there, not on the poll thread.
		m_StreamHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0x112)
				{
					for(int i=0; i<data.MAX_SCREEN; i++)
					{
						try
						{
							YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(i).findViewById(R.id.video_view);
							// A slot whose status is not 128 gets a black background and an
							// adapter refresh. Status 128 gets a transparent background. An
							// exception for one slot is dropped so the loop goes on to the rest.
							if(m_CurrentStreamArray[video.m_scrId] != 128)
							{
								video.setBackgroundColor(Color.BLACK);
								m_GridAdapter.notifyDataSetChanged();
							}
							else
							{
								video.setBackgroundColor(Color.TRANSPARENT);								
								System.gc();
							}
						}
						catch(Exception e)
						{
							
						}
					}	
				}				
			}
		};	
		// Polls while the grid is shown or the app is in the background. The status is read before
		// the 10 s sleep, so each message carries data about 10 s old. Every call starts a new
		// thread.
		new Thread()
		{
			public void run()
			{
				while(m_AllPreViewVideo.isShown() || g_data.appInBack)
				{
					m_CurrentStreamArray = JniFun.checkAcitive();
					try
					{
						Thread.sleep(10000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Message m = new Message();
					m.what = 0x112;
					m_StreamHandler.sendMessage(m);
				}
				
			}
		}.start();
	}
	/**Get status height, every controller should use this method to get the current status height,
	 *  because the status bar maybe exist you can not see.
	 * @param context What you want to get status height.
	 */
	public static int getStatusHeight(Context context)
	{
		// The visible frame's top is the status bar height. It reads 0 when the bar is hidden or
		// the window is not laid out yet.
		int statusHeight = 0;
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// On 0 it falls back to the platform's internal status_bar_height dimension through
		// reflection. If that fails, 0 is returned.
		statusHeight = frame.top;
		if (0 == statusHeight)
		{
			Class<?> dimenClass;
			try
			{
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusHeight = context.getResources().getDimensionPixelSize(resId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return statusHeight;
	}
	 /**Distinguish whether is single click or double click.*/
	public void DistinctClick()
	{
		// Shifts the timestamps so the gap between this lift and the previous one can be tested
		// later.
		m_LastTouchTime = m_CurrentTouchTime;
		m_CurrentTouchTime = System.currentTimeMillis();
		/**Distinguish the click.*/
		final Handler runHand = new Handler()
		{
			// Runs 400 ms after the lift, on the creating thread, and reads the shared timestamps
			// as they are at that moment, not as they were at this tap.
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == MSG_FLAG)
				{
					// A double click needs both lifts within the limit and both downs on the same
					// cell.
					if(m_CurrentTouchTime - m_LastTouchTime < DOUBLE_TOUCH_TIME_LIMIT && m_PreVideoNo == m_VideoNo)
					{
						/**Double click.*/
						if(!g_data.fourXEEFlag && ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
						{						
							// The first handler of a pair only arms the toggle, and the second
							// performs the action.
							if(m_TouchCount == 0)
								m_TouchCount = 1;
							else if(m_TouchCount == 1 && !g_data.highSpeedBallMode)
							{
								m_TouchCount = 0;
								/**If the ball or e-enlarge is on, do not allow to change*/
								if(!g_data.highSpeedBallMode && !g_data.fourXEEFlag)
								{
									/**If the all video is not shown, click to come*/
									if(!g_data.fullFlag)
									{							
										// Entering single view through a double tap sets fullFlag,
										// which later keeps PTZ or enlarge exits in single view.
										// No mode button is highlighted in single view.
										g_data.fullFlag = true;
										DisappearOtherVideo();
										m_4Cut.setImageResource(R.drawable.c4);
										m4CutBtn.setImageResource(R.drawable.c4);
										m_9Cut.setImageResource(R.drawable.c9);
										m9CutBtn.setImageResource(R.drawable.c9);
										m_16Cut.setImageResource(R.drawable.c16);
										m16CutBtn.setImageResource(R.drawable.c16);
									}
									else if(g_data.fullFlag)//return to original mode
									{
										// Returning to the last multi-cell mode re-highlights that
										// mode's buttons.
										g_data.fullFlag = false;
										ShowAllVideos(m_LastNumCol);
										if(m_LastNumCol == 2)
										{
											m_4Cut.setImageResource(R.drawable.c4_d);
											m4CutBtn.setImageResource(R.drawable.c4_d);
										}
										else if(m_LastNumCol == 3)
										{
											m_9Cut.setImageResource(R.drawable.c9_d);
											m9CutBtn.setImageResource(R.drawable.c9_d);
										}
										else if(m_LastNumCol == 4)
										{
											m_16Cut.setImageResource(R.drawable.c16_d);
											m16CutBtn.setImageResource(R.drawable.c16_d);
										}
									}
								}
							}
							else if(m_TouchCount == 1 && g_data.highSpeedBallMode)
							{
								// In PTZ mode the double tap sends a zone operation for the
								// selected camera's device and channel.
								Log.d("--->", "ondouuuuuuuu2222");
								m_TouchCount = 0;
								String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
								JniFun.zoneOperation(g_data.servId, Integer.parseInt(devIdOsdNo[0]), Integer.parseInt(devIdOsdNo[1]));
							}
						}
					}
					else
					{
						/**
						 * Single click, Do not allow show menu when you are touch to go back the last page*/
						if(PlaybackWindow.CalculateDistance(m_EndPoint, m_StartPoint) < MAX_DISTANCE)
						{														 
							// A lone tap toggles the overlay, but only if the finger moved less
							// than MAX_DISTANCE, so a swipe is not read as a tap.
							ShowOperDialog();		
						}
					}
				}
			}			
		};
		// Waits out the double-click window, then posts a single message. The loop body runs once.
		new Thread()
		{
			public void run()
			{
				for(int i=0; i<1; i++)
				{
					try
					{
						Thread.sleep(DOUBLE_TOUCH_TIME_LIMIT);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = MSG_FLAG;
					runHand.sendMessage(message);
				}
			}
		}.start();
	}
	/**
	 * Every gesture state shared between down, move and up lives in the fields above, because each
	 * event arrives as a separate call.
	 */
	private View.OnTouchListener m_GridVideListener = 
			new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_MASK strips the pointer index, so second-finger down and up events reach
			// their own cases.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					m_DownTime = System.currentTimeMillis();
					// View coordinates are used for cell lookup and swipe distance. Raw screen
					// coordinates are used for panning.
					m_StartPoint = PlaybackWindow.getPoint((int)event.getX(), (int)event.getY());
					m_DragPoint = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
					m_StartDragPoint = m_DragPoint;
					
					/*The current page number.*/	
					m_PreVideoNo = m_VideoNo;
					m_VideoNo = m_AllPreViewVideo.pointToPosition(m_StartPoint.x, m_StartPoint.y);	
					m_2PointFlag = false;
					
					m_sendFlag = false;
					
					// On moving to another cell, VoiceSpeakFunc moves audio to the current
					// selection and turns talk off. It gets the device id of the selection as it
					// stands at this down.
					if(m_VideoNo != m_PreVideoNo)
					{
						String[] DevOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
						VoiceSpeakFunc(Integer.parseInt(DevOsdNo[0]));
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// The second finger's start point is only recorded in PTZ or enlarge mode,
					// since EnlargeOrDecrease divides by the distance to it.
					if(!g_data.highSpeedBallMode && !g_data.fourXEEFlag) break;
					// Pointer index 1 is the second finger.
					m_startPointC = PlaybackWindow.getPoint((int)event.getX(1), (int)event.getY(1));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// getX() without an index reads pointer 0.
					m_endPointC = PlaybackWindow.getPoint((int)event.getX(), (int)event.getY());
					break;
				case MotionEvent.ACTION_UP :
					m_UpTime = System.currentTimeMillis();
					m_EndPoint = PlaybackWindow.getPoint((int)event.getX(), (int)event.getY());
					if(g_data.highSpeedBallMode)
					{
						if((Math.abs(m_EndPoint.x - m_StartPoint.x) > ENLARGE_DISTANCE
							|| Math.abs(m_EndPoint.y - m_StartPoint.y) > ENLARGE_DISTANCE) && !m_2PointFlag)
						{
							// A one-finger drag past ENLARGE_DISTANCE in PTZ mode sends a 3D
							// position command with the container size and the start and end
							// points, but only if the camera supports 3D and nothing was sent.
							// Otherwise it stops a scroll that was started during the move.
							String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
							if(JniFun.isPtz3D() && !m_sendFlag)
							{
								// The grid container's width and height are sent along with the
								// start and end points.
								JniFun.PTZ3DPosOperation(g_data.servId,Integer.parseInt(devIdOsdNo[0]),Integer.parseInt(devIdOsdNo[1]),
										m_FullWindowLayout[6].getWidth(), m_FullWindowLayout[6].getHeight(),
										m_StartPoint.x, m_StartPoint.y, m_EndPoint.x, m_EndPoint.y);
							}
							else if(m_sendFlag)
							{
								JniFun.stopPtzscroll(g_data.servId,Integer.parseInt(devIdOsdNo[0]),Integer.parseInt(devIdOsdNo[1]),
										m_StartPoint.x, m_StartPoint.y, m_No3DMoveEndPoint.x, m_No3DMoveEndPoint.y);
								m_sendFlag = false;
							}	
						}
						else if(m_2PointFlag && m_sendFlag)
						{
							// A two-finger gesture that sent a zoom ends the zoom here.
							Stop();
							m_sendFlag = false;
						}
					}
					else// not high speed ball, can switch videos unless E-E is on.
					{
						// Outside PTZ mode a fast horizontal swipe changes page, except in enlarge
						// mode, where single-finger moves pan instead.
						if(!g_data.fourXEEFlag)
						{
							SwitchMultiView(m_DownTime, m_UpTime);
						}
					}				
					/*Distinguish whether is double click.*/
					DistinctClick();
					
					// Lift clears partial step counts so the next gesture starts from zero.
					m_enlargeMoveCount = 0;
					m_decreaseMoveCount = 0;
					break;
				case MotionEvent.ACTION_MOVE :
					// Pointer 0's position. At the end of the move case it becomes the reference
					// for the next event.
					Point tmpAPoint = PlaybackWindow.getPoint((int)event.getX(0), (int)event.getY(0));
					if(event.getPointerCount() == 2)
					{
						Point tmpBpoint = PlaybackWindow.getPoint((int)event.getX(1), (int)event.getY(1));
						m_2PointFlag = true;
						float pointDistance = PlaybackWindow.CalculateDistance(tmpBpoint, tmpAPoint) - PlaybackWindow.CalculateDistance(m_movePointC, m_movePoint);
						
						// Compares the finger spread with the spread at the previous two-finger
						// event. Growing spread zooms in, shrinking zooms out. With MAX 4.5 px and
						// spread growing 5 px per event, the third event acts. In PTZ mode
						// ZoomFunc sets m_sendFlag, so there is only one command until lift.
						if(pointDistance > MAX_DISTANCE)
						{
							m_enlargeMoveCount++;
							if(m_enlargeMoveCount >= 3)//enlargethresold
							{
								if(g_data.highSpeedBallMode && !m_sendFlag)
								{
									ZoomFunc(false);
								}
								else if(g_data.fourXEEFlag)
								{
									EnlargeOrDecrease(tmpBpoint, tmpAPoint);
								}
							}
						}
						else if(pointDistance < -MAX_DISTANCE)
						{
							m_decreaseMoveCount++;
							if(m_decreaseMoveCount >= 3)
							{
								if(g_data.highSpeedBallMode && !m_sendFlag)
								{
									ZoomFunc(true);
								}
								else if(g_data.fourXEEFlag)
								{
									EnlargeOrDecrease(tmpBpoint, tmpAPoint);
								}
							}
						}
						m_movePointC = tmpBpoint;
					}
					
					else if(event.getPointerCount() == 1)
					{
						// Enlarge mode pans the single item by the raw-position delta since the
						// last move.
						if(g_data.fourXEEFlag)
						{
							Point tPoint = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
							RelativeLayout itemLayout = (RelativeLayout)m_AllPreViewVideo.getChildAt(0).findViewById(R.id.video_item);
							MoveVideo(tPoint, m_DragPoint, itemLayout);
							m_DragPoint = tPoint;
						}
						else if(g_data.highSpeedBallMode)
						{
							float pointDistance = PlaybackWindow.CalculateDistance(m_movePoint, tmpAPoint);
							if(Math.abs(pointDistance) > MAX_DISTANCE)
							{
								m_enlargeMoveCount++;
								if(m_enlargeMoveCount >= 3)
								{
									// A non-3D PTZ camera starts a continuous scroll once, after
									// three qualifying steps, from the down point toward the last
									// move point. The lift stops it.
									if(!JniFun.isPtz3D() && !m_sendFlag)
									{
										m_sendFlag = true;
										m_No3DMoveEndPoint = m_movePoint;
										String devIdOsdNo[] = GetDevIdOsdNo(g_data.pageMsgIndex);
										JniFun.startPtzscroll(g_data.servId,Integer.parseInt(devIdOsdNo[0]),Integer.parseInt(devIdOsdNo[1]),
												m_StartPoint.x, m_StartPoint.y, m_No3DMoveEndPoint.x, m_No3DMoveEndPoint.y);
									}
								}
							}
						}
					}
					m_movePoint = tmpAPoint;								
					break;
				default:
					break;
			}		
			// When the grid is in drag mode the event also goes to its own touch handling.
			// Otherwise it is consumed here.
			if(m_AllPreViewVideo.mDragMode)
				return m_AllPreViewVideo.onTouchEvent(event);
			else
				return true;			
		}		
	};
	

	/**
	 * Posted with data.KEEP_TIME delay after an overlay is shown or used, and cancelled whenever
	 * an overlay button is pressed, so the panels stay while in use.
	 */
	private Runnable TimeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			m_PageIndexLayout.setVisibility(View.GONE);
			m_ModeLayout.setVisibility(View.GONE);
			m_BtnLayout.setVisibility(View.GONE);
	} };
	/**
	 * Down shows the pressed image. Up opens the menu dialog anchored to the title layout.
	 */
	private View.OnTouchListener MenuBtnListener = new View.OnTouchListener()
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					m_MenuButton.setImageResource(R.drawable.menu_d);
					break;
				case MotionEvent.ACTION_UP :
					TextView background = (TextView)m_FourViewLayout.findViewById(R.id.textView1);
					Menu menuDialog = new Menu(m_Context);
					menuDialog.Show(m_FullWindowLayout[3], m_MenuButton, background, g_data.PREVIEW_PAGE);
					break;
				default:
					break;
			}
			return true;
		}	
	};
	
	/**
	 * Up leaves the preview: it plays the exit animation, detaches native video, then opens the
	 * channel chooser for a DVR login or the NVR list for a stream login.
	 */
	private View.OnTouchListener SwitchOsdListener = new View.OnTouchListener()
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					m_SwitchButton.setImageResource(R.drawable.channel_d);
					break;
				case MotionEvent.ACTION_UP :
					m_SwitchButton.setImageResource(R.drawable.channel);
					AnimationShow.ShowBeforeAnimation(m_Context, m_FourViewLayout);
					JniFun.setNoView();
					if(g_data.DEV_DVR == g_data.loginInfo)
					{
						ChooiceWindow channelWnd = new ChooiceWindow(m_Context);
						channelWnd.Show(g_data.servId);
					}
					else if(g_data.DEV_STREAM == g_data.loginInfo)
					{
						NvrList nvrList = new NvrList(m_Context);
						nvrList.Show();
					}
					break;
				default:
					break;
			}
			return true;
		}
	};
	
	/**This function shows only the selected video in a single view.
	 */
	public void DisappearOtherVideo()
	{
		// Cancels the grid's pending long-click action before the grid is rebuilt with one column.
		m_AllPreViewVideo.mHandler.removeCallbacks(m_AllPreViewVideo.mLongClickRunnable);
		SetPageMsg(1);
		ShowTxt(true);
		// Native code zooms onto the selected slot. This does not set fullFlag, so callers other
		// than a double tap can undo it on exit.
		JniFun.zoomScreen(GetScreenId());
	}
	
	/**
	 * Maps mode 16, 9 and 4 to 4, 3 and 2 columns. Any other mode, such as single view's 1, gives
	 * 1.
	 */
	public int getNumCol()
	{
		int ret = 1;
		if(g_data.pageMsgIndex.currentMode == 16)
			ret = 4;
		else if(g_data.pageMsgIndex.currentMode == 9)
			ret = 3;
		else if(g_data.pageMsgIndex.currentMode == 4)
			ret = 2;
		
		return ret;
	}
	
	/**
	 * Only the overlay button restarts the hide timer. Both buttons then toggle audio the same
	 * way.
	 */
	private View.OnClickListener AudiobtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mAudioBtn == v)
			{
				m_Handler.removeCallbacks(TimeRunnable);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
			VoiceCtlFunc();
		}
	};
	private View.OnClickListener SpeakBtnListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			if(v == mSpeakBtn)
			{
				m_Handler.removeCallbacks(TimeRunnable);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
			SpeakCtlFunc();
		}
	};
	
	/**
	 * Toggles PTZ mode, but only outside enlarge mode and when the selected cell has video.
	 */
	private View.OnClickListener PTZBtnListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			if(mPTZBtn == v)
			{
				m_Handler.removeCallbacks(TimeRunnable);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
			String[] devIdOsdNo;
			if((false == g_data.fourXEEFlag) && ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
			{
				if(!g_data.highSpeedBallMode)//change to ptz menu
				{
					devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
					// PTZ info is queried with the channel number only. If it fails, a short toast
					// is shown and the mode stays off.
					if(JniFun.getPTZInfo(g_data.servId, Integer.parseInt(devIdOsdNo[1])))
					{
						// Hides whichever mode-button set is on screen. The grid enters single
						// view unless the user is already in it by double tap.
						if(!mPTZBtn.isShown())SetBtnShow(false);
						else m_ModeLayout.setVisibility(View.GONE);
						if(!g_data.fullFlag)DisappearOtherVideo();
						g_data.highSpeedBallMode = true;
						m_ctlButton.setImageResource(R.drawable.ctl);
						mPTZBtn.setImageResource(R.drawable.ctl);
						m_PTZ.setVisibility(View.VISIBLE);
					}
					else
					{
						Toast.makeText(m_Context, "获取PTZ信息失败", Toast.LENGTH_SHORT).show();
					}
					
				}
				else if(g_data.highSpeedBallMode)//change to normal video mode
				{
					// On exit the mode buttons come back, and the grid is restored only if PTZ
					// itself forced single view, meaning fullFlag is false.
					if(!mPTZBtn.isShown())SetBtnShow(true);
					else {Log.d("--->", "ondouuuuuuuu1111111"); m_ModeLayout.setVisibility(View.VISIBLE);}// show.
					if(!g_data.fullFlag)
					{
						Log.d("--->", "ondouuuuuuuu2222");
						ShowAllVideos(m_LastNumCol);
					}
					g_data.highSpeedBallMode = false;
					m_ctlButton.setImageResource(R.drawable.ctl_no);
					mPTZBtn.setImageResource(R.drawable.ctl_no);
					m_PTZ.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Toggles enlarge mode, which is ignored while PTZ is on and needs the selected cell to have
	 * video.
	 */
	public View.OnClickListener ElEnlargeBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(m_EEButton == v)
			{
				m_Handler.removeCallbacks(TimeRunnable);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
			if(!g_data.highSpeedBallMode)//change to ee menu
			{
				// The base size is the grid container, and every toggle resets the item to that
				// size with zero margins.
				InitFrameLayout(m_FullWindowLayout[6].getWidth(), m_FullWindowLayout[6].getHeight());
				if(ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
				{
					RelativeLayout itemLayout = (RelativeLayout)m_AllPreViewVideo.getChildAt(0).findViewById(R.id.video_item);
					SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0, itemLayout);
					// Entering forces single view unless a double tap already made it, and hides
					// the mode buttons. Exiting restores them and returns to the grid only when
					// fullFlag is false.
					if(!g_data.fourXEEFlag)
					{
						m_EEButton.setImageResource(R.drawable.ee);
						mEnlargeBtn.setImageResource(R.drawable.ee);
						if(!g_data.fullFlag)
						{
							DisappearOtherVideo();
							m_GridAdapter.mGetWHFromCur = false;
						}
						g_data.fourXEEFlag = true;
						if(!mEnlargeBtn.isShown())SetBtnShow(false);
						else m_ModeLayout.setVisibility(View.GONE);
					}
					else//change to normal video menu
					{
						m_GridAdapter.mGetWHFromCur = false;
						if(!mEnlargeBtn.isShown())SetBtnShow(true);
						else m_ModeLayout.setVisibility(View.VISIBLE);
						
						m_EEButton.setImageResource(R.drawable.ee_d);
						mEnlargeBtn.setImageResource(R.drawable.ee_d);
						if(!g_data.fullFlag) ShowAllVideos(m_LastNumCol);
						g_data.fourXEEFlag = false;
					}
				}
			}
		}
	};
	/**
	 * Overlay copies cancel the hide timer on down and restart it on up. The main-bar copies do
	 * not touch it.
	 */
	private View.OnTouchListener ModeBtnListener = new View.OnTouchListener()
	{
		@SuppressWarnings("static-access")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					if(v == m4CutBtn || v == m9CutBtn || v == m16CutBtn)
					{
						m_Handler.removeCallbacks(TimeRunnable);
					}
					break;
				case MotionEvent.ACTION_UP :
					if(v == m4CutBtn || v == m9CutBtn || v == m16CutBtn)
					{
						m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
					}
					// Leave single video mode first.
					if(1 == m_AllPreViewVideo.getNumColumns())
					{
						// Leaving single view first restores the dots, clears fullFlag, resets
						// native zoom and goes back to the sub stream. The column count is still
						// 1, so the new mode's != check below always passes.
						ShowTxt(false);
						g_data.fullFlag = false;
						JniFun.zoomScreen(0);
						m_ChgStreamButton.setImageResource(R.drawable.sd);
						mStreamBtn.setImageResource(R.drawable.sd);
						g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
					}
					// A mode is rebuilt only when it differs from the current column count. The
					// pressed image then moves to the chosen button pair.
					if(v == m_4Cut || v == m4CutBtn)
					{
						if(m_AllPreViewVideo.getNumColumns() != 2)
						{
							SetPageMsg(2);
							m_LastNumCol = 2;
							m_4Cut.setImageResource(R.drawable.c4_d);
							m4CutBtn.setImageResource(R.drawable.c4_d);
							m_9Cut.setImageResource(R.drawable.c9);
							m9CutBtn.setImageResource(R.drawable.c9);
							m_16Cut.setImageResource(R.drawable.c16);
							m16CutBtn.setImageResource(R.drawable.c16);
						}
					}
					else if(v == m_9Cut || v == m9CutBtn)
					{
						if(m_AllPreViewVideo.getNumColumns() != 3)
						{
							SetPageMsg(3);						
							m_LastNumCol = 3;
							m_4Cut.setImageResource(R.drawable.c4);
							m4CutBtn.setImageResource(R.drawable.c4);
							m_9Cut.setImageResource(R.drawable.c9_d);
							m9CutBtn.setImageResource(R.drawable.c9_d);
							m_16Cut.setImageResource(R.drawable.c16);
							m16CutBtn.setImageResource(R.drawable.c16);
						}								
					}
					else if((v == m_16Cut || v == m16CutBtn) && m_AllPreViewVideo.getNumColumns() != 4)
					{
						SetPageMsg(4);					
						m_LastNumCol = 4;
						m_4Cut.setImageResource(R.drawable.c4);
						m4CutBtn.setImageResource(R.drawable.c4);
						m_9Cut.setImageResource(R.drawable.c9);
						m9CutBtn.setImageResource(R.drawable.c9);
						m_16Cut.setImageResource(R.drawable.c16_d);
						m16CutBtn.setImageResource(R.drawable.c16_d);
					}						
					break;
				default :
					break;
			}
			return true;
		}
	};	
	
	/**
	 * Cancels the hide timer on down and returns false, so the button's click listener still runs
	 * and restarts it.
	 */
	private View.OnTouchListener RemoveListener = new View.OnTouchListener()
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					m_Handler.removeCallbacks(TimeRunnable);
					break;
				case MotionEvent.ACTION_UP :
					break;
				default:
					break;
			}
			return false;
		}
	};
    /**
     * Overlay copies of the main-bar buttons, found in the constructor and kept in matching images
     * by each listener.
     */
    private ImageView mAudioBtn;
    private ImageView mSpeakBtn;
    private ImageView mPTZBtn;
    private ImageView mStreamBtn;
    private ImageView mEnlargeBtn;
    private ImageView mRecBtn;
	private ImageView mTPBtn;
	private ImageView m4CutBtn;
	private ImageView m9CutBtn;
	private ImageView m16CutBtn;
	private ImageView[] mNodes;
	 
	/**
	 * Up takes a snapshot of the selected cell, if storage is present.
	 */
	public View.OnTouchListener TakePhotoListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					if(mTPBtn == v)
					{
						m_Handler.removeCallbacks(TimeRunnable);
					}
					break;
				case MotionEvent.ACTION_UP :
					if(mTPBtn == v)
					{
						m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
					}
					if(!g_data.isSDExist)
					{
						ShowMsg(m_Context.getResources().getString(R.string.have_no_sd_card));
					}
					else
					{
						// Absolute index of the selected cell, computed the same way as in
						// ItemHasVideo.
						int realID = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentMode * g_data.pageMsgIndex.currentPageIndex - 1;
						
						ProgressBar bar = (ProgressBar)m_GridAdapter.mVideos.get(realID).findViewById(R.id.load_video);
						YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(realID).findViewById(R.id.video_view);
						
						// Requires stream status 128 for that slot, the loading bar hidden, and a
						// non-empty channel label.
						if(m_CurrentStreamArray[video.m_scrId] == 128)
						{
							/**If preview is not start and video is start, then photo.*/
							if(!bar.isShown() && ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
							{								
								// On success it plays the shutter sound, flashes the cell white
								// and shows the pressed button image for 100 ms.
								if(JniFun.OnPhoto(GetScreenId()))
								{
									g_data.audioPhoto.play(1, 1, 1, 0, 0, 1);
									TakePhotoFlash(m_Context,m_GridAdapter.mVideos.get(realID));
									m_ShootPic.setImageResource(R.drawable.shoot_photo_d);
									mTPBtn.setImageResource(R.drawable.shoot_photo_d);
									m_ShootPic.postDelayed(new Runnable()
									{	
										@Override
										public void run()
										{
											m_ShootPic.setImageResource(R.drawable.shoot_photo);
											mTPBtn.setImageResource(R.drawable.shoot_photo);
										}
									}, 100);
								}
							}
						}
					}
					break;
				default :
					break;
			}
			return true;
		}
	};
	
	/**
	 * Toggles main and sub stream for the selected slot. Outside single view (mCount != 1) only
	 * the hide timer is touched.
	 */
	private View.OnClickListener VideoStreamBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == mStreamBtn)
			{
				m_Handler.removeCallbacks(TimeRunnable);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
			int screenID = GetScreenId();
			/**Stream can only be switched in single view.*/
			if(m_GridAdapter.mCount == 1)
			{
				if(g_data.streamMode == g_data.O_TO_MAINCONTROL_S)
				{
					m_ChgStreamButton.setImageResource(R.drawable.hd);
					mStreamBtn.setImageResource(R.drawable.hd);
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_B, screenID);
					g_data.streamMode = g_data.O_TO_MAINCONTROL_B;
				}
				else
				{
					m_ChgStreamButton.setImageResource(R.drawable.sd);
					mStreamBtn.setImageResource(R.drawable.sd);
					g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
					JniFun.switchStream(g_data.O_TO_MAINCONTROL_S, screenID);
				}
			}
		}
	};
	
	/**
	 * Slot id of the selected cell, from the same index formula as ItemHasVideo.
	 */
	private int GetScreenId()
	{
		int realID = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentMode * g_data.pageMsgIndex.currentPageIndex - 1;
		YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(realID).findViewById(R.id.video_view);
		return video.m_scrId;
	}
	
	public void Stop()
	{
		m_decreaseMoveCount = 0;
		m_enlargeMoveCount = 0;
		// Only acts when an end point was recorded in both coordinates. It then clears every
		// gesture point, stops the zoom and allows the next command.
		if((m_EndPoint.x != 0 && m_EndPoint.y != 0) || (m_endPointC.x != 0 && m_endPointC.y != 0))
		{
			m_StartPoint = new Point();
			m_EndPoint = new Point();
			m_startPointC = new Point();
			m_endPointC = new Point();
			String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
			JniFun.stopZoomOperation(g_data.servId,Integer.parseInt(devIdOsdNo[0]),Integer.parseInt(devIdOsdNo[1]));
			m_sendFlag = false;
		}
	}
	
	
	/**Show all videos.*/
	public void ShowAllVideos(int oriNumCol)
	{
		// Returns to a multi-cell grid with the given columns, switches to the sub stream and
		// resets native zoom. Only the main-bar stream image is updated here.
		SetPageMsg(oriNumCol);
		ShowTxt(false);
		m_ChgStreamButton.setImageResource(R.drawable.sd);
		g_data.streamMode = g_data.O_TO_MAINCONTROL_S;
		JniFun.zoomScreen(0);		
	}
	/**
	 * Device id whose audio is playing, or -1.
	 */
	int m_LastAudio;
	
	/*
	 * Hides the title and blank layouts and shows the videos in full screen.
	 */
	public void FullWindowShowVideo()
	{
		// Hides layouts 0-4, sets the fullscreen flag and hides the button bar so the grid takes
		// the whole display.
		for(int i=0; i<5; i++)
		{
			m_FullWindowLayout[i].setVisibility(View.GONE);
		}
		((Activity)m_Context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_ButtonScroll.setVisibility(View.GONE);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The base size becomes the full display, so pinch limits and panning bounds follow the
		// new area. A zero top offset matches the missing title and blank bands.
		InitFrameLayout(dm.widthPixels, dm.heightPixels);
		m_AllPreViewVideo.SetOffTop(0);
		if(g_data.fourXEEFlag)
		{
			RelativeLayout itemLayout = (RelativeLayout)m_AllPreViewVideo.getChildAt(0).findViewById(R.id.video_item);
			SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0, itemLayout);
		}
		m_PageIndexLayout.setVisibility(View.VISIBLE);
		if(false == g_data.fourXEEFlag && !g_data.highSpeedBallMode)m_ModeLayout.setVisibility(View.VISIBLE);
		else m_ModeLayout.setVisibility(View.GONE);
		m_BtnLayout.setVisibility(View.VISIBLE);
		// In full screen the overlays show briefly and hide after a fixed 3 s, independent of
		// TimeRunnable.
		m_PageIndexLayout.postDelayed(new Runnable()
		{		
			@Override
			public void run()
			{
				m_PageIndexLayout.setVisibility(View.GONE);
				m_ModeLayout.setVisibility(View.GONE);
				m_BtnLayout.setVisibility(View.GONE);
			}
		}, 3000);		
	}
	
	/**
	 * Tap toggle for the overlays. It needs IfVOrientation false and the tap on the same cell as
	 * the previous down. Showing them schedules the auto-hide.
	 */
	public void ShowOperDialog()
	{
		if(!PlaybackWindow.IfVOrientation(m_Context) && m_PreVideoNo == m_VideoNo)
		{
			if(m_PageIndexLayout.isShown())
			{
				m_PageIndexLayout.setVisibility(View.GONE);
				m_ModeLayout.setVisibility(View.GONE);
				m_BtnLayout.setVisibility(View.GONE);
				m_Handler.removeCallbacks(TimeRunnable);
			}
			else
			{
				m_PageIndexLayout.setVisibility(View.VISIBLE);
				m_BtnLayout.setVisibility(View.VISIBLE);
				if(false == g_data.fourXEEFlag && !g_data.highSpeedBallMode)m_ModeLayout.setVisibility(View.VISIBLE);
				else m_ModeLayout.setVisibility(View.GONE);
				m_Handler.postDelayed(TimeRunnable, data.KEEP_TIME);
			}
		}
	}
	public void ResumeWindow()
	{
		/**Clear full screen.*/
		WindowManager.LayoutParams layoutParams = ((Activity)m_Context).getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		layoutParams.flags = layoutParams.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((Activity)m_Context).getWindow().setAttributes(layoutParams);
		for(int i=0; i<5; i++)
		{
			m_FullWindowLayout[i].setVisibility(View.VISIBLE);			
		}
		DisplayMetrics realMetrics = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(realMetrics);	
		int ScreenWidth = realMetrics.widthPixels;
		int ScreenHeight = realMetrics.heightPixels;
		int otherHeight = (int)((TITLE_HEIGHT * 3 + 20) * m_Context.getResources().getDisplayMetrics().density + 0.5f);	
		m_StatusHeight = getStatusHeight(m_Context);
		// Uses the same blank-height formula as InitInterface, recomputed for the current size and
		// status bar.
		m_blankHeight = (ScreenHeight - (ScreenWidth + otherHeight + m_StatusHeight))/2;
		/**Top blank and bottom blank.*/
		PlaybackWindow.SetViewSize(m_FullWindowLayout[1], ViewGroup.LayoutParams.MATCH_PARENT, m_blankHeight);
		PlaybackWindow.SetViewSize(m_FullWindowLayout[2], ViewGroup.LayoutParams.MATCH_PARENT, m_blankHeight);
		
		// Re-syncs the five main-bar button images with the shared flags.
		PlaybackWindow.SetBtnStatus((g_data.streamMode != g_data.O_TO_MAINCONTROL_B), m_ChgStreamButton, R.drawable.hd, R.drawable.sd);
		PlaybackWindow.SetBtnStatus(g_data.voiceStatus, m_VoiceButton, R.drawable.no_voice, R.drawable.voice);
		PlaybackWindow.SetBtnStatus(g_data.highSpeedBallMode, m_ctlButton, R.drawable.ctl_no, R.drawable.ctl);
		PlaybackWindow.SetBtnStatus(!g_data.fourXEEFlag, m_EEButton, R.drawable.ee, R.drawable.ee_d);
		PlaybackWindow.SetBtnStatus(g_data.SpeakOn, m_SpeakButton, R.drawable.speak_d, R.drawable.speak);
		
		m_ButtonScroll.setVisibility(View.VISIBLE);
	
		// Sizes are read 500 ms later so the layouts have been measured after leaving full screen.
		m_AllPreViewVideo.postDelayed(new Runnable()	// Avoid get height is 0.
		{
			@Override
			public void run()
			{
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);	
				/**The situation when rotated.*/
				if(m_FullWindowLayout[5].getWidth() <= dm.widthPixels)
				{
					// Only when the content is no wider than the display are button widths reset
					// to a quarter of the display, record given zero width, and the base size
					// taken from the grid's measured size, with any enlarged item reset to it.
					BUTTON_WIDTH = dm.widthPixels / 4;
					
					PlaybackWindow.SetViewSize(m_FullWindowLayout[4], BUTTON_WIDTH*6, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ShootPic, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_VoiceButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ctlButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_ChgStreamButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_EEButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_SpeakButton, BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
					PlaybackWindow.SetViewSize(m_RecButton, 0, ViewGroup.LayoutParams.MATCH_PARENT);
					/**Add these two lines codes to refresh caption.*/
					InitFrameLayout(m_AllPreViewVideo.getWidth(), m_AllPreViewVideo.getHeight());
					if(g_data.fourXEEFlag)
					{
						RelativeLayout itemLayout = (RelativeLayout)m_AllPreViewVideo.getChildAt(0).findViewById(R.id.video_item);
						SetLayoutSizeAndOffset(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 0, itemLayout);
					}
				}
			}
		}, 500);
		
		// Restores the top offset that FullWindowShowVideo set to 0.
		m_AllPreViewVideo.SetOffTop(m_OffTop);
		
		m_PageIndexLayout.setVisibility(View.GONE);
		m_ModeLayout.setVisibility(View.GONE);
		m_BtnLayout.setVisibility(View.GONE);
		
		// Mode buttons return only in plain grid mode. Enlarge and PTZ keep them hidden.
		if(false == g_data.fourXEEFlag && !g_data.highSpeedBallMode) SetBtnShow(true);
		else SetBtnShow(false);
	}
	/**This function can switch one single view.
	 * @param startTime Press screen down time;
	 * @param endTime Press screen up time;*/
	public void SwitchOneView(long startTime, long endTime)
	{
		/**The limit when switch view.*/
		int XMoveLimit = m_RealMetrics.widthPixels/3;
		// A swipe must take under 500 ms and travel more than a third of the width: 360 px on a
		// 1080 px screen. It only flips the views.
		if(endTime - startTime < 500)
		{
			/**Switch to last page.*/
			if(m_EndPoint.x - m_StartPoint.x > XMoveLimit)
			{
				m_Flipper.setOutAnimation(m_RightOut);
				m_Flipper.setInAnimation(m_RightIn);
				m_Flipper.showPrevious();
			}
			/**Switch to next page.*/
			else if(m_EndPoint.x - m_StartPoint.x < -XMoveLimit)				
			{
				m_Flipper.setOutAnimation(m_LeftOut);
				m_Flipper.setInAnimation(m_LeftIn);
				m_Flipper.showNext();
			}
		}
	}
	/**This function is to switch mutil views.
	 * @param startTime Press screen down time;
	 * @param endTime Press screen up time;*/
	public void SwitchMultiView(long startTime, long endTime)
	{
		/**The limit when switch view.*/
		int XMoveLimit = m_RealMetrics.widthPixels/3;
		// Same swipe rule as SwitchOneView, but it also moves pageMsgIndex.
		if(endTime - startTime < 500)
		{
			/**Switch to last page.*/
			if(m_EndPoint.x - m_StartPoint.x > XMoveLimit)
			{							
				// Right swipe goes to the previous page. At page 0 the index is clamped back and
				// nothing is animated or rebound.
				g_data.pageMsgIndex.currentPageIndex--;	
				if(g_data.pageMsgIndex.currentPageIndex < 0)
				{
					g_data.pageMsgIndex.currentPageIndex = 0;
				}
				else
				{					
					m_Flipper.setOutAnimation(m_RightOut);
					m_Flipper.setInAnimation(m_RightIn);
					m_Flipper.showPrevious();
					// Rebinding the adapter redraws the grid for the new page index.
					m_AllPreViewVideo.setAdapter(m_GridAdapter);
					if(m_GridAdapter.mCount != 1)
					{
						SetNodeSel(g_data.pageMsgIndex);
						ShowCurVideo(g_data.pageMsgIndex);
					}
					else
					{
						String str = new StringBuilder().append(g_data.pageMsgIndex.currentPageIndex+1).append("/").append(g_data.pageMsgIndex.allPages).toString();
						m_IndexTxt.setText(str);
						m_PopupTxt.setText(str);
						// In single view mode and cell are both 1, so realID equals the new page
						// index. The native screen is zoomed to it and the current stream mode is
						// applied.
						int realID = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex * g_data.pageMsgIndex.currentMode - 1;
						
						YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(realID).findViewById(R.id.video_view);
						JniFun.zoomScreen(video.m_scrId);
						JniFun.switchStream(g_data.streamMode, video.m_scrId);
					}
					// After any page change the first cell is selected and highlighted.
					g_data.pageMsgIndex.currentSelIndex = 1;
					m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter, g_data.pageMsgIndex.currentSelIndex - 1);
				}								
			}
			/**Switch to next page.*/
			else if(m_EndPoint.x - m_StartPoint.x < -XMoveLimit)				
			{
				// Left swipe goes to the next page, clamped at allPages - 1.
				g_data.pageMsgIndex.currentPageIndex++;
				if(g_data.pageMsgIndex.currentPageIndex >= g_data.pageMsgIndex.allPages)
				{	
					g_data.pageMsgIndex.currentPageIndex = g_data.pageMsgIndex.allPages-1;
				}
				else
				{		
					m_Flipper.setOutAnimation(m_LeftOut);
					m_Flipper.setInAnimation(m_LeftIn);
					m_Flipper.showNext();
					m_AllPreViewVideo.setAdapter(m_GridAdapter);
					if(m_GridAdapter.mCount != 1)
					{
						SetNodeSel(g_data.pageMsgIndex);
						ShowCurVideo(g_data.pageMsgIndex);		
					}
					else
					{
						String str = new StringBuilder().append(g_data.pageMsgIndex.currentPageIndex+1).append("/").append(g_data.pageMsgIndex.allPages).toString();
						m_IndexTxt.setText(str);
						m_PopupTxt.setText(str);
						int realID = g_data.pageMsgIndex.currentSelIndex + g_data.pageMsgIndex.currentPageIndex * g_data.pageMsgIndex.currentMode - 1;
						
						YuvSurfaceView video = (YuvSurfaceView)m_GridAdapter.mVideos.get(realID).findViewById(R.id.video_view);
						JniFun.zoomScreen(video.m_scrId);
						JniFun.switchStream(g_data.streamMode, video.m_scrId);
					}
					g_data.pageMsgIndex.currentSelIndex = 1;
					m_AllPreViewVideo.SetSelPosBackgroundRed(m_GridAdapter, g_data.pageMsgIndex.currentSelIndex - 1);
				}	
					
			}
		}
	}
	private void ShowMsg(String ShowInfo)
	{
		Toast.makeText(m_Context, ShowInfo, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Adds a white child the size of the cell and removes it 100 ms later as a flash.
	 */
	public static void TakePhotoFlash(Context context, RelativeLayout layout)
	{
		final RelativeLayout flashLayout = new RelativeLayout(context);
		flashLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
		flashLayout.setLayoutParams(lp);
		flashLayout.setVisibility(View.VISIBLE);
		layout.addView(flashLayout);
		
		layout.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				layout.removeView(flashLayout);					
			}
		}, 100);
	}

	/**
	 * Turning on needs a video in the selected cell and records its device id. Turning off needs a
	 * recorded id, which it passes to stopAudio.
	 */
	private void VoiceCtlFunc()
	{
		String[] devIDOsdNo;
		if(!g_data.voiceStatus)
		{
			if(ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
			{
				g_data.voiceStatus = true;
				m_VoiceButton.setImageResource(R.drawable.voice);
				mAudioBtn.setImageResource(R.drawable.voice);
				devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
				JniFun.startAudio(g_data.servId, Integer.parseInt(devIDOsdNo[0]),Integer.parseInt(devIDOsdNo[1]));
				m_LastAudio = Integer.parseInt(devIDOsdNo[0]);
			}
		}
		else if(g_data.voiceStatus)
		{
			if(m_LastAudio!=-1)
			{
				g_data.voiceStatus = false;
				JniFun.stopAudio(g_data.servId, m_LastAudio);
				m_LastAudio = -1;
				m_VoiceButton.setImageResource(R.drawable.no_voice);
				mAudioBtn.setImageResource(R.drawable.no_voice);
			}
		}		
	}	
	
	/**
	 * Toggles talk only when the selected cell has video. Starting talk passes the channel number
	 * only.
	 */
	private void SpeakCtlFunc()
	{
		String[] devIDOsdNo;
		if(ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
		{
			if(!g_data.SpeakOn)
			{
				g_data.SpeakOn = true;
				m_SpeakButton.setImageResource(R.drawable.speak);	
				mSpeakBtn.setImageResource(R.drawable.speak);
				devIDOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
				JniFun.startTalk(g_data.servId, Integer.parseInt(devIDOsdNo[1]));
			}
			else
			{
				g_data.SpeakOn = false;	
				JniFun.stopTalk();		
				m_SpeakButton.setImageResource(R.drawable.speak_d);
				mSpeakBtn.setImageResource(R.drawable.speak_d);
			}			
		}		
	}
	
	/**
	 * The dot is escaped because split takes a regular expression. An empty slot's label yields
	 * "-1" and "-1".
	 */
	private String[] GetDevIdOsdNo(data.pageMsgClass pageInfo)
	{
		int realId = pageInfo.currentSelIndex + pageInfo.currentMode * pageInfo.currentPageIndex - 1;
		TextView devIdOsdId = (TextView)m_GridAdapter.mVideos.get(realId).findViewById(R.id.devid_osdid);
		String[] devOsdArr = devIdOsdId.getText().toString().split("\\.");
		return devOsdArr;
	}
	/**
	 * ZoomOut is true when the fingers move together. Counters reset and m_sendFlag blocks repeats
	 * until the lift calls Stop.
	 */
	private void ZoomFunc(boolean ZoomOut)
	{
		String[] devIdOsdNo = GetDevIdOsdNo(g_data.pageMsgIndex);
		if(ZoomOut)
		{
			JniFun.startZoomOutOperation(g_data.servId, Integer.parseInt(devIdOsdNo[0]), Integer.parseInt(devIdOsdNo[1]));
		}
		else
		{
			JniFun.startZoomInOperation(g_data.servId, Integer.parseInt(devIdOsdNo[0]), Integer.parseInt(devIdOsdNo[1]));
		}
		m_decreaseMoveCount = 0;
		m_enlargeMoveCount = 0;
		m_sendFlag = true;
	}
	/**
	 * After stopping devId's audio and clearing voiceStatus, VoiceCtlFunc sees audio off and
	 * starts it for the current selection, which moves audio rather than ending it. Talk is
	 * toggled off.
	 */
	public void VoiceSpeakFunc(int devId)
	{
		if(ItemHasVideo(m_GridAdapter, g_data.pageMsgIndex))
		{
			if(g_data.voiceStatus) // shut down audio.
			{
				JniFun.stopAudio(g_data.servId, devId);
				g_data.voiceStatus = false;
				VoiceCtlFunc();
			}
				
			if(g_data.SpeakOn)
				SpeakCtlFunc();
		}		
	}
}
