/*
 * Shows a screen where the user turns a password on or off or changes it, keeping an int flag
 * "pwd_working" (0 off, 1 on) in the "pwd_status" preferences and the password string "pwd" in
 * "pwd_file". The constructor only inflates and binds views; Show plays the entry animation, puts
 * the layout on screen through InitInterface and only then attaches the listeners. m_CurrentMode
 * decides both which fields operMode shows and which branch the save handler runs, and the two tab
 * buttons switch it. A successful save, or the back button, hides the keyboard and shortly
 * afterwards hands over to AboutWindow.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class SecurityWindow {

	Context m_Context;
	RelativeLayout m_ContentLayout;
	
	TextView m_SecurityBtn, m_UpdatePwd;
	TextView m_OriPwd, m_NewPwd, m_SurePwd, m_SaveBtn;
	EditText m_OriCode, m_NewCode, m_SureCode;
	ScrollView m_SafetyScroll;
	ImageView m_BackBtn;
	
	/**
	 * 0 means no password is set and the form creates one, 1 means one is set and the form removes
	 * it, 2 means the form replaces it; always set alongside the matching operMode call.
	 */
	int m_CurrentMode;
	/**
	 * Code the worker thread in DisAppearKeyboardAndTurn puts in its message; the handler ignores
	 * messages without it.
	 */
	int MSG_FLAG = 0x247;
	data g_data;
	
	/**
	 * The context must be an Activity, because the constructor and later methods cast it to call
	 * getApplication and setContentView.
	 */
	public SecurityWindow(Context context) {
		m_Context = context;
		m_ContentLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.security_x, null);
		
		m_SecurityBtn = (TextView) m_ContentLayout.findViewById(R.id.add_code);
		m_UpdatePwd = (TextView) m_ContentLayout.findViewById(R.id.update_code);
		
		m_OriPwd = (TextView) m_ContentLayout.findViewById(R.id.ori_code);
		m_NewPwd = (TextView) m_ContentLayout.findViewById(R.id.new_code);
		m_SurePwd = (TextView) m_ContentLayout.findViewById(R.id.sure_code);
		m_SaveBtn = (TextView) m_ContentLayout.findViewById(R.id.save);
		
		m_OriCode = (EditText) m_ContentLayout.findViewById(R.id.ori_pwd);
		m_NewCode = (EditText) m_ContentLayout.findViewById(R.id.new_pwd);
		m_SureCode = (EditText) m_ContentLayout.findViewById(R.id.sure_pwd);
		
		m_SafetyScroll = (ScrollView) m_ContentLayout.findViewById(R.id.safety_scroll);
		
		// All three input fields get the same length hint.
		m_OriCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		m_NewCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		m_SureCode.setHint(m_Context.getResources().getString(R.string.pwd_limit));
		
		m_BackBtn = (ImageView) m_ContentLayout.findViewById(R.id.security_back);
		
		m_CurrentMode = 0;
		// This cast throws ClassCastException unless the application object is a data instance.
		g_data = (data)((Activity)m_Context).getApplication();
	}
	
	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_ContentLayout);
		
		InitInterface();
		
		// 添加点击事件监听器
		m_SafetyScroll.setOnTouchListener(scrollTouchListener);
		m_SaveBtn.setOnTouchListener(saveBtnClickListener);
		m_BackBtn.setOnTouchListener(backBtnClickListener);
		m_SecurityBtn.setOnClickListener(secBtnClickListener);
		m_UpdatePwd.setOnClickListener(modifyPwdBtnClickListener);
	}
	
	private void InitInterface()
	{
		// 设置当前的Layout
		((Activity)m_Context).setContentView(m_ContentLayout);
		// Assigned through the class name, so every screen that does the same shares this one
		// record of the visible layout.
		data.currentLayout = m_ContentLayout;
		
		// 获得是否打开密码的状态
		int isPwd = m_Context.getSharedPreferences("pwd_status", 0).getInt("pwd_working", 0);
		
		// 设置显示界面
		SetBtnColor(R.layout.left_s_angel, Color.WHITE, R.layout.right_angel, g_data.COLOR_MAIN);
		
		if (isPwd == 0)	// 密码没有打开
		{
			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));
			operMode(0);
			m_CurrentMode = 0;
			m_UpdatePwd.setEnabled(false);
			m_UpdatePwd.setTextColor(Color.GRAY);
		}
		else if (isPwd == 1)	// 密码已经打开
		{
			m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
			operMode(1);
			m_CurrentMode = 1;
			m_UpdatePwd.setEnabled(true);
		}
	}
	
	/**
	 * Labels are hidden with GONE but input fields with INVISIBLE, so hidden inputs still take
	 * their layout space. Any mode other than 0, 1 or 2 changes no visibility but still clears the
	 * text.
	 */
	private void operMode(int mode)
	{
		if (mode == 2)	// 更改密码模式
		{
			// 设置旧密码显示隐藏
			m_OriPwd.setVisibility(View.VISIBLE);
			m_NewPwd.setVisibility(View.VISIBLE);
			m_SurePwd.setVisibility(View.VISIBLE);
			m_OriCode.setVisibility(View.VISIBLE);
			m_NewCode.setVisibility(View.VISIBLE);
			m_SureCode.setVisibility(View.VISIBLE);
		}
		else if (mode == 0)	// 打开密码模式
		{
			// 设置旧密码显示隐藏
			m_OriPwd.setVisibility(View.GONE);
			m_NewPwd.setVisibility(View.VISIBLE);
			m_SurePwd.setVisibility(View.VISIBLE);
			m_OriCode.setVisibility(View.INVISIBLE);
			m_NewCode.setVisibility(View.VISIBLE);
			m_SureCode.setVisibility(View.VISIBLE);
		}
		else if (mode == 1)	// 关闭密码模式
		{
			// 设置旧密码显示隐藏
			m_OriPwd.setVisibility(View.VISIBLE);
			m_NewPwd.setVisibility(View.GONE);
			m_SurePwd.setVisibility(View.GONE);
			m_OriCode.setVisibility(View.VISIBLE);
			m_NewCode.setVisibility(View.INVISIBLE);
			m_SureCode.setVisibility(View.INVISIBLE);
		}
		
		// 将所有的显示框清空
		ClearAllText();
	}
	
	private void DisAppearKeyboardAndTurn()
	{
		// 隐藏输入法键盘
		InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Activity.INPUT_METHOD_SERVICE); 
		// getCurrentFocus is null when no view has focus; the check avoids calling getWindowToken
		// on null.
		if (imm.isActive() && ((Activity)m_Context).getWindow().getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(((Activity)m_Context).getWindow().getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// 转到关于窗口页面
		Handler han = new Handler(){
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			if (msg.what == MSG_FLAG)
    			{
    				AnimationShow.ShowBeforeAnimation(m_Context, m_ContentLayout);
    	    		
    				AboutWindow aboutWnd = new AboutWindow(m_Context);
    				aboutWnd.Show();
    			}
    		}
    	};
    	new Thread(){
    		public void run()
    		{
    			try {
					// An interrupted sleep is only logged; the message is still sent.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
    			Message m = new Message();
    			m.what = MSG_FLAG;
    			han.sendMessage(m);	
    		}
    	}.start();
	}
	
	private void ClearAllText()
	{
		m_OriCode.setText("");
		m_NewCode.setText("");
		m_SureCode.setText("");
	}
	
	/**
	 * Each tab gets a background resource and a text colour; passing the pairs the other way round
	 * marks the other tab as selected.
	 */
	private void SetBtnColor(int SecBtnBgID, int SecBtnColID, int UpPwdBgID, int UpPwdColID)
	{
		m_SecurityBtn.setBackgroundResource(SecBtnBgID);
		m_SecurityBtn.setTextColor(SecBtnColID);
		m_UpdatePwd.setBackgroundResource(UpPwdBgID);
		m_UpdatePwd.setTextColor(UpPwdColID);
	}
	
	/**
	 * Any drag inside the scroll view resets the save button to its normal background; returning
	 * false leaves the event to the scroll view so scrolling still works.
	 */
	private OnTouchListener scrollTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					break;
				
				case MotionEvent.ACTION_MOVE:
					m_SaveBtn.setBackgroundResource(R.layout.background_x);
					break;
				
				case MotionEvent.ACTION_CANCEL:
					break;
					
				case MotionEvent.ACTION_UP:
					
					break;
			}
			
			return false;
		}
	};
	
	/**
	 * Acts only on ACTION_UP. Returning true for every event consumes the gesture, so the button's
	 * own click handling never runs.
	 */
	private OnTouchListener saveBtnClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
					break;
					
				case MotionEvent.ACTION_UP:
					// Press feedback: background_touch is shown and background_x is restored 100
					// ms later.
					m_SaveBtn.setBackgroundResource(R.layout.background_touch);
					
					m_SaveBtn.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							m_SaveBtn.setBackgroundResource(R.layout.background_x);
							}
						}, 100);
					
					// Any field longer than 10 characters clears all three and ends the handling
					// with no toast and no write; exactly 10 is accepted, e.g. "12345678901" (11)
					// is rejected.
					if ((m_NewCode.getText().toString().length() > 10)
							|| (m_OriCode.getText().toString().length() > 10) 
							|| (m_SureCode.getText().toString().length() > 10))
					{
						ClearAllText();
						break;
					}
					
					// (START) 保存密码到 SharedPreferences 中
					SharedPreferences pwdContent = m_Context.getSharedPreferences("pwd_file", 0); 
					SharedPreferences.Editor pwdEditor = pwdContent.edit();	// 存放密码
					SharedPreferences pwdParams = m_Context.getSharedPreferences("pwd_status", 0); 
					SharedPreferences.Editor spEditor = pwdParams.edit();	// 存放密码被设置的状态
					
					// Example: new "1234" and confirm "1234" store "1234" and set pwd_working to
					// 1; confirm "1235" shows pwd_error and clears the fields.
					if (m_CurrentMode == 0)	// 现在为并没有设置密码的状态
					{
						// 判断新的密码是否与确认的密码一致，若不一致，则提示为错误，重新来过
						if (m_NewCode.getText().toString().length() == 0)
						{
							Toast.makeText(m_Context, 
									m_Context.getResources().getString(R.string.pwd_not_null), 
									Toast.LENGTH_SHORT).show();
						}
						else if (m_NewCode.getText().toString().equals(m_SureCode.getText().toString()))
						{
							spEditor.putInt("pwd_working", 1);
							pwdEditor.putString("pwd", m_NewCode.getText().toString());
							m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
							m_CurrentMode = 1;
							
							m_UpdatePwd.setEnabled(true);
							m_UpdatePwd.setTextColor(g_data.COLOR_MAIN);

							// The screen change is posted at least 50 ms later, so the commits
							// below still run first in this same call.
							DisAppearKeyboardAndTurn();
						}
						else	
						{
							Toast.makeText(m_Context, 
									m_Context.getResources().getString(R.string.pwd_error), 
									Toast.LENGTH_SHORT).show();
							
							// 将所有的文件框都变成空
							ClearAllText();
						}
					}
					else if (m_CurrentMode == 1)	// 现在为已经设置密码的状态
					{
						// 判断原始密码是否输入正确，若不正确，则提示密码错误，重新设置
						String savedPwd = pwdContent.getString("pwd", "");
						if (m_OriCode.getText().toString().equals(savedPwd))
						{
							spEditor.putInt("pwd_working", 0);
							// Switching off stores an empty string rather than removing the key.
							pwdEditor.putString("pwd", "");
							m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));
							m_CurrentMode = 0;
							
							m_UpdatePwd.setEnabled(false);
							m_UpdatePwd.setTextColor(Color.GRAY);
							
							DisAppearKeyboardAndTurn();
						}
						else
						{
							Toast.makeText(m_Context, 
									m_Context.getResources().getString(R.string.pwd_error), 
									Toast.LENGTH_SHORT).show();
							
							// 将所有的文件框都变成空
							ClearAllText();
						}
					}
					else if (m_CurrentMode == 2)
					{
						// Needs the stored password and a matching, non-empty new one. pwd_working
						// and m_CurrentMode are left unchanged.
						String savedPwd = pwdContent.getString("pwd", "");
						if (m_NewCode.getText().toString().length() == 0)
						{
							Toast.makeText(m_Context, 
									m_Context.getResources().getString(R.string.pwd_not_null), 
									Toast.LENGTH_SHORT).show();
						}
						else if (m_OriCode.getText().toString().equals(savedPwd) && 
								m_NewCode.getText().toString().equals(m_SureCode.getText().toString()))
						{
							pwdEditor.putString("pwd", m_NewCode.getText().toString());
							
							DisAppearKeyboardAndTurn();
						}
						else
						{
							Toast.makeText(m_Context, 
									m_Context.getResources().getString(R.string.pwd_error), 
									Toast.LENGTH_SHORT).show();
							
							// 将所有的文件框都变成空
							ClearAllText();
						}
					}
					
					// commit writes synchronously; the password file is written before the status
					// flag.
					pwdEditor.commit();
					spEditor.commit();
					// (END) 保存密码到 SharedPreferences 中
					break;
			}
			
			return true;
		}
	};
	
	/**
	 * Shows the pressed image on ACTION_DOWN and restores it on ACTION_UP, then leaves the screen
	 * the same way as a successful save, writing nothing.
	 */
	private OnTouchListener backBtnClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_BackBtn.setImageResource(R.drawable.back_d);
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
					break;
					
				case MotionEvent.ACTION_UP:
					m_BackBtn.setImageResource(R.drawable.back);
					DisAppearKeyboardAndTurn();
					break;
			}
			
			return true;
		}
	};
	
	/**
	 * Re-reads pwd_working instead of trusting m_CurrentMode, so coming back from the change tab
	 * restores the form that matches the stored state.
	 */
	private OnClickListener secBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SetBtnColor(R.layout.left_s_angel, Color.WHITE, R.layout.right_angel, g_data.COLOR_MAIN);
			
			SharedPreferences pwdParams = m_Context.getSharedPreferences("pwd_status", 0); 
			int isStatus = pwdParams.getInt("pwd_working", 0);
			
			if (isStatus == 0)
			{
				m_SecurityBtn.setText(m_Context.getResources().getString(R.string.open_pwd));
				operMode(0);
				
				m_UpdatePwd.setEnabled(false);
				m_UpdatePwd.setTextColor(Color.GRAY);
				
				m_CurrentMode = 0;
			}
			else if (isStatus == 1)
			{
				m_SecurityBtn.setText(m_Context.getResources().getString(R.string.shut_down_pwd));
				operMode(1);
				m_CurrentMode = 1;
				m_UpdatePwd.setEnabled(true);
			}
		}
	};
	
	/**
	 * setEnabled(false) blocks this tab's clicks, so it only opens while the last status check
	 * found a password set.
	 */
	private OnClickListener modifyPwdBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SetBtnColor(R.layout.left_angel, g_data.COLOR_MAIN, R.layout.right_s_angel, Color.WHITE);
			operMode(2);
			m_CurrentMode = 2;
		}
	};
}
