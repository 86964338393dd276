/*
 * Runs the add-device and edit-device screen. It inflates a form whose list rows hold a device
 * name, a serial-or-address, a port, a user and a password, plus a network-type spinner and a
 * server spinner. Show() opens an empty form and Show(int) opens a form loaded from
 * g_data.servList; both go through InitInterface. The save paths validate in SaveData, store
 * through JniFun.addServer, and return to DeviceWindow via DisAppearKeyboardAndTurn; the connect
 * paths also save, then ConnTurnToPreview connects on a worker thread and a Handler switches
 * screens. The spinners write m_netTypeId and m_STypeId, which SaveData later reads, and the list
 * view is shared through the application object g_data.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * One instance owns one inflated layout, and every listener below acts on that layout and on the
 * shared g_data.deviceItemList.
 */
public class AddDeviceWindow{
  
	/**
	 * Each limit is an inclusive maximum character count; DetectLength accepts 1..limit for the
	 * name, address and port, while user and password are only checked against the maximum.
	 */
	final int LARGEST_SEV_LENGTH = 36;// 设备名称最大长度
	final int LARGEST_IP_LENGTH = 24;// IP,SN的最大长度
	final int LARGEST_PORT_LENGTH = 10;// 端口的最大长度
	final int LARGEST_USER_LENGTH = 16;// 用户名的最大长度
	final int LARGEST_PWD_LENGTH = 16;// 密码的最大长度

	/**
	 * Delay in milliseconds between asking the keyboard to hide and switching to the device list.
	 */
	final int DISAPPEAR_KERBOARD_TIME = 50;
	
    /**
     * Message.what value used by both handlers here to recognise their own message.
     */
    final int MSG_FLAG = 307;
    
