/*
 * Builds the channel picker for one server: Show makes the inflated layout the activity's content,
 * fills the list through JniFun and wires the listeners. m_Selected holds the checked camera
 * numbers and is filled first from the shared OsdCollect. Row taps toggle a camera within the
 * MAX_SCREEN limit, and the view button is enabled only while something is checked. The view
 * button hands the selection to ViewSelected, which records it; both it and the back button then
 * pass control to a new FourX through BackToFourX. The scroll position is kept in g_data, so the
 * next Show opens the list at the same place.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Channel list of a DVR (device 0). At most data.MAX_SCREEN cameras can be checked; the view button
 * shows the checked ones in FourX, in the order they were checked, and saves them in channelIDs.db.
 */
public class ChooiceWindow
{
	data g_data;
	Context m_Context;
	RelativeLayout m_ChannelLayout;
	ImageView m_BackBtn;
	TextView m_ViewBtn;
	ListView m_ChannelList;
	DefSimpleAdapter m_Adapter;
	/**One row per camera: "id" is the 1-based camera number, "name" its OSD text.*/
	List<Map<String, String>> m_Rows;
	/**Camera id of each row.*/
	int[] m_CamIndex;
	/**
	 * Number of valid entries in m_CamIndex, as getCamNum returns it.
	 */
	int m_CamNum;
	/**Checked camera ids, in screen order.*/
	ArrayList<Integer> m_Selected;
	/**
	 * Server given to Show; every JniFun query and the saved LastVideoMsg row use it.
	 */
	int m_ServId;

