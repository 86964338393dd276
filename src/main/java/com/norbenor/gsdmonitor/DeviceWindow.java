/*
 * Builds and runs the device list screen. The constructor inflates the layout and resets the
 * scroll offsets kept in the shared application object. Show then calls InitInterface, which
 * leaves the current server and fills a QQAdapter with one DeviceMsg per native server entry,
 * before it attaches the touch and scroll listeners. The selection index g_data.ipItemId is shared
 * with DelDialog, and the edit and connect buttons need it to be 0 or more. Connecting runs
 * ConnectFun on a worker thread, which posts MSG_FLAG to a Handler that reports the result on the
 * UI thread and opens FourX.
 */
package com.norbenor.gsdmonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DeviceWindow {
	/**
	 * Static, so every constructor call replaces it for all instances.
	 */
	static Context 	m_Context;
	RelativeLayout m_ParentLayout;
	RelativeLayout	m_ChildLayout;
	ListView		m_DeviceList;						
	QQAdapter		m_DeviceAdapter;						
	ArrayList<DeviceMsg> m_AllMsg;
	TextView		m_BottomCenter;
	TextView		m_EditButton;
	TextView		m_ConnectButton;
	ImageView		m_MenuButton;		
	ImageView		m_AddDeviceButton;
	data			g_data;

	int				m_LastItemID;
	boolean		m_IfOpened;
	
	static boolean m_ListStatus = false;
	AlertDialog		m_ProgressDlg;
	Handler			m_PHandler;
	/**
	 * Replaced on each connect tap by a handler that reacts to MSG_FLAG.
	 */
	Handler			m_RunHandler = new Handler();
	/**
	 * Written by the connect thread and read by the handler: -1 means login failed, -2 means a
	 * wrong user name, and any other value counts as success.
	 */
	int				m_ConnFlag;

	final int MSG_FLAG = 343;

	//============================构造函数===========================//
	public DeviceWindow(Context context)
	{		
		m_Context = context;
		m_DeviceAdapter = null;
		m_LastItemID = -1;
		m_IfOpened = false;
		m_AllMsg = new ArrayList<DeviceMsg>();
		m_ParentLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.divices_x, null);
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		m_BottomCenter	= (TextView)m_ParentLayout.findViewById(R.id.center_bounds);
		m_EditButton = (TextView)m_ParentLayout.findViewById(R.id.device_edit);
		m_ConnectButton = (TextView)m_ParentLayout.findViewById(R.id.device_conn);
		m_DeviceList	= (ListView)m_ParentLayout.findViewById(R.id.device_list);
		m_MenuButton = (ImageView)m_ParentLayout.findViewById(R.id.back_main_2);
		m_AddDeviceButton = (ImageView)m_ParentLayout.findViewById(R.id.add_mechine);
		m_ChildLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.progress_layout, null);
		g_data = (data) ((Activity)m_Context).getApplication();
		// New Points clear the saved scroll offsets of the channel, grid and NVR screens.
		g_data.ChannelScrollOffset = new Point();
		g_data.GridOsdScrollOffset = new Point();
		g_data.NvrGridScrollOffset = new Point();
		g_data.NvrScrollOffset = new Point();
		m_ListStatus = false;
	}
	
	/**
	 * Appends one line to a fixed log file through writeTxtToFile.
	 */
	private void setdata(String strContent)
	{
		String filePath = "/sdcard/wapa/logs/";

		String fileName = "wapatestlogs.txt";

		writeTxtToFile(strContent, filePath, fileName);
	
	}

	/**
	 * Appends the text plus CRLF, creating the parent directories and the file if the file is
	 * missing. Any exception is only logged, so callers never see a failure.
	 */
	public void writeTxtToFile(String strcontent, String filePath, String fileName) 
	{
		
		String strFilePath = filePath + fileName;
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" makes each write of file content go synchronously to storage.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			try {
				// Seeking to the current length makes the write an append instead of an overwrite.
				raf.seek(file.length());
				raf.write(strContent.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}
	}
		
	// 生成文件
	public File makeFilePath(String filePath, String fileName) {
		// Returns the File object whether or not createNewFile succeeded, and errors are only
		// printed.
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	// 生成文件夹
	public static void makeRootDirectory(String filePath) {
		// mkdir creates only the last path component, so a missing parent makes it fail quietly.
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}
	//============================显示窗口===========================//
	public void Show()
	{
		//设置动画
		if(g_data.enterCount == 0)
			g_data.enterCount ++;
		else
			AnimationShow.ShowAfterAnimation(m_Context, m_ParentLayout);

		// Listeners are attached only after InitInterface has built m_DeviceAdapter, which
		// listTouchListener dereferences.
		InitInterface();
		m_ConnectButton.setOnTouchListener(connBtnListener);
		m_EditButton.setOnTouchListener(editBtnListener);
		m_DeviceList.setOnScrollListener(listScrollListener);
		m_MenuButton.setOnTouchListener(menuListener);
		m_AddDeviceButton.setOnTouchListener(addBtnListener);
		m_DeviceList.setOnTouchListener(listTouchListener);
	}
	//=========================处理是否能够进行编辑或者登入操作==========================//
	public boolean CanOper()
	{
		// Returns true only when a device is selected; otherwise it shows a toast and returns
		// false.
		boolean ret = false;
		if(g_data.ipItemId < 0)				//首先判断当前是否有设备
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.choose_device), Toast.LENGTH_SHORT).show();
		else 
			ret = true;
		return ret;
	}
	//=======================初始化显示==============================//
	private void InitInterface()
	{
		InputMethodManager imm = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
        // The focus check guards the getWindowToken call on the next line.
        if (imm.isActive() && ((Activity) m_Context).getWindow().getCurrentFocus() != null)   
            imm.hideSoftInputFromWindow(((Activity) m_Context).getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Leaves the current server and resets the session fields, so nothing stays connected
		// while the list is shown.
		JniFun.quitServer(g_data.servId);
		g_data.devId = -1;
		g_data.playbackCamId = 0;
		g_data.loginInfo = -1;
		g_data.startStatus = true;
		g_data.ifOpened = false;
		((Activity)m_Context).setContentView(m_ParentLayout);
		// Static pointer to whichever layout is currently on screen.
		data.currentLayout = m_ParentLayout;

		
		//从服务器获取设备信息
		DeviceMsg tempMsg;
		// The returned count bounds the loop that indexes servList, one DeviceMsg per server.
		int servNum = JniFun.getServNum(g_data.servList);
		for(int j = 0; j < servNum; j++)
		{
			tempMsg = new DeviceMsg();
			tempMsg.work_name = JniFun.getServName(g_data.servList[j]);
			Log.e("","---------------#1111> " +  g_data.addDevName);
			// A freshly added device becomes the selection, and addDevName is emptied so it
			// matches only once. addDevName must not be null here.
			if(g_data.addDevName.equals(tempMsg.work_name))
			{
				g_data.ipItemId = j;
				g_data.addDevName = new String();
			}
			tempMsg.ip_address = JniFun.getServIP(g_data.servList[j]);
			m_AllMsg.add(tempMsg);

		}
		g_data.ifOpened = false;

		DisplayMetrics dm = m_Context.getResources().getDisplayMetrics();
		// Two margins of 7dp, each rounded. At density 2.0, (int)(14.5) is 14 and times 2 gives
		// 28, so the adapter gets the screen width minus 28 pixels.
		int width = (int)(7 * m_Context.getResources().getDisplayMetrics().density + 0.5f) * 2;
		m_DeviceAdapter =  new QQAdapter(m_Context, m_AllMsg, m_DeviceList, dm.widthPixels - width);
		m_DeviceList.setAdapter(m_DeviceAdapter);
		// ScrollPoint holds the first visible position and its top offset as saved by
		// onScrollStateChanged, so the list reopens where it was left.
		m_DeviceList.setSelectionFromTop(g_data.ScrollPoint.x, g_data.ScrollPoint.y);
	}
	
	//=======================编辑按钮监听==============================//
	private View.OnTouchListener editBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// DOWN shows the pressed background. UP restores it and, if a device is selected,
			// opens AddDeviceWindow on that index. Returning true consumes every event.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;
				m_EditButton.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:				
				m_EditButton.setBackgroundResource(R.layout.background_x);
				if(CanOper() == true)
				{
					AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
					AddDeviceWindow addDeviceWnd = new AddDeviceWindow(m_Context);
					addDeviceWnd.Show(g_data.ipItemId);
				}
				break;
			}
		return true;
		}
	};
	
	//=======================连接服务器按钮监听==============================//
	@SuppressLint("HandlerLeak")
	private View.OnTouchListener connBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// UP with a selection shows the progress dialog, makes a new handler and starts the
			// connect thread, so the UI thread never waits on the connection.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;	
				m_ConnectButton.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:
				m_ConnectButton.setBackgroundResource(R.layout.background_x);
				if(CanOper() == true)
				{
					m_ProgressDlg.show();
					// The handler is created inside the touch callback on the UI thread, so
					// handleMessage runs there and may touch dialogs and views.
					m_RunHandler = new Handler(){
						
						public void handleMessage(Message msg) {
							
								if(msg.what == MSG_FLAG)
								{
									// Acts only while the progress dialog is still showing, so a
									// message that arrives after the dialog has closed is ignored.
									if(m_ProgressDlg.isShowing())
									{
										m_ProgressDlg.dismiss();
										if(m_ConnFlag == -1)
											Toast.makeText(m_Context, 
												 m_Context.getResources().getString(R.string.login_fail), 
												Toast.LENGTH_LONG).show();	
										else if(m_ConnFlag == -2)
											Toast.makeText(m_Context, 
													m_Context.getResources().getString(R.string.user_name_incorrect), 
													Toast.LENGTH_LONG).show();	
										else
										{
											Toast.makeText(m_Context, 
													 m_Context.getResources().getString(R.string.login_success), 
													Toast.LENGTH_LONG).show();	
											//-----------初始化数据--------- 
											g_data.ChannelScrollOffset = new Point();
											g_data.NvrScrollOffset = new Point();
											g_data.LastSelectedDate = null;
											
											g_data.fourWnd = new FourX(m_Context);
											
						                    AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
											g_data.fourWnd.Show(false);
										}
									}
								}
						
						};
					};
					new Thread(){
				        public void run() { 
				        	ConnectFun conn = new ConnectFun(m_Context);
				        	// m_ConnFlag is set before the message is sent, so the handler reads
				        	// the result of this attempt. ipItemId is read at the moment the
				        	// thread runs.
				        	m_ConnFlag = conn.Connect(g_data.servList[g_data.ipItemId]);
				        	Message msg = new Message(); 
				        	msg.what = MSG_FLAG;
				            m_RunHandler.sendMessage(msg); 

				        } 
				    }.start();
				}
				break;
			}
			return true;
		}
	};

	//=======================列表滚动事件监听==============================//
	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			//保持选中项的背景色
			if(g_data.ipItemId >= m_DeviceList.getFirstVisiblePosition() && g_data.ipItemId <= m_DeviceList.getLastVisiblePosition())
        	{
				// The child index is relative to the first visible row: with ipItemId 7 and row 5
				// first visible, child 2 is repainted.
				RelativeLayout itemView = (RelativeLayout)m_DeviceList.getChildAt(g_data.ipItemId - m_DeviceList.getFirstVisiblePosition()).findViewById(R.id.format_layout);
				itemView.setBackgroundColor(g_data.COLOR_LINE_GREY);
		       }
			m_LastItemID = -1;
			// Any scroll closes the delete popup that DelDialog opened, since it would no longer
			// sit at its row.
			if(g_data.delWindow != null)
			{
				if(g_data.delWindow.isShowing())
					g_data.delWindow.dismiss();
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			//实时保存当前的滚动位置
            // An empty list has no first row to read.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && m_DeviceList.getChildCount() > 0) 
            {
            	// Saves the first visible position and the pixel top of that row, which is 0 or
            	// negative when the row is partly scrolled off.
            	ViewGroup temp = (ViewGroup)m_DeviceList.getChildAt(0);
            	g_data.ScrollPoint.y = temp.getTop();
            	g_data.ScrollPoint.x = m_DeviceList.getFirstVisiblePosition();
            }  

		}
	};
	private View.OnTouchListener menuListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// UP opens the Menu anchored at the title bar, with the device page as its source.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;	
				m_MenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:
				RelativeLayout titleLayout = (RelativeLayout)m_ParentLayout.findViewById(R.id.dev_title_layout);
				TextView background = (TextView)m_ParentLayout.findViewById(R.id.textView1);
				Menu menuDialog = new Menu(m_Context);
				menuDialog.Show(titleLayout, m_MenuButton, background, g_data.DEVICE_PAGE);
				break;
			}
		return true;
		}
	};
	
	private View.OnTouchListener addBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{

			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				g_data.startStatus = false;	
				m_AddDeviceButton.setImageResource(R.drawable.add_device_d);
				break;
			case MotionEvent.ACTION_UP:
				m_AddDeviceButton.setImageResource(R.drawable.add_device);
				// When getBlankIndex equals MAX_SERVER, no slot is free and only a toast is shown.
				if(g_data.MAX_SERVER == JniFun.getBlankIndex())
					Toast.makeText(m_Context, m_Context.getResources().getString(R.string.dev_too_many), Toast.LENGTH_SHORT).show();
				else
				{
					m_AddDeviceButton.setImageResource(R.drawable.add_device);
					AnimationShow.ShowBeforeAnimation(m_Context, m_ParentLayout);
					AddDeviceWindow addWnd = new AddDeviceWindow(m_Context);
					// Show is called without an index here, whereas the edit button passes
					// ipItemId.
					addWnd.Show();
				}
				break;
			}
		return true;
		}
	};
	/**
	 * On a move, cancels the adapter's pending runnable and marks none as pending with -1.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			
			switch(event.getAction())
			{
			case MotionEvent.ACTION_MOVE:
				if(m_DeviceAdapter.m_RunnableID != -1)
				{
					m_DeviceAdapter.m_Handler.removeCallbacks(m_DeviceAdapter.m_AllRunTime[m_DeviceAdapter.m_RunnableID]);
					m_DeviceAdapter.m_RunnableID = -1;
				}
			}
			// Returning false lets the ListView still handle the touch, so scrolling keeps
			// working.
			return false;
		}
	};
}