    /**
     * Touching the scroll view restores the connect button's normal background on release;
     * returning false leaves the event to the scroll view so scrolling still works.
     */
    private OnTouchListener ReSetBtnStatus = new OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
    		switch(event.getAction())
    		{
    		case MotionEvent.ACTION_DOWN:
    			break;
    		case MotionEvent.ACTION_UP:
    			m_ConnBtn.setBackgroundResource(R.layout.background_x);
    			break;
    		}
    		return false;
		}
    };
    
    /**
     * Add-mode save button: swaps to the pressed image on down and restores it on up before
     * calling AddFunc; returning true consumes the whole gesture.
     */
    private OnTouchListener saveBtnListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_SaveBtn.setImageResource(R.drawable.save_d);
				break;
			case MotionEvent.ACTION_UP:
				m_SaveBtn.setImageResource(R.drawable.save);
				AddFunc();
				break;
			}
			return true;
		}
    };
    
    /**
     * Add-mode connect: flashes the touch background for 100 ms, then saves and connects only if
     * JniFun.checkSname accepts the typed name, otherwise shows the "device used" warning.
     */
    private OnClickListener connBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			v.setBackgroundResource(R.layout.background_touch);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					m_ConnBtn.setBackgroundResource(R.layout.background_x);
				}
			},100);
			
			EditText stationText = (EditText)g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
			String servName = stationText.getText().toString();
			// The typed name is published in g_data.addDevName before saving, so it is set even if
			// validation later fails.
			g_data.addDevName = servName;
			g_data.ipItemId = JniFun.getServNum(g_data.servList);
			if(JniFun.checkSname(servName)) {
				// SaveData returns -1 on any validation failure, and ConnTurnToPreview does
				// nothing but hide the keyboard in that case.
				ConnTurnToPreview(SaveData(g_data.deviceItemList,true),m_Context,MSG_FLAG,g_data,m_AddDeviceLayout);
			}else {
				ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));
			}
		}
    };
    
    /**
     * Back button: clears the pending device name in g_data and leaves without saving.
     */
    private OnTouchListener backBtnListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_BackBtn.setImageResource(R.drawable.back_d);
				break;
			case MotionEvent.ACTION_UP:
				m_BackBtn.setImageResource(R.drawable.back);
				g_data.addDevName = new String();
				DisAppearKeyboardAndTurn();
				break;
			}
			return true;
		}
    };
    
    /**
     * Edit-mode connect: same flash as the add-mode button, but saves with add=false and skips the
     * name-in-use check, since the device being edited already holds its name.
     */
    private OnTouchListener EConnListener = new OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{	
    		switch(event.getAction())
    		{
    		case MotionEvent.ACTION_DOWN:
    			break;
    		case MotionEvent.ACTION_UP:
    			m_ConnBtn.setBackgroundResource(R.layout.background_touch);
    			m_ConnBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						m_ConnBtn.setBackgroundResource(R.layout.background_x);
					}
				},100);
				ConnTurnToPreview(SaveData(g_data.deviceItemList,false),m_Context,MSG_FLAG,g_data,m_AddDeviceLayout);
    			break;
    		}
    		return true;
		}
    };
    
    /**
     * Edit-mode save: leaves the screen only when SaveData succeeded; on failure the warning toast
     * is shown and the form stays open.
     */
    private OnTouchListener ESaveListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_SaveBtn.setImageResource(R.drawable.save_d);
				break;
			case MotionEvent.ACTION_UP:
				m_SaveBtn.setImageResource(R.drawable.save);
				if(-1 != SaveData(g_data.deviceItemList,false)){
					DisAppearKeyboardAndTurn();
				}
				break;
			}
			return true;
		}
    };
    
    /**
     * Watches the serial field (list row 1) and only acts while the server-type row is visible.
     */
    private TextWatcher textWatcherListener =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!m_DisappearLayout.isShown()){
				return;
			}
			String str = s.toString();
			// Each character is parsed on its own, so any non-digit (including '-' or '+') throws;
			// the whole field is then cleared, e.g. "1234a" becomes "".
			for(int i=0; i<str.length(); i++) {
				try {
					Integer.valueOf(str.substring(i,i+1)).intValue();
				}catch(Exception e) {
					// Clearing the field fires onTextChanged again with an empty string, which
					// passes the loop and re-enables the server spinner through IfSetEnable.
					m_Watcher.setText("");
					return;
				}
			}
			IfSetEnable(str);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
    
    /**
     * Activity context; the code casts it to Activity for setContentView, window focus and the
     * application object, so it must be an Activity.
     */
    Context m_Context;
    
    /**
     * Position chosen in the network-type spinner, 0 for SN and 1 for DDNS per the constructor's
     * note; SaveData stores it as the device's netType.
     */
    int m_netTypeId;
    /**
     * Position chosen in the server spinner; it stays -1 until a selection event fires, and
     * SaveData sends it only while the server-type row is shown.
     */
    int m_STypeId;
    
    String[] m_NetType;
    String[] m_ServerType;
    
    RelativeLayout m_AddDeviceLayout;
    RelativeLayout m_DisappearLayout;
    
    Spinner m_Server;
    Spinner m_NetSpinner;
    
	ScrollView m_ScrollView;
	
    private TextView m_ConnBtn;
    private ImageView m_BackBtn;
    private ImageView m_SaveBtn;
    
    /**
     * Row-1 text field that gets textWatcherListener; it is null until a posted runnable in
     * InitInterface finds the laid-out row.
     */
    EditText m_Watcher;
    
    AlertDialog m_ProgressDlg;
    
    /**
     * Application-wide object shared with the other screens; this class stores the form's ListView
     * and the current layout there.
     */
    data g_data;
    
    public AddDeviceWindow(Context context){
    	m_Context = context;
    	m_netTypeId = 0;//0，SN 1，ddns
    	m_STypeId = -1;
    	m_NetType = new String[]{m_Context.getResources().getString(R.string.SN), m_Context.getResources().getString(R.string.DDNS)};
    	m_ServerType = new String[]{m_Context.getResources().getString(R.string.shenzhen),
    			m_Context.getResources().getString(R.string.telecom),m_Context.getResources().getString(R.string.netcom),m_Context.getResources().getString(R.string.hk)};
    	m_AddDeviceLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.add_device_x, null);
    	m_DisappearLayout = (RelativeLayout) m_AddDeviceLayout.findViewById(R.id.server_type);
    	m_Server = (Spinner) m_AddDeviceLayout.findViewById(R.id.choice_server);
    	m_NetSpinner = (Spinner) m_AddDeviceLayout.findViewById(R.id.choice_net);
    	m_ScrollView = (ScrollView) m_AddDeviceLayout.findViewById(R.id.scrollView1);
    	m_ConnBtn = (TextView) m_AddDeviceLayout.findViewById(R.id.msg_conn);
    	m_BackBtn = (ImageView) m_AddDeviceLayout.findViewById(R.id.back_main_1);
    	m_SaveBtn = (ImageView) m_AddDeviceLayout.findViewById(R.id.save_device);
    	m_Watcher = null;
    	// The progress dialog is built once per window and reused for every connect attempt.
    	m_ProgressDlg = new ProgressDlg(m_Context).Create();
    	g_data = (data)((Activity)m_Context).getApplication();
    	// Exposes this form's list to code outside the class through the shared application
    	// object; every row lookup here goes through this field.
    	g_data.deviceItemList = (ListView) m_AddDeviceLayout.findViewById(R.id.add_list);
    	
    }

    /**
     * 添加设备界面
     */
    public void Show()
    {
    	// Add mode: the connect button uses a click listener here, while edit mode in Show(int)
    	// uses a touch listener instead.
    	InitInterface(false,0);
        m_ConnBtn.setOnClickListener(connBtnListener);
        m_ScrollView.setOnTouchListener(ReSetBtnStatus);
       	m_BackBtn.setOnTouchListener(backBtnListener);
       	m_SaveBtn.setOnTouchListener(saveBtnListener);
    }
    
    public void ShowWarn(String warnMsg){
		Toast.makeText(m_Context, warnMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * ddns/sn
     * @param layout
     * @param flag当前是添加设备还是编辑设备
     */
    public void InitSpinner(RelativeLayout layout,boolean flag)
    {
    	/**
    	 * 要添加spinner的对象
    	 */
        BaseAdapter sevAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return m_NetType.length;
            }
            @Override
            public Object getItem(int position)
            {
                return null;
            }
            @Override
            public long getItemId(int position)
            {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView contentText = new TextView(m_Context);
                contentText.setText(m_NetType[position]);
                contentText.setTextSize(20);
                return contentText;
            }
        };
		// The adapter returns no item or id, so spinner state is carried only by the position
		// passed to onItemSelected.
		m_NetSpinner.setAdapter(sevAdapter);
		m_NetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 shows the server-type row, the code_der view in list row 1 and the
				// line_2 divider; any other position hides all three.
				m_netTypeId = position;//0:sn 1：dns
				TextView line2 = (TextView)layout.findViewById(R.id.line_2);
				if(m_netTypeId == 0){// sn
					m_DisappearLayout.setVisibility(View.VISIBLE);
					// getChildAt(1) is the second visible row, so this assumes the list has
					// already laid out at least two rows when the selection fires.
					g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
				}else{
					m_DisappearLayout.setVisibility(View.GONE);
					g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection the type falls back to 0, but the views are left as they were.
				m_netTypeId = 0;
			}
		});
    }

    /**
     * 对服务器地址赋值
     * @param layout添加对象
     */
    public void InitSpinnerServer(RelativeLayout layout)
    {
        BaseAdapter serverAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return m_ServerType.length;
            }
            @Override
            public Object getItem(int position)
            {
                return null;
            }
            @Override
            public long getItemId(int position)
            {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView contentText = new TextView(m_Context);
                contentText.setText(m_ServerType[position]);
                contentText.setTextSize(20);
                return contentText;
            }
        };
        m_Server.setAdapter(serverAdapter);
        m_Server.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the raw position, so index 0 is the first server label and -1 still means
				// nothing was ever selected.
				m_STypeId = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
    
    /**
     * Reads the five rows by child position 0..4 and validates them in order (name, address, SN
     * rules, port, user, password). It returns -1 after the first failure, having shown a toast,
     * and otherwise returns whatever JniFun.addServer returns. add=true creates a new entry, and
     * add=false edits one and also clears saved last-video rows for that name.
     */
    public int SaveData(ListView lv,boolean add){
    	DeviceMemberInfo devInfo = new DeviceMemberInfo();
		EditText stationText = (EditText)lv.getChildAt(0).findViewById(R.id.item_content);
		EditText ipText = (EditText)lv.getChildAt(1).findViewById(R.id.item_content);
		EditText portText = (EditText)lv.getChildAt(2).findViewById(R.id.item_content);
		EditText nameText = (EditText)lv.getChildAt(3).findViewById(R.id.item_content);
		EditText codeText = (EditText)lv.getChildAt(4).findViewById(R.id.item_content);
		
		devInfo.netType = m_netTypeId;

		devInfo.servName = stationText.getText().toString();
		devInfo.ip = ipText.getText().toString();
		devInfo.port = portText.getText().toString();
 		devInfo.uname = nameText.getText().toString();
		devInfo.upwd = codeText.getText().toString();

		Log.e("","---------------#3333> " + devInfo.netType);
		// isShown is true only while the server-type row and all its ancestors are visible, so
		// with DDNS selected the server type is always sent as -1.
		if(m_DisappearLayout.isShown())
			devInfo.SType = m_STypeId;
		else
			devInfo.SType = -1;
		
		int index = -1;
		if(DetectLength(devInfo.servName.length(), LARGEST_SEV_LENGTH, m_Context.getResources().getString(R.string.sev_name_not_fit), m_Context.getResources().getString(R.string.sev_name_not_null))){
			if(DetectLength(devInfo.ip.length(), LARGEST_IP_LENGTH, m_Context.getResources().getString(R.string.ip_not_fit), m_Context.getResources().getString(R.string.ip_not_null))){
				if(m_netTypeId==0){			//对于 sn 验证长度,是否设备
                    // For SN type the value must be exactly 12 or 14 characters before the native
                    // check runs.
                    if(devInfo.ip.length() != 12 && devInfo.ip.length() != 14){
                    	ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
                    	return -1;
                    }
                    if(!JniFun.checkSN(devInfo.ip)){
                        ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
                        return -1;
                    }
                    // At the full length the last two characters are read as a number n and
                    // rejected when n-1 > 2, so a suffix "03" passes (3-1=2) and "04" fails
                    // (4-1=3).
                    if(MainActivity.STR_MAX_LEN == devInfo.ip.length()){
                        if(Integer.valueOf(devInfo.ip.substring(MainActivity.STR_MAX_LEN - 2))-1 > 2){
                            ShowWarn(m_Context.getResources().getString(R.string.ip_not_fit));
                            return -1;
                        }
                    }
				}
				if (DetectLength(devInfo.port.length(), LARGEST_PORT_LENGTH, m_Context.getResources().getString(R.string.port_not_fit), m_Context.getResources().getString(R.string.port_not_null))) 
				{
					// User name and password may be empty; only the upper limit is enforced, and
					// these branches leave index at -1 instead of returning early.
					if(devInfo.uname.length() > LARGEST_USER_LENGTH){
						ShowWarn(m_Context.getResources().getString(R.string.name_not_fit));
					}else if(devInfo.upwd.length() > LARGEST_PWD_LENGTH){
						ShowWarn(m_Context.getResources().getString(R.string.password_not_fit));
					}else{
						int standardFormatInt;
						try {
							// Length was already limited to 1..10, but a 10-digit value such as
							// "9999999999" still overflows int and lands in the catch.
							standardFormatInt = Integer.valueOf(devInfo.port);
						}catch(Exception e) {
							ShowWarn(m_Context.getResources().getString(R.string.port_error));
							return -1;
						}
						// Accepts 0..65535, e.g. "8080" passes while "70000" shows port_error and
						// leaves index at -1.
						if((standardFormatInt < 0) || (standardFormatInt > 65535)) {
							ShowWarn(m_Context.getResources().getString(R.string.port_error));
						}else {
							index = JniFun.addServer(add,
									devInfo.netType,
									devInfo.ip,
									devInfo.uname,
									devInfo.upwd,
									Integer.valueOf(devInfo.port),
									devInfo.servName,
									devInfo.SType);
							Log.i("edit", "edit index =========" + index);
							// Editing clears the LastVideoMsg rows whose ServerName matches the
							// name just saved, so a renamed device removes rows under the new
							// name, not the old one.
							if(!add){
								ChannelSqlite dataBase = new ChannelSqlite(m_Context);
								SQLiteDatabase sqlDB = dataBase.getWritableDatabase(); 
								sqlDB.delete("LastVideoMsg", "ServerName = ?", new String[] {devInfo.servName });
								sqlDB.close();
							}
							
						}
					}
				}
			}
		}
		return index;
    }
    
    /**
     * Save path for add mode: stores the name in g_data, requires JniFun.checkSname to accept it,
     * and leaves only if SaveData did not return -1.
     */
    private void AddFunc(){
    	EditText stationText = (EditText)g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
		String servName = stationText.getText().toString();
		g_data.addDevName = servName;
		if(JniFun.checkSname(servName)){
			if(-1 != SaveData(g_data.deviceItemList,true)){
				DisAppearKeyboardAndTurn();
			}			
		}else{
			ShowWarn(m_Context.getResources().getString(R.string.device_was_uesd));
		}
    }
    
    /**
     * Edit mode for the device at index in g_data.servList; the touch listeners return true, so
     * each gesture is fully handled by these listeners.
     */
    public void Show(int index)
    {
        InitInterface(true,index);
       	m_ScrollView.setOnTouchListener(ReSetBtnStatus);
       	m_BackBtn.setOnTouchListener(backBtnListener);
   	    m_ConnBtn.setOnTouchListener(EConnListener);
   	    m_SaveBtn.setOnTouchListener(ESaveListener);
    }
    
    /**
     * Hides the soft keyboard if a view has focus, then returns to the device list after
     * DISAPPEAR_KERBOARD_TIME.
     */
    private void DisAppearKeyboardAndTurn(){
		InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(imm.isActive()&&((Activity)m_Context).getWindow().getCurrentFocus() != null){
    		imm.hideSoftInputFromWindow(((Activity)m_Context).getWindow()
    				.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	
    	// Created on the calling UI thread, so handleMessage, and with it the animation and
    	// DeviceWindow.Show, run on that thread.
    	final Handler han = new Handler(){
		public void handleMessage(Message msg)
		{
			if(msg.what == MSG_FLAG){
				AnimationShow.ShowBeforeAnimation(m_Context, m_AddDeviceLayout);
				DeviceWindow deviceWindow = new DeviceWindow(m_Context);
				deviceWindow.Show();
			}
		};
     };
     

     // The worker thread only sleeps and posts; the screen switch must stay on the UI thread,
     // which is why it goes through the handler.
     new Thread() {
        @Override
        public void run() {
    	try {
			Thread.sleep(DISAPPEAR_KERBOARD_TIME);
    	} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message m = new Message();
		m.what = MSG_FLAG;
		han.sendMessage(m);
        };
     }.start();
}

    /**
     * First entry only bumps g_data.enterCount and skips the transition animation; every later
     * entry plays ShowAfterAnimation. It then installs this layout, sets up both spinners and
     * fills the list. Row access is done in posted runnables, because the list creates its child
     * views only after a layout pass.
     */
    private void InitInterface(boolean spinnerStatus,int id){
	   	if(g_data.enterCount == 0) {
			g_data.enterCount++;
		}else {
			AnimationShow.ShowAfterAnimation(m_Context, m_AddDeviceLayout);
		}
	   	((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((Activity)m_Context).setContentView(m_AddDeviceLayout);
        // Recording the layout in g_data lets other code know which screen is current.
        g_data.currentLayout = m_AddDeviceLayout;
        
        Log.e("","---------------#1111> " + m_netTypeId);
        // Keeps the server-type row hidden when a previous DDNS choice is still held in this
        // instance.
        if(m_netTypeId == 1){
        	m_DisappearLayout.setVisibility(View.GONE);
        }
        InitSpinner(m_AddDeviceLayout, spinnerStatus);
        InitSpinnerServer(m_AddDeviceLayout);
        
        if(spinnerStatus)
        {
			final DeviceMemberInfo deviceInfo = new DeviceMemberInfo();
			// Edit mode reads every field from the native entry g_data.servList[id], so id must be
			// a valid index into that array.
			deviceInfo.servName = JniFun.getServName(g_data.servList[id]);
			deviceInfo.ip = JniFun.getServIP(g_data.servList[id]);
			deviceInfo.uname = JniFun.getUserName(g_data.servList[id]);
			deviceInfo.upwd = JniFun.getUserPwd(g_data.servList[id]);
			deviceInfo.port = String.valueOf(JniFun.getServPort(g_data.servList[id]));
			deviceInfo.netType = JniFun.getNettype(g_data.servList[id]);
			deviceInfo.SType = JniFun.getServType(g_data.servList[id]);
			Log.e("","---------------#1222222> " + deviceInfo.netType);
			if(deviceInfo.netType == 0){
				m_DisappearLayout.setVisibility(View.GONE);
			}
			// Preselects the stored server type; setSelection with animate=true also runs the
			// listener, which updates m_STypeId.
			m_Server.setSelection(JniFun.getServType(g_data.servList[id]),true);
			final InitAdapter initAdapter = new InitAdapter(m_Context,deviceInfo);
	        g_data.deviceItemList.setAdapter(initAdapter);
	        //控制网络类型
	        g_data.deviceItemList.post(new Runnable() {
			@Override
				public void run() {
					// Runs only when every adapter row has a view; on a screen too short to show
					// all rows the focus and type selection are skipped.
					if(initAdapter.getCount() == g_data.deviceItemList.getChildCount()) {
						g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content).requestFocus();
						// The stored type is mapped to the opposite spinner position: stored 0
						// selects position 1 and stored 1 selects position 0. That selection then
						// drives row visibility through InitSpinner's listener.
						if(deviceInfo.netType == 0){
							m_netTypeId = 1;
						}else if(deviceInfo.netType == 1){
							m_netTypeId = 0;
						}
				        m_NetSpinner.setSelection(m_netTypeId, true);
					}
				}
			});
	        
            // Only a stored type of 1 attaches the serial watcher in edit mode; IfSetEnable runs
            // first so the server spinner matches the existing text.
            if(deviceInfo.netType == 1){
            	g_data.deviceItemList.post(new Runnable() {
    				@Override
    				public void run() {
    					if(g_data.deviceItemList.getChildCount() > 1){
    						m_Watcher = (EditText)g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
    						IfSetEnable(m_Watcher.getText().toString());
        					m_Watcher.addTextChangedListener(textWatcherListener);
    					}
    				}
    			});
            }
        }
        else
        {
            final AddAdapter addAdapter = new AddAdapter(m_Context);
            g_data.deviceItemList.setAdapter(addAdapter);
            
            g_data.deviceItemList.post(new Runnable() {
				@Override
				public void run() {
					// Posted runnables run in order on the UI thread, so this default fill
					// completes before the watcher below is attached.
					if(addAdapter.getCount() == g_data.deviceItemList.getChildCount()) {
				        g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content).requestFocus();
						if(m_STypeId == -1){
								g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.GONE);
							}else{
									g_data.deviceItemList.getChildAt(1).findViewById(R.id.code_der).setVisibility(View.VISIBLE);
								}
						EditText name = (EditText)g_data.deviceItemList.getChildAt(0).findViewById(R.id.item_content);
						EditText user = (EditText)g_data.deviceItemList.getChildAt(3).findViewById(R.id.item_content);
						EditText pwd = (EditText)g_data.deviceItemList.getChildAt(4).findViewById(R.id.item_content);
						// Default name is "Dev_" plus one more than JniFun.getBlankIndex, e.g. a
						// return of 2 gives "Dev_3"; user and password both default to "admin".
						name.setText("Dev_"+(JniFun.getBlankIndex()+1));
						user.setText("admin");
						pwd.setText("admin");
					}
				}
			});
            
            g_data.deviceItemList.post(new Runnable() {
				@Override
				public void run() {
					// isShown is checked too, so the watcher is not attached while the list is
					// hidden.
					if(g_data.deviceItemList.getChildCount() > 1 && 
							g_data.deviceItemList.isShown()){
						m_Watcher = (EditText)g_data.deviceItemList.getChildAt(1).findViewById(R.id.item_content);
						IfSetEnable(m_Watcher.getText().toString());
    					m_Watcher.addTextChangedListener(textWatcherListener);
					}
				}
			});
        }
    
   }
   
    /**
     * Hides the keyboard, and for a saved index (not -1) shows the progress dialog and runs
     * ConnectFun.Connect on a worker thread. The handler then routes the result on the UI thread:
     * -1 is a login failure and -2 a wrong user name, both returning to DeviceWindow. Any other
     * value counts as success and opens a fresh FourX after clearing the stored scroll offsets and
     * last date.
     */
    public void ConnTurnToPreview(final int index, final Context context,
    		final int msgFlag, final data gData,final RelativeLayout turnLayout){
		InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive()&&((Activity)m_Context).getWindow().getCurrentFocus() != null){
	    	imm.hideSoftInputFromWindow(((Activity)m_Context).getWindow()
	    			.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		if(-1 != index){
			m_ProgressDlg.show();
			final Handler runProgress = new Handler(){
				public void handleMessage(Message msg)
				{
					if(msg.what == msgFlag){
						m_ProgressDlg.hide();
	 					// The result travels in msg.obj and is unboxed here, so Connect must
	 					// return an int or Integer.
	 					int connRetFlag = (Integer)msg.obj;
						if(connRetFlag == -1) {
							Toast.makeText(m_Context,	m_Context.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
	    	 	        	AnimationShow.ShowBeforeAnimation(context, turnLayout);
							DeviceWindow devWnd = new DeviceWindow(m_Context);
							devWnd.Show();
						}else if(connRetFlag == -2) {
							Toast.makeText(m_Context,	m_Context.getResources().getString(R.string.user_name_incorrect), Toast.LENGTH_LONG).show();
	    	 	        	AnimationShow.ShowBeforeAnimation(context, turnLayout);
							DeviceWindow devWnd = new DeviceWindow(m_Context);
							devWnd.Show();
						}else {
							Toast.makeText(m_Context,	m_Context.getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
							gData.ChannelScrollOffset = new Point();
							gData.NvrScrollOffset = new Point();
							gData.LastSelectedDate = null;
							gData.fourWnd = new FourX(context);
	    	 	        	AnimationShow.ShowBeforeAnimation(context, turnLayout);
							gData.fourWnd.Show(false);
						}
					}
				};
			};
			
		   new Thread() {
		        public void run() {
					Message m = new Message();
					m.what = msgFlag;
					ConnectFun connectFun = new ConnectFun(context);
					m.obj = connectFun.Connect(index);
					runProgress.sendMessage(m);
		        };
		     }.start();
		}
	}
	
	/**
	 * Appends one line to a fixed log file through writeTxtToFile.
	 */
	private void setdata(String tcontent){
		String filePath = "/sdcard/wapa/logs/";
		String fileName = "wapatestlogs.txt";
		writeTxtToFile(tcontent, filePath, fileName);
	}
	
	/**
	 * Appends strcontent plus CRLF at the current end of the file, creating missing parent
	 * directories first. "rwd" mode writes the content to storage synchronously, and any failure
	 * is logged instead of thrown.
	 */
	public void writeTxtToFile(String strcontent,String filePath,String fileName) {
		String strFilePath = filePath + fileName;
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Seeking to file.length() makes each call append instead of overwrite; the finally
			// block closes the file even when the write throws.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			try {
				raf.seek(file.length());
				raf.write(strContent.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}
	}
	
	/**
	 * Ensures the directory, creates the file if missing and returns the File; failures are only
	 * printed, so the returned object may point to a file that does not exist.
	 */
	public File makeFilePath(String filePath, String fileName) {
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
	
	/**
	 * mkdir creates only the last path segment, so the parent directories must already exist for
	 * this to succeed.
	 */
	public static void makeRootDirectory(String filePath) {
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
	
	/**
	 * At exactly MainActivity.STR_MAX_LEN characters it locks the server spinner and, when the
	 * last two characters give n in 1..3, selects position n-1 (suffix "02" selects 1). Shorter
	 * text unlocks the spinner, and longer text changes nothing.
	 */
	public void IfSetEnable(String str){
		if(str.length() == MainActivity.STR_MAX_LEN){
			m_Server.setEnabled(false);//设置不可编辑
			int index = Integer.valueOf(str.substring(MainActivity.STR_MAX_LEN - 2));
			if(index > 0 && index < 4){
				m_Server.setSelection(index-1,true);
			}
		}else if(str.length() < MainActivity.STR_MAX_LEN){
			m_Server.setEnabled(true);
		}
	}
	
	/**
	 * Returns true only for 1..standardLength; too long shows notFitStr and zero shows nullStr,
	 * e.g. a 37-character name against 36 gives the "not fit" warning.
	 */
	public boolean DetectLength(int srcLength,int standardLength,String notFitStr,String nullStr){
		boolean ret = false;
		if(srcLength > standardLength){
			ShowWarn(notFitStr);
		}else if(srcLength == 0){
			ShowWarn(nullStr);
		}else{
			ret = true;
		}
		return ret;
	}
}
