/*
 * Shows the start page. The constructor inflates start_page once, and Show locks the activity to
 * portrait, makes that layout its content and sets startStatus on the shared application object.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class StartAnimation {
	Context m_Context;
	RelativeLayout		m_StartPageLayout;   //启动页面
	data g_data;
	
	public StartAnimation(Context context)
	{
		m_Context = context;
		m_StartPageLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.start_page, null);
		g_data = ((data)((Activity)m_Context).getApplication());
	}
	public void Show()
	{
    	((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((Activity)m_Context).setContentView(m_StartPageLayout);
		g_data.startStatus = true;
	}
}
