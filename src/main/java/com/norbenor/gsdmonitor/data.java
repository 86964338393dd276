/*
 * Application-wide state shared by the app's screens: limits, page indices, device types and
 * colours, plus mutable fields for selection, playback, popups and scroll positions. Nested
 * classes group related values; the non-static inner ones need a data instance, which the field
 * initialisers supply. The constructor sets thread markers and pre-fills buffers.
 */
package com.norbenor.gsdmonitor;

import android.app.Application;
import android.graphics.Point;
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.Date;

public class data extends Application
{
	 /**
	  * Read when OsdSelectedClass arrays are allocated, so each holds MAX_SCREEN+1 = 17 slots;
	  * later changes do not resize arrays already built.
	  */
	 public static int MAX_SCREEN = 16;
	 public static long KEEP_TIME = 5000;
	
	/**
	 * Pairs a device id with an OSD number per slot; -1 in either array marks an empty slot, and
	 * length starts at 0.
	 */
	public static class OsdSelectedClass
	{
		public int[] devIds = new int[MAX_SCREEN+1];
		public int[] osdNO = new int[MAX_SCREEN+1];	
		public int length = 0;
		public OsdSelectedClass()
		{		
			Arrays.fill(osdNO, -1);
			Arrays.fill(devIds, -1);
			length = 0;
		}
	}

	public final static String STAN_PRE_NAME = "NVR_";// 标准网络摄像机默认名称前缀
	
	public int OPER_TYPE_NUM = 6;
	public int MAX_CAMERA = 64;
	public int MAX_SERVER = 50;
	
	public class operInfo
	{
		/**
		 * Sized from OPER_TYPE_NUM when operType is built; that field is declared earlier in this
		 * class, so it is already 6 and the arrays get 6 slots.
		 */
		public int[] operPngId = new int[OPER_TYPE_NUM];
		public String[] operStr = new String[OPER_TYPE_NUM];
	}
	
	public class time
	{
		int year = 0;
		int month= 0;
		int day= 0;
		
	}

	
	public class pageMsgClass
	{
		/**
		 * Defaults to mode 4, with no pages counted yet.
		 */
		int  currentMode = 4;
		int  allPages = 0;
		int currentPageIndex = 0;//表示现在停在第几页
		int currentSelIndex = -1;//表示在当前页中选中的是第几项
		int lastVideoIndex = -1;
	}
	
	public class videoStatus
	{
		public int realIndex=0;		 
		public boolean hasVideo = false;	
	}
	
	public  int O_TO_MAINCONTROL_B = 0;
	public int O_TO_MAINCONTROL_S = 2;
	
	public int DEV_DVR = 0;
	public int DEV_STREAM = 1;
	public int CONNECT_FALSE = -1;
   	public int LOGIN_FALSE = -2;
	
	public int operation = -1;
	public int servId = -1;
	public int devId = -1;
	public int loginInfo = -1;
	public int ipItemId = -1;
	public int openedItemId = -1;
	public int nTI = 0;
	
	public int playbackCamId = 0;
	public int enterCount = 0;
	
	public int playbackFlag = 0;	
	
	public int actualCamNum = 0;
    public int[] actualCamIndex = new int[MAX_CAMERA];
    public int jumpTime = 0;
	public int streamMode = 0;
	public int[] servList = new int[MAX_SERVER];
	public int PLAY_PAUSE = 1;
	public int PLAY_RUNNING = 2;
	
	public String ScanCode = new String();
	public SoundPool audioPhoto = null;
	
	/**
	 * Unlike the two colours below, this value has no alpha byte, so read as an Android ARGB int
	 * it is fully transparent white.
	 */
	public int COLOR_ORI = 0xffffff;
	public int COLOR_MAIN = 0xff0099cc;
	
	public int COLOR_LINE_GREY = 0xffcccccc;
	
	public static final int STANDARD_TEXT_SIZE = 20;

	public final int DEVICE_PAGE = 0;
	public final int PREVIEW_PAGE = 1;
	public final int PLAYBACK_PAGE = 2;
	public final int PICTURE_PAGE = 3;
	public final int HELP_PAGE = 4;
	public final int ABOUT_PAGE = 5;
	public final int VIEW_PAGE = 6;

	public int ThreadStart = 0;
	public int ThreadEnd = 0;
	public PlaybackWindow playbackWnd;
	public PopupWindow viewOperDlg;
	/**
	 * Static, so one layout reference is shared by all data instances; the constructor resets it
	 * to null.
	 */
	public static RelativeLayout currentLayout = null;

	public PopupWindow delWindow = null;
	public PopupWindow menuWindow = null;	

	public FourX fourWnd = null;
	
	public String addDevName = new String();

	public Date LastSelectedDate = null;

	public ListView deviceItemList = null; 	

	public operInfo operType =  new operInfo();
	public pageMsgClass pageMsgIndex = new pageMsgClass();
	public time time = new time();

    public boolean SpeakOn = false;
    
	public boolean fullFlag = false;
	public boolean  voiceStatus = false;
	
	public boolean bStopThread = false;

	public boolean viewPlayMode = false;

	public boolean viewVoiceMode = false;
		
	public boolean highSpeedBallMode = false;

	public boolean getVideoFailed;

	public boolean startStatus = false;
	
	public boolean fourXEEFlag = false;
	public boolean isSDExist=false;//是否存在SD卡
	
	public boolean codeChgFlag = false;
	public boolean eEFlag = false;
	public boolean inAppStatus = false;
	public boolean ifOpened = false;
	public boolean appInBack = true; //Application内部标记程序是否在后台
	
	public boolean PBView = true;

	/**
	 * 128*1024 = 131072 bytes, filled with 0x30 bytes rather than zero in the constructor.
	 */
	public byte[] timeBuf = new byte[128*1024];

	public Point ScrollPoint = new Point();



	public Point ChannelScrollOffset = new Point();
	public Point NvrScrollOffset = new Point();
	public Point NvrGridScrollOffset = new Point();
	public Point GridOsdScrollOffset = new Point();

	
	public OsdSelectedClass OsdCollect = new OsdSelectedClass();
	
	public data() 
	{
		// Field initialisers run before this body, so these values replace the 0 set at
		// declaration.
		ThreadStart = 293;
		ThreadEnd = 294;
		currentLayout = null;
		Arrays.fill(timeBuf, (byte)0x30);
		Arrays.fill(actualCamIndex, 0);
	}
}
