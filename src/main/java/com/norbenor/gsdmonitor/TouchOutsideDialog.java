/*
 * Floating playback control panel shown in a PopupWindow kept in g_data.viewOperDlg. It holds a
 * day-long time scroller plus EE, audio, play/pause and snapshot buttons. Show must run once:
 * InitInterface sizes the views, opens the popup and starts m_Pb updating the scroller, and then
 * the listeners are attached. A button touch either runs its action on release or, if the finger
 * moved more than 5 units, drags the popup instead. Playback state lives in the shared data object
 * and is changed through JniFun.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class TouchOutsideDialog {
	
	Context m_Context;
	RelativeLayout m_OperLayout;
	RelativeLayout m_BackLayout;
	RelativeLayout m_ChgTimeLayout;
	RelativeLayout m_BtnLayout;
	ImageView m_ChgButton;
	ImageView m_CutPicButton;
	ImageView m_VoiceButton;
	ImageView m_EEButton;
	MyTextView m_View;
	HorizontalScrollView m_Hs;
	RelativeLayout	m_flashParentLayout;        //拍照闪光显示的父layout
	
	/**
	 * Mode values that tell SwitchCaseFunc which control was touched; 0 means none of them.
	 */
	final int EE_MODE = 1;
	final int AUDIO_MODE = 2;
	final int PHOTO_MODE = 3;
	final int STATUS_MODE = 4;
	final int BACK_MODE = 5;
	
	/**
	 * m_Width and m_Height bound the drag offsets. m_OffsetX/Y are the popup's current offset, and
	 * m_FoundationX/Y the offset committed at the end of the last drag, which is the base for the
	 * next one.
	 */
	int m_Width;
	int m_Height;
	int m_OffsetX;
	int m_OffsetY;
	int m_FoundationX;
	int m_FoundationY;
	/**
	 * True while the current touch counts as a tap, and false once it has moved the popup.
	 */
	boolean m_RetFlag;
	Point m_StartPoint;
	HScrollView m_SView;
	float m_diaphaneity;
	PlaybackWindow m_Pb;
    data g_data;
	
	public TouchOutsideDialog(Context context)
	{
		m_Context = context;
		m_OperLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.back_oper_x, null);
		m_BackLayout = (RelativeLayout)m_OperLayout.findViewById(R.id.playback_oper_layout);
		m_Width = 0;
		m_Height = 0;
		m_OffsetX = 0;
		m_OffsetY = 0;
		m_FoundationX = 0;
		m_FoundationY = 0;
		m_RetFlag = true;
		m_StartPoint = new Point();
		g_data = ((data)((Activity)m_Context).getApplication());
		m_ChgTimeLayout = (RelativeLayout)m_OperLayout.findViewById(R.id.change_time_f);
		m_BtnLayout = (RelativeLayout)m_OperLayout.findViewById(R.id.back_oper_f);
		m_ChgButton = (ImageView)m_OperLayout.findViewById(R.id.chg_oper_b_f);
		m_CutPicButton = (ImageView)m_OperLayout.findViewById(R.id.pic_oper_f);
		m_VoiceButton = (ImageView)m_OperLayout.findViewById(R.id.voice_oper_b_f);
		m_EEButton = (ImageView)m_OperLayout.findViewById(R.id.ee_oper_b_f);
		m_View = (MyTextView)m_OperLayout.findViewById(R.id.def_text_f);
		m_Hs = (HorizontalScrollView)m_OperLayout.findViewById(R.id.scro_f);
		m_SView = (HScrollView)m_OperLayout.findViewById(R.id.def_scro_f);
		m_diaphaneity = 0.8f;
		m_Pb = new PlaybackWindow(m_Context);
	}
	
	
	/**
	 * The popup must exist before any listener can act on it, so InitInterface runs first.
	 */
	public void Show(int width, int heightBounds, RelativeLayout layout)
	{
		InitInterface(width, heightBounds, layout);
		m_BackLayout.setOnTouchListener(btnClickListener);
		m_CutPicButton.setOnTouchListener(btnClickListener);
		m_ChgButton.setOnTouchListener(btnClickListener);
		m_VoiceButton.setOnTouchListener(btnClickListener);
		m_EEButton.setOnTouchListener(btnClickListener);
		m_Hs.setOnTouchListener(timeCtrTouchListener);
	}
	
    
    private View.OnTouchListener timeCtrTouchListener = new View.OnTouchListener(){
    	public boolean onTouch(View v, MotionEvent event) {
	           if (event.getAction() == MotionEvent.ACTION_UP) 
	           {
	        	   // Maps scroll position to seconds of the day, with 2400 units of scroll
	        	   // standing for 86400 s. Each unit is 36 s, so scrollX 1200 gives 43200 s.
	        	   int time = m_Hs.getScrollX() * 24 * 3600 / 2400; 
	        	   int bounds = 86400;
	        	   // At or past the end of the day, snap back to 86340 s, the last whole minute.
	        	   // The scroller moves to 86340 * 2400 / 86400 = 2398 after integer division.
	        	   if(time >= bounds)
	        	   {
	        		    //时间为滑条最大值，进行滑条矫正
	        	  		time = 86340;
	        	  		int x = 86340 * 2400 / 86400;
	        	  		m_Hs.smoothScrollTo(x, 0);
	        	   }
	        	   g_data.jumpTime = time;
                   JniFun.setPBNoView();
                   g_data.PBView = false;
                   Log.i("g_data.PBView = false", "g_data.PBView = false");
                   // Sets m_Pb's thread flag back to ThreadStart, undoing the ThreadEnd set on
                   // touch down.
                   m_Pb.m_threadFlag = g_data.ThreadStart;
                   m_SView.ShowTime(time); 
                   JniFun.jumpCamFile(g_data.servId, g_data.devId, g_data.playbackCamId, time);
	           } 
	           else if(event.getAction() == MotionEvent.ACTION_MOVE)
	           {
	        	   // While dragging, only the time label follows the finger; the seek happens on
	        	   // release.
	        	   int time = m_Hs.getScrollX() * 24 * 3600 / 2400; 
	        	   m_SView.ShowTime(time);
	           }
	           else if(event.getAction() == MotionEvent.ACTION_DOWN)
	           {
	        	   	// Sets m_Pb's thread flag to ThreadEnd for as long as the finger is on the
	        	   	// scroller.
	        	   	m_Pb.m_threadFlag = g_data.ThreadEnd;
	           }
	           // Returning false lets the HorizontalScrollView still handle the event and scroll.
	           return false;
		}
    };
    
	private View.OnTouchListener btnClickListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) 
		{
			int mode = 0;
			
			if(v == m_EEButton)
			{
				mode = EE_MODE;
			}
			else if(v == m_VoiceButton)  //语音开关响应函数
			{
				mode = AUDIO_MODE;
			}
			else if(v == m_ChgButton)    //播放暂停响应函数
			{		
				mode = STATUS_MODE;
			}		 
			else if(v ==  m_CutPicButton)	
			{
				mode = PHOTO_MODE;
			}
			else if(v == m_BackLayout)
			{
				mode = BACK_MODE;
			}
			
			SwitchCaseFunc(event, mode);
			
			// The background layout always consumes the event. For the buttons, the result is
			// m_RetFlag as SwitchCaseFunc has just left it.
			return mode != BACK_MODE ? m_RetFlag : true;
		}
	};

	private void SwitchCaseFunc(MotionEvent event, int mode)
	{
    	switch (event.getAction()) 
    	{   
    		case MotionEvent.ACTION_DOWN:
    			m_StartPoint = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
    			break;
    		case MotionEvent.ACTION_UP:
    			// A release that ends a drag only clamps and commits the offsets, so the button
    			// under the finger does not fire.
    			if(!m_RetFlag)
    			{
    				m_RetFlag = true;
    				CorrectOffsetXY();
    			}
    			else if(mode == EE_MODE)
    			{
                    ResetVideoToOri();
    			}
    			else if(mode == AUDIO_MODE)
        		{
    				ChgVoiceFunc();
        		}	
    			else if(mode == STATUS_MODE)                     //暂停或继续
    			{
    				ChgStatusFunc();
    			}	
    			else if(mode == PHOTO_MODE)
    			{
    				// Shows the pressed image for 100 ms, then restores it while the snapshot is
    				// taken.
    				m_CutPicButton.setImageResource(R.drawable.shoot_photo_d);
    				m_CutPicButton.postDelayed(new Runnable()
    				{
    					public void run() 
    					{
    						m_CutPicButton.setImageResource(R.drawable.shoot_photo);
    					}
    				}, 100);			
    				CutPicFunc();
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			Point pointMove = PlaybackWindow.getPoint((int)event.getRawX(), (int)event.getRawY());
    			// Movement of more than 5 from the down point becomes a drag. Coming back within 5
    			// marks the touch as a tap again.
    			if(PlaybackWindow.CalculateDistance(pointMove, m_StartPoint) > 5)
    			{
    				ResetDlgLocation(pointMove, m_StartPoint, g_data.viewOperDlg);
    				m_RetFlag = false;
    			}
    			else
    			{
    				m_RetFlag = true;
    			}
    			break;
    		default:
    			break;
    	}
	}
	
	private void ResetVideoToOri()
	{
		// When EE mode is on, restores the video view's original size and clears its margins
		// before the flag is toggled.
		if (g_data.eEFlag)
        {
			g_data.playbackWnd.RecoverOriSize();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)g_data.playbackWnd.m_EvLayout.getLayoutParams();
			layoutParams.leftMargin = 0;
	        layoutParams.topMargin = 0;
	        g_data.playbackWnd.m_EvLayout.setLayoutParams(layoutParams);
        } 
        // Sets the button image from the flag's value before it is inverted on the next line.
        PlaybackWindow.SetBtnStatus(g_data.eEFlag, m_EEButton, R.drawable.ee, R.drawable.ee_d);
        g_data.eEFlag = !g_data.eEFlag;
	}
	
	
	private void ChgStatusFunc()
	{
		if(!g_data.getVideoFailed)
		{	
			// viewPlayMode false sends pause and true sends resume, and then the flag flips, so
			// true means paused. Nothing happens if getting the video failed.
			if (!g_data.viewPlayMode) 
			{
        		JniFun.playPauseCam(g_data.servId, g_data.devId, g_data.playbackCamId, g_data.PLAY_PAUSE);
        		m_ChgButton.setImageResource(R.drawable.paly);
        		JniFun.setPBNoView();
        		g_data.PBView = false;
        	}
        	else
        	{
        		JniFun.playPauseCam(g_data.servId, g_data.devId, g_data.playbackCamId, g_data.PLAY_RUNNING);
        		m_ChgButton.setImageResource(R.drawable.puase);
        		JniFun.setPBView();
        		g_data.PBView = true;
        	}
			g_data.viewPlayMode = !g_data.viewPlayMode;
		}
	}
	
	private void ChgVoiceFunc()
	{
		if(!g_data.getVideoFailed)
		{
			// viewVoiceMode false starts audio and then flips, so true means audio is on.
			if (!g_data.viewVoiceMode) 
    		{
        		JniFun.startPBAudio();
        		m_VoiceButton.setImageResource(R.drawable.voice);
        	}
        	else
        	{
				JniFun.stopPBAudio();
        		m_VoiceButton.setImageResource(R.drawable.no_voice);
        	}
        	g_data.viewVoiceMode = !g_data.viewVoiceMode;
		}
	}
	
	private void InitInterface(int width, int heightBounds, RelativeLayout parentLayout)
	{
		m_flashParentLayout = parentLayout;
		m_Width = width;
		PlaybackWindow.SetViewSize(m_ChgTimeLayout, width/2, -1);
		PlaybackWindow.SetViewSize(m_BtnLayout, width/3, -1);
		PlaybackWindow.SetViewSize(m_CutPicButton, width/13, -1);
	    PlaybackWindow.SetViewSize(m_ChgButton, width/13, -1);
	    PlaybackWindow.SetViewSize(m_VoiceButton, width/13, -1);
	    PlaybackWindow.SetViewSize(m_EEButton, width/13, -1);
	    m_ChgTimeLayout.setBackgroundResource(R.layout.backround_black);
	    DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // scrWidth is half the longer screen side, e.g. 1920x1080 gives 960. A square screen
	    // leaves it unchanged.
	    if (dm.widthPixels > dm.heightPixels)
	    {
            m_SView.scrWidth = dm.widthPixels/2;
            m_View.scrWidth = dm.widthPixels/2;
        }
        else if (dm.widthPixels < dm.heightPixels) 
        {
        	m_SView.scrWidth = dm.heightPixels/2;
            m_View.scrWidth = dm.heightPixels/2;
        }
        m_View.PaintVideo(g_data.timeBuf, g_data.nTI);
	    
	    m_Hs.setHorizontalScrollBarEnabled(false);
	    m_Hs.setHorizontalFadingEdgeEnabled(false);
        m_OperLayout.setAlpha(m_diaphaneity);
        m_OperLayout.setBackgroundResource(R.layout.oper_shape_x);
        // The popup is as wide as the time area plus the button area, e.g. width 1080 gives 540 +
        // 360 = 900.
        g_data.viewOperDlg = new PopupWindow(m_OperLayout, width/3 + width/2, LayoutParams.WRAP_CONTENT);
        // Anchored at the bottom centre of the parent layout's parent. Drag offsets are measured
        // from this spot.
        g_data.viewOperDlg.showAtLocation(((View)(parentLayout).getParent()), Gravity.BOTTOM | Gravity.CENTER, 0, 0);   
    	g_data.viewOperDlg.setTouchable(true);
    	g_data.viewOperDlg.setOutsideTouchable(true);
    	g_data.viewOperDlg.update();
    	// Converts 85 dp to pixels, rounded. With density 2.0 this gives 170, so the vertical drag
    	// limit is heightBounds minus 85.
    	int height = (int)(85 * m_Context.getResources().getDisplayMetrics().density + 0.5f);
    	m_Height = heightBounds - height/2;
        PlaybackWindow.SetBtnStatus(g_data.viewPlayMode, m_ChgButton, R.drawable.puase, R.drawable.paly);
        PlaybackWindow.SetBtnStatus(g_data.viewVoiceMode, m_VoiceButton, R.drawable.no_voice, R.drawable.voice);
        PlaybackWindow.SetBtnStatus(g_data.eEFlag, m_EEButton, R.drawable.ee_d, R.drawable.ee);
        // Clears the stop flag before m_Pb.runtime is given the scroller and time view to drive.
        g_data.bStopThread = false;
        m_Pb.runtime(m_Hs, m_SView);
	}
	
    private void CorrectOffsetXY()
	{
		// Clamps Y to [0, m_Height] and X to [-m_Width, m_Width], then commits them as the base.
		// Only the stored offsets change; the window keeps its place until ResetDlgLocation next
		// calls update.
		if(m_OffsetY < 0)
    	{
    		m_OffsetY = 0;
    	}
    	else if(m_OffsetY > m_Height)
    	{
    		m_OffsetY = m_Height;
    	}
    	
    	if(m_OffsetX < -m_Width)
    	{
    		m_OffsetX = -m_Width;
    	}
    	else if(m_OffsetX > m_Width)
    	{
    		m_OffsetX = m_Width;
    	}
    	m_FoundationX = m_OffsetX;
       	m_FoundationY = m_OffsetY;
	}
    
    private void ResetDlgLocation(Point pointA, Point pointB, PopupWindow dlg)
	{
        m_OffsetX = m_FoundationX + pointA.x - pointB.x;
    	// Y is inverted because the popup is anchored at the bottom. From base (0,0), a finger
    	// going from (100,500) to (130,450) gives offset (30,50), which is 30 right and 50 up. The
    	// -1 sizes keep the popup's current size.
    	m_OffsetY = m_FoundationY + (-pointA.y) + pointB.y; 
    	dlg.update(m_OffsetX, m_OffsetY, -1, -1); 
	}
    
    public void CutPicFunc()
	{
		// Needs a working video and a storage card. The flash and sound play only when the native
		// snapshot call reports success.
		if(!g_data.getVideoFailed)
		{
			if (!g_data.isSDExist)
        	{
           		Toast.makeText(m_Context, m_Context.getResources().getString(R.string.have_no_sd_card), Toast.LENGTH_SHORT).show();            		
        	}
        	else
        	{
        		boolean ret = JniFun.OnPBPhoto(g_data.playbackCamId);
        		if(ret)
        		{
        			FourX.TakePhotoFlash(m_Context, m_flashParentLayout);
           	    	g_data.audioPhoto.play(1, 1, 1, 0, 0, 1);    	
        		}      	    		
        	}		
		}
	}
}