	public ChooiceWindow(Context context)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
		m_ChannelLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.chooice_channel_x, null);
		m_BackBtn = (ImageView)m_ChannelLayout.findViewById(R.id.ch_back);
		m_ViewBtn = (TextView)m_ChannelLayout.findViewById(R.id.ch_view);
		m_ChannelList = (ListView)m_ChannelLayout.findViewById(R.id.ch_list);
		m_Rows = new ArrayList<Map<String, String>>();
		m_Selected = new ArrayList<Integer>();
		// Sized for the most cameras a device can report, since getCamNum fills it in place.
		m_CamIndex = new int[g_data.MAX_CAMERA];
	}

	public void Show(int servId)
	{
		m_ServId = servId;
		AnimationShow.ShowAfterAnimation(m_Context, m_ChannelLayout);
		InitInterface();
		m_BackBtn.setOnTouchListener(backBtnListener);
		m_ViewBtn.setOnTouchListener(viewBtnListener);
		m_ChannelList.setOnItemClickListener(itemClickListener);
		m_ChannelList.setOnScrollListener(listScrollListener);
	}

	private void InitInterface()
	{
		((Activity)m_Context).setContentView(m_ChannelLayout);
		data.currentLayout = m_ChannelLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Device 0 only: returns the count and writes the 0-based camera numbers into m_CamIndex,
		// which the rows show 1-based (camera 2 shows as id 3).
		m_CamNum = JniFun.getCamNum(m_ServId, 0, m_CamIndex);
		for(int i = 0; i < m_CamNum; i++)
		{
			String name = JniFun.getCamOsdText(m_ServId, 0, m_CamIndex[i]);
			// An empty OSD text falls back to the osd string followed by the 1-based number.
			if(0 == name.length())
			{
				name = m_Context.getResources().getString(R.string.osd) + (m_CamIndex[i] + 1);
			}
			Map<String, String> row = new HashMap<String, String>();
			row.put("id", String.valueOf(m_CamIndex[i] + 1));
			row.put("name", name);
			m_Rows.add(row);
		}
		// The cameras shown now start checked, as long as the DVR still has them.
		for(int i = 0; i < g_data.OsdCollect.length && m_Selected.size() < data.MAX_SCREEN; i++)
		{
			for(int j = 0; j < m_CamNum; j++)
			{
				// Entries of other devices are skipped, and the contains check keeps a camera
				// listed twice in OsdCollect from being taken twice; the order follows OsdCollect.
				if(0 == g_data.OsdCollect.devIds[i] && m_CamIndex[j] == g_data.OsdCollect.osdNO[i]
						&& !m_Selected.contains(m_CamIndex[j]))
				{
					m_Selected.add(m_CamIndex[j]);
					// Each OsdCollect entry matches at most one list row.
					break;
				}
			}
		}

		// DefSimpleAdapter binds only "id"; the name and the check are set here.
		m_Adapter = new DefSimpleAdapter(m_Context, m_Rows, R.layout.channel_item_x,
				new String[]{"id"}, new int[]{R.id.channel_id})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// super.getView sets the id; the name and the check come from m_Rows and
				// m_Selected, so a reused row view shows its own camera's state.
				View view = super.getView(position, convertView, parent);
				((RunTextView)view.findViewById(R.id.channel_text)).setText(m_Rows.get(position).get("name"));
				((CheckBox)view.findViewById(R.id.check_channel)).setChecked(m_Selected.contains(m_CamIndex[position]));
				return view;
			}
		};
		m_ChannelList.setAdapter(m_Adapter);
		// x is the first visible row, y its top offset in pixels.
		m_ChannelList.setSelectionFromTop(g_data.ChannelScrollOffset.x, g_data.ChannelScrollOffset.y);
		// The button starts disabled when none of the shown cameras is on this DVR.
		SetViewBtn(m_ViewBtn, !m_Selected.isEmpty());
	}

	/**Enables the view button only when something is picked, with the backgrounds NvrAdapter uses.*/
	static void SetViewBtn(TextView viewBtn, boolean enable)
	{
		viewBtn.setEnabled(enable);
		viewBtn.setBackgroundResource(enable ? R.layout.background_x : R.layout.background_touch);
	}

	/**
	 * Leaves a channel screen for a new FourX. With newCollect null, OsdCollect stays as it is;
	 * otherwise the shown screens are stopped and newCollect becomes OsdCollect.
	 */
	static void BackToFourX(Context context, RelativeLayout oldLayout, data.OsdSelectedClass newCollect)
	{
		data gData = (data)((Activity)context).getApplication();
		if(null != newCollect)
		{
			// The old screens are stopped with the old collection before it is replaced, so what
			// is stopped is what was shown.
			JniFun.stopCam(gData.servId, gData.OsdCollect.devIds, gData.OsdCollect.osdNO);
			// Same clean-up as leaving the preview through the menu.
			if(gData.voiceStatus)
			{
				gData.voiceStatus = false;
			}
			if(gData.SpeakOn)
			{
				JniFun.stopTalk();
				gData.SpeakOn = false;
			}
			gData.OsdCollect = newCollect;
		}
		AnimationShow.ShowBeforeAnimation(context, oldLayout);
		gData.fourWnd = new FourX(context);
		gData.fourWnd.Show(false);
	}

	/**Stores the checked cameras in OsdCollect and in the server's LastVideoMsg row, then shows them.*/
	private void ViewSelected()
	{
		// Camera numbers stay 0-based, as OsdCollect holds them; the order is the check order.
		data.OsdSelectedClass collect = new data.OsdSelectedClass();
		String stringD = new String();
		String stringChannel = new String();
		for(int i = 0; i < m_Selected.size(); i++)
		{
			collect.devIds[i] = 0;
			collect.osdNO[i] = m_Selected.get(i);
			// Each checked camera adds "0." to DvrId and its number plus "." to ChannelId; cameras
			// 2 and 5 add "2." then "5.".
			stringD = stringD + "0.";
			stringChannel = stringChannel + m_Selected.get(i) + ".";
		}
		collect.length = m_Selected.size();

		String serName = JniFun.getServName(m_ServId);
		SQLiteDatabase sqlDB = new ChannelSqlite(m_Context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DvrId", stringD);
		values.put("ChannelId", stringChannel);
		// Update first; when no row has this server name, the same values plus the name are
		// inserted.
		if(0 == sqlDB.update("LastVideoMsg", values, "ServerName = ?", new String[]{serName}))
		{
			values.put("ServerName", serName);
			sqlDB.insert("LastVideoMsg", null, values);
		}
		sqlDB.close();

		// The new collection replaces OsdCollect inside BackToFourX, after the old screens are
		// stopped.
		BackToFourX(m_Context, m_ChannelLayout, collect);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Boxed so that remove takes the object: remove(int) would drop the entry at that
			// position instead.
			Integer cam = Integer.valueOf(m_CamIndex[position]);
			CheckBox check = (CheckBox)view.findViewById(R.id.check_channel);
			if(m_Selected.contains(cam))
			{
				m_Selected.remove(cam);
				check.setChecked(false);
			}
			else if(m_Selected.size() >= data.MAX_SCREEN)
			{
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.channel_too_many, data.MAX_SCREEN),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				m_Selected.add(cam);
				check.setChecked(true);
			}
			SetViewBtn(m_ViewBtn, !m_Selected.isEmpty());
		}
	};

	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Only at rest and with rows on screen, since getChildAt(0) is null in an empty list.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && m_ChannelList.getChildCount() > 0)
			{
				g_data.ChannelScrollOffset.x = m_ChannelList.getFirstVisiblePosition();
				// The top is 0 or negative when the first row is partly scrolled off, and
				// setSelectionFromTop takes it back as it is.
				g_data.ChannelScrollOffset.y = m_ChannelList.getChildAt(0).getTop();
			}
		}
	};

	private View.OnTouchListener backBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_BackBtn.setImageResource(R.drawable.back_d);
					break;
				case MotionEvent.ACTION_UP:
					m_BackBtn.setImageResource(R.drawable.back);
					// Null keeps the current collection, so going back changes nothing on the
					// preview.
					BackToFourX(m_Context, m_ChannelLayout, null);
					break;
				default:
					break;
			}
			// Consuming ACTION_DOWN is what lets ACTION_UP reach this listener.
			return true;
		}
	};

	private View.OnTouchListener viewBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_ViewBtn.setBackgroundResource(R.layout.background_touch);
					break;
				case MotionEvent.ACTION_UP:
					m_ViewBtn.setBackgroundResource(R.layout.background_x);
					// ViewSelected never runs with an empty selection.
					if(!m_Selected.isEmpty())
					{
						ViewSelected();
					}
					break;
				default:
					break;
			}
			return true;
		}
	};
}
