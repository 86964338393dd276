/*
 * Builds the camera picker for the server in g_data.servId: Show swaps the layout in,
 * InitInterface reads every DVR and its cameras from JniFun into parallel group and child lists,
 * pre-picks the cameras already on screen in g_data.OsdCollect, and hands everything to a new
 * NvrAdapter. Each child tap adds or removes a pick and rebuilds the adapter, keeping expanded
 * groups and scroll position. The view button turns the picks into a new OsdSelectedClass for
 * FourX; the back button returns without one.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list of a stream server (NVR): its DVRs as groups, their cameras as children. At most
 * data.MAX_SCREEN cameras can be picked; the view button shows them in FourX in the order picked.
 */
public class NvrList
{
	/**One camera row: its OSD text and its camera id.*/
	public static class IDToOsd
	{
		public String name;
		/**
		 * Camera id as JniFun reports it, not the row's position in its group.
		 */
		public int id;
	}

	/**One pick: DVR (group position) and child position in that group.*/
	public static class GroupChannel
	{
		public int group;
		public int channel;

		public GroupChannel(int group, int channel)
		{
			this.group = group;
			this.channel = channel;
		}
	}

	data g_data;
	Context m_Context;
	RelativeLayout m_NvrLayout;
	ImageView m_BackBtn;
	TextView m_ViewBtn;
	ExpandableListView m_NvrList;
	/**
	 * Index i is DVR index i; m_ChildList.get(i) holds that DVR's cameras in JniFun order.
	 */
	List<String> m_GroupList;
	List<List<IDToOsd>> m_ChildList;
	/**
	 * Entries are unique (FindSelected guards each add) and never exceed data.MAX_SCREEN.
	 */
	List<GroupChannel> m_Selected;

