/*
 * Shows a six-item operation menu as a popup grid under a given layout and switches the app
 * between pages when an item is tapped. The constructor inflates the grid once. Show calls
 * Interface, which fills the shared g_data.operType arrays, binds them to the grid and opens the
 * popup stored in g_data.menuWindow, then wires the click, focus and touch listeners. A tap goes
 * to ItemClickFunc, which dismisses that popup and stops preview or playback work held in the
 * shared data object. It then opens the window for the chosen item, unless the menu was opened
 * from that same page.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Menu
{
	/**
	 * Application-wide state shared with the other windows; the popup, the chosen operation and
	 * the playback and talk flags are read and written through it.
	 */
	data g_data;
	Context m_Context;
	LineGridView m_OperGrid;
	LinearLayout m_listLayout;
	RelativeLayout m_AllLayout;

	/**
	 * Popup height in density-independent pixels; Interface converts it to physical pixels.
	 */
	int MENU_HEIGHT = 170;
	/**
	 * Needs an Activity context, since it is cast to Activity to reach the Application here and
	 * the WindowManager in Interface.
	 */
	public Menu(Context context)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
    	m_listLayout = (LinearLayout) LayoutInflater.from(m_Context).inflate(R.layout.chooice_oper_x, null); 
    	m_OperGrid = (LineGridView) m_listLayout.findViewById(R.id.gridView);
    	// Three columns, so the six items form two rows.
    	m_OperGrid.m_Col = 3;
    	m_OperGrid.m_Color = Color.WHITE;
	}
	
	public void Show(RelativeLayout location, final ImageView menuBtn, final TextView menuBack, final int pageId)
	{  
		// Interface must run first, because it creates the adapter and popup that the listeners
		// below act on.
		Interface(location);
		m_OperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{ 
				// position is the item index 0 to 5, in the order in which Interface fills
				// operType.
				ItemClickFunc(position,menuBack,pageId);
			}
		});
		
		 m_OperGrid.setOnFocusChangeListener(new View.OnFocusChangeListener()
		 {
			 public void onFocusChange(View v, boolean hasFocus)
			 {
				 // Highlights the menu button and its label while the grid holds focus, and clears
				 // both once focus leaves.
				 if (hasFocus)
				 {
					 menuBtn.setImageResource(R.drawable.menu_d);
					 menuBtn.setBackgroundColor(g_data.COLOR_MAIN);
					 menuBack.setBackgroundColor(Color.WHITE);
				 }
				 else
				 {
					 menuBtn.setImageResource(R.drawable.menu);
					 menuBtn.setBackgroundResource(0);
					 menuBack.setBackgroundResource(0);
					 System.gc();
				 }
			 }
		 });
		 
		m_OperGrid.setOnTouchListener(stopScrollGridListener);
	}

	 private View.OnTouchListener stopScrollGridListener = new View.OnTouchListener()
	 {
		 public boolean onTouch(View v, MotionEvent event)
		 {
			 // Consumes only ACTION_MOVE, so a drag cannot scroll the grid while down and up
			 // events still reach it and produce item clicks.
			 return (event.getAction() == MotionEvent.ACTION_MOVE); 
		 }
	 };
	 
	private void Interface(RelativeLayout location)
	{
		// The anchor's parent is kept for the page-change animation in ItemClickFunc.
		m_AllLayout = (RelativeLayout)location.getParent();
		
		// Index order fixes what each position does in ItemClickFunc: 0 DeviceWindow, 1 FourX, 2
		// ChooseDateWindow, 3 ShowFile, 4 HelpWindow, 5 AboutWindow.
		g_data.operType.operPngId[0] = R.drawable.device;
		g_data.operType.operPngId[1] = R.drawable.view;
		g_data.operType.operPngId[2] = R.drawable.lookback;
		g_data.operType.operPngId[3] = R.drawable.picture;
		g_data.operType.operPngId[4] = R.drawable.nvr;
		g_data.operType.operPngId[5] = R.drawable.version;
		
		g_data.operType.operStr[0] = m_Context.getResources().getString(R.string.management);
		g_data.operType.operStr[1] = m_Context.getResources().getString(R.string.preview);
		g_data.operType.operStr[2] = m_Context.getResources().getString(R.string.view);
		g_data.operType.operStr[3] = m_Context.getResources().getString(R.string.manager_pic);
		g_data.operType.operStr[4] = m_Context.getResources().getString(R.string.help);
		g_data.operType.operStr[5] = m_Context.getResources().getString(R.string.about);
		
		List<Map<String, Object>> gridItemList = new ArrayList<Map<String, Object>>();

		// Loops over operStr's length, so operPngId must hold at least as many entries; the map
		// keys match the adapter's from-array below.
		for (int i = 0; i < g_data.operType.operStr.length; i++)
		{
		        Map<String, Object> itemMap = new HashMap<String, Object>();
		        itemMap.put("image", g_data.operType.operPngId[i]); 
		        itemMap.put("state", g_data.operType.operStr[i]); 
		        gridItemList.add(itemMap);
		}

		// Each row of the items layout gets the "image" value in item_image and the "state" value
		// in item_text.
		SimpleAdapter listAdapter = new SimpleAdapter(m_Context, gridItemList,
		    R.layout.items, new String[] { "image", "state",},
		    new int[] { R.id.item_image, R.id.item_text,});
		
		m_OperGrid.setAdapter(listAdapter);

		WindowManager manager =((Activity) m_Context).getWindowManager(); 
		int width= manager.getDefaultDisplay().getWidth(); 
		// Converts dp to px with rounding, e.g. density 2.0 gives 170 * 2.0 + 0.5 = 340.5,
		// truncated to 340.
		int height = (int) (MENU_HEIGHT * m_Context.getResources().getDisplayMetrics().density+0.5f);
		// Kept in shared data so ItemClickFunc can dismiss it after a tap.
		g_data.menuWindow = new PopupWindow(m_listLayout, width, height); 

		g_data.menuWindow.setBackgroundDrawable(m_Context.getResources().getDrawable(R.layout.background));
		g_data.menuWindow.showAsDropDown(location, 0, 0);
		g_data.menuWindow.showAtLocation(location, Gravity.BOTTOM, 0, 0);
		g_data.menuWindow.showAsDropDown(location);
		// These flags are set after the popup is already showing, so the update() call below is
		// needed to apply them.
		g_data.menuWindow.setFocusable(true);
		g_data.menuWindow.setTouchable(true); 
		g_data.menuWindow.setOutsideTouchable(true);
		g_data.menuWindow.update();
	}
	
	// pageId is the index of the page the menu was opened from
	private void ItemClickFunc(int id,final TextView tv,int pageId)
	{
		// Blanks the live and playback views first; only choosing preview while already on the
		// preview page restores the live view, through setView in case 1.
		JniFun.setNoView();
		JniFun.setPBNoView();
		
		g_data.operation = id;
		g_data.menuWindow.dismiss();
		
		g_data.bStopThread = true;
		
		tv.setBackgroundColor(g_data.COLOR_ORI);
		
		// Leaving the preview page (page 1) for any other item stops the camera streams, clears
		// voiceStatus and ends an open talk session; choosing preview again keeps them running.
		if (pageId == 1 && 1 != id)
    	{
			JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds, g_data.OsdCollect.osdNO);
			
			if (g_data.voiceStatus)
	        {           		
				g_data.voiceStatus = false;
	        }
			
			if (g_data.SpeakOn)
			{
				JniFun.stopTalk();
				g_data.SpeakOn = false;			
	        }
    	}
	    
	    // Any playback in progress (flag 1) is torn down, whichever item is chosen: its audio,
	    // then pause and file stop, then a 500 ms wait on this UI thread before the flag is
	    // cleared.
	    if (1 == g_data.playbackFlag)
	    {	    	
	    	if (g_data.viewVoiceMode)
	    	{
	    		JniFun.stopPBAudio();
				g_data.viewVoiceMode = false;
	    	}
	    	
	    	JniFun.playPauseCam(g_data.servId, g_data.devId, g_data.playbackCamId, g_data.PLAY_PAUSE);
	    	JniFun.stopFilePlay(g_data.servId, g_data.devId);
	    	
	    	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	    	g_data.playbackFlag = 0;
	    }		
		
		// Each case opens its page only when the menu came from a different page, so choosing the
		// current page just closes the menu; case 1 is the exception.
		switch (id)
		{
			case 0:
				if (pageId != 0)
				{
                     AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
                     DeviceWindow deviceWindow=new DeviceWindow(m_Context);
                     deviceWindow.Show();
				}
			break;
				
			case 1:
				// devId -1 means no device is selected; then only when loginInfo equals
				// LOGIN_FALSE does a toast appear and the device page open, otherwise nothing
				// opens.
				if (-1 != g_data.devId)
				{
					if (pageId != 1)
					{
						AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
						
						g_data.fourWnd = new FourX(m_Context);
						g_data.fourWnd.Show(false);
					}
					else
					{
						// Restores the live view blanked at the start of this method.
						JniFun.setView();
					}
				}
				else
				{
					if (g_data.LOGIN_FALSE == g_data.loginInfo)
					{
						Toast.makeText(m_Context, m_Context.getResources().
								getString(R.string.chooice_device_conn), Toast.LENGTH_LONG).show();
						
						if (pageId != 0)
						{
							AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
							DeviceWindow deviceWnd = new DeviceWindow(m_Context);
							deviceWnd.Show();
						}
					}
				}		
			break;
			
			case 2:
				if (-1 != g_data.devId)
				{
					if (pageId != 2)
					{
						// The playback date chooser opens only if the native side reports playback
						// rights for the current server.
						if (JniFun.checkRightPB(g_data.servId))
						{
							AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
							ChooseDateWindow chooseDateWindow = new ChooseDateWindow(m_Context);
							chooseDateWindow.Show();
						}
						else
						{
							Toast.makeText(m_Context, m_Context.getResources().getString(R.string.user_has_no_right), Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					if (g_data.LOGIN_FALSE == g_data.loginInfo)
					{
						Toast.makeText(m_Context, m_Context.getResources().
								getString(R.string.chooice_device_conn), Toast.LENGTH_LONG).show();
						
						if (pageId != 0)
						{
							AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
							DeviceWindow dWnd = new DeviceWindow(m_Context);
							dWnd.Show();
						}
					}
				}		
			break;
			
			case 3:
				if (pageId != 3)
				{
                    AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
                    ShowFile fileSelectWnd = new ShowFile(m_Context);
                    fileSelectWnd.Show();
				}
			break;
			
			case 4:
				if (pageId != 4)
				{
                    AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
                    HelpWindow helpWnd = new HelpWindow(m_Context);
                    helpWnd.Show();
				}
			break;
			
			case 5:
				if (pageId != 5)
				{
                    AnimationShow.ShowBeforeAnimation(m_Context,m_AllLayout);
                    AboutWindow aboutWnd = new AboutWindow(m_Context);
                    aboutWnd.Show();
				}
			break;
				
			default:
			break;
		}
	}
}
