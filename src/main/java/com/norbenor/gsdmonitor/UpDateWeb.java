/*
 * Shows a full-screen web page for updates. The constructor inflates web_update and finds its
 * WebView. show makes that layout the activity content, records it in data.currentLayout, locks
 * the screen to portrait and loads a fixed address.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class UpDateWeb {
	private Context m_Context;
	private RelativeLayout m_UpdateLayout;
	private	WebView m_WebView;
	
	public UpDateWeb(Context context)
	{
		m_Context = context;
		m_UpdateLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.web_update, null);	
	    m_WebView = (WebView)m_UpdateLayout.findViewById(R.id.webView1);
	}
	public void show()
	{
		((Activity)m_Context).setContentView(m_UpdateLayout);
		data.currentLayout = m_UpdateLayout;
    	((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	m_WebView.loadUrl(" http://updates.example");
    }
}