	public NvrList(Context context)
	{
		m_Context = context;
		g_data = (data)((Activity)m_Context).getApplication();
		m_NvrLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.nvr_list_x, null);
		m_BackBtn = (ImageView)m_NvrLayout.findViewById(R.id.nvr_back);
		m_ViewBtn = (TextView)m_NvrLayout.findViewById(R.id.nvr_view);
		m_NvrList = (ExpandableListView)m_NvrLayout.findViewById(R.id.nvr_expand_list);
		m_GroupList = new ArrayList<String>();
		m_ChildList = new ArrayList<List<IDToOsd>>();
		m_Selected = new ArrayList<GroupChannel>();
	}

	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_NvrLayout);
		InitInterface();
		m_BackBtn.setOnTouchListener(backBtnListener);
		m_ViewBtn.setOnTouchListener(viewBtnListener);
		m_NvrList.setOnChildClickListener(childClickListener);
		m_NvrList.setOnScrollListener(listScrollListener);
	}

	private void InitInterface()
	{
		((Activity)m_Context).setContentView(m_NvrLayout);
		data.currentLayout = m_NvrLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// getCamNum writes camNum camera ids into this buffer and returns the count; the buffer is
		// reused for each DVR.
		int[] camIndex = new int[g_data.MAX_CAMERA];
		int dvrNum = JniFun.getDvrNum(g_data.servId);
		for(int d = 0; d < dvrNum; d++)
		{
			String dvrName = JniFun.getDvrOsdText(g_data.servId, d);
			if(0 == dvrName.length())
			{
				// An empty OSD text falls back to a numbered name, counting from 1: DVR 0 becomes
				// STAN_PRE_NAME + 1.
				dvrName = data.STAN_PRE_NAME + (d + 1);
			}
			m_GroupList.add(dvrName);

			List<IDToOsd> cams = new ArrayList<IDToOsd>();
			int camNum = JniFun.getCamNum(g_data.servId, d, camIndex);
			for(int i = 0; i < camNum; i++)
			{
				IDToOsd cam = new IDToOsd();
				cam.id = camIndex[i];
				cam.name = JniFun.getCamOsdText(g_data.servId, d, camIndex[i]);
				if(0 == cam.name.length())
				{
					// Numbered from the camera id, not the position: id 3 gets the osd string plus
					// 4.
					cam.name = m_Context.getResources().getString(R.string.osd) + (camIndex[i] + 1);
				}
				cams.add(cam);
			}
			m_ChildList.add(cams);
		}

		// The cameras shown now start picked, and their DVRs start expanded.
		boolean[] expanded = new boolean[dvrNum];
		// Both limits matter: stop at the end of OsdCollect or once MAX_SCREEN cameras are picked.
		for(int i = 0; i < g_data.OsdCollect.length && m_Selected.size() < data.MAX_SCREEN; i++)
		{
			int d = g_data.OsdCollect.devIds[i];
			// A devId outside this server's DVR range is skipped instead of indexing past
			// m_ChildList.
			if(d < 0 || d >= dvrNum)
			{
				continue;
			}
			for(int c = 0; c < m_ChildList.get(d).size(); c++)
			{
				// Matched by camera id; a camera shown twice is picked once.
				if(m_ChildList.get(d).get(c).id == g_data.OsdCollect.osdNO[i] && -1 == FindSelected(d, c))
				{
					m_Selected.add(new GroupChannel(d, c));
					expanded[d] = true;
					break;
				}
			}
		}
		SetAdapter(expanded);
	}

	/**
	 * NvrAdapter reads the pick count only when built, so every change of the picks builds a new
	 * one. The given groups are expanded again and the list goes back to g_data.NvrScrollOffset
	 * (x = first visible row, y = its top offset in pixels).
	 */
	private void SetAdapter(boolean[] expanded)
	{
		m_NvrList.setAdapter(new NvrAdapter(m_Context, m_GroupList, m_ChildList, m_Selected, m_ViewBtn));
		for(int i = 0; i < expanded.length; i++)
		{
			if(expanded[i])
			{
				m_NvrList.expandGroup(i);
			}
		}
		// Runs after the expands, since rows are counted with the expanded children.
		m_NvrList.setSelectionFromTop(g_data.NvrScrollOffset.x, g_data.NvrScrollOffset.y);
		// NvrAdapter sets the button only while drawing a child, so it is set here as well.
		ChooiceWindow.SetViewBtn(m_ViewBtn, !m_Selected.isEmpty());
	}

	private int FindSelected(int group, int channel)
	{
		for(int i = 0; i < m_Selected.size(); i++)
		{
			if(m_Selected.get(i).group == group && m_Selected.get(i).channel == channel)
			{
				return i;
			}
		}
		return -1;
	}

	private void SaveScroll()
	{
		// With no rows drawn there is nothing to measure, so the last saved offset stays.
		if(m_NvrList.getChildCount() > 0)
		{
			g_data.NvrScrollOffset.x = m_NvrList.getFirstVisiblePosition();
			// The top of the first visible row, negative when it is partly scrolled off.
			g_data.NvrScrollOffset.y = m_NvrList.getChildAt(0).getTop();
		}
	}

	/**Fills OsdCollect from the picks (devIds = DVR, osdNO = camera id) and shows them.*/
	private void ViewSelected()
	{
		data.OsdSelectedClass collect = new data.OsdSelectedClass();
		for(int i = 0; i < m_Selected.size(); i++)
		{
			GroupChannel pick = m_Selected.get(i);
			collect.devIds[i] = pick.group;
			// Picks hold list positions, so the camera id is looked up here: pick (1, 2) sends DVR
			// 1 and the id of that DVR's third camera.
			collect.osdNO[i] = m_ChildList.get(pick.group).get(pick.channel).id;
		}
		collect.length = m_Selected.size();
		ChooiceWindow.BackToFourX(m_Context, m_NvrLayout, collect);
	}

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			int index = FindSelected(groupPosition, childPosition);
			if(-1 != index)
			{
				// Removing frees a slot and shifts later picks forward: picks A, B, C with B
				// tapped leave A, C.
				m_Selected.remove(index);
			}
			else if(m_Selected.size() >= data.MAX_SCREEN)
			{
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.channel_too_many, data.MAX_SCREEN),
						Toast.LENGTH_SHORT).show();
				// At the limit nothing changes and the list is not rebuilt.
				return true;
			}
			else
			{
				m_Selected.add(new GroupChannel(groupPosition, childPosition));
			}
			// Expanded groups and scroll are read from the old adapter before SetAdapter replaces
			// it.
			boolean[] expanded = new boolean[m_GroupList.size()];
			for(int i = 0; i < expanded.length; i++)
			{
				expanded[i] = m_NvrList.isGroupExpanded(i);
			}
			SaveScroll();
			SetAdapter(expanded);
			return true;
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
			// Saving only once scrolling stops is enough, as SetAdapter restores from this offset.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				SaveScroll();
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
					// null instead of a collection, as the back button leaves the picks unused.
					ChooiceWindow.BackToFourX(m_Context, m_NvrLayout, null);
					break;
				default:
					break;
			}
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
					// With nothing picked the release only restores the background.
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
