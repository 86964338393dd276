/*
 * Backs an expandable list of named groups, each holding channel entries, and marks selections
 * from a shared list of group and channel index pairs. A child row gets a checked box when its
 * pair is in that list. A group row shows an indicator image when any of its channels is selected.
 * Rendering a child also enables or disables the supplied view button, depending on whether the
 * selection list was empty.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NvrAdapter extends BaseExpandableListAdapter
{
	Context m_Context;
	List<String> m_GroupList = new ArrayList<String>();
	List<List<NvrList.IDToOsd>> m_ChildList = new ArrayList<List<NvrList.IDToOsd>>();
	List<NvrList.GroupChannel> m_ChannelSelected;
	/**
	 * Selection size captured at construction; getChildView uses this value, while getGroupView
	 * reads the list's current size.
	 */
	int m_length;
	
	/**
	 * Button held by the caller; getChildView toggles its enabled state and background.
	 */
	TextView m_ViewBtn;
	
	public NvrAdapter(Context context,
			List<String> groupList, List<List<NvrList.IDToOsd>> childList,
			               List<NvrList.GroupChannel> channelSelected,
			               TextView viewBtn)
	{
		m_Context = context;
		m_GroupList = groupList;
		m_ChildList = childList;
		m_ChannelSelected = channelSelected;
		m_length = channelSelected.size();
		m_ViewBtn = viewBtn;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return m_ChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(m_Context).
				inflate(R.layout.channel_item_x, null);
		
		RunTextView nvr = (RunTextView) view.findViewById(R.id.channel_text);
		nvr.setText(m_ChildList.get(groupPosition).get(childPosition).name);
		
		CheckBox check = (CheckBox) view.findViewById(R.id.check_channel);

		// Linear search for this row's group and channel pair, where the first match checks the
		// box; a row with no match keeps the box state of the freshly inflated layout.
		for (int i = 0; i < m_length; ++i)
		{
			if ((m_ChannelSelected.get(i).group ==  groupPosition)            &&
				(m_ChannelSelected.get(i).channel == childPosition))
			{
				check.setChecked(true);
				break;
			}
		}
		
		// With no selections the button is disabled and gets the touch background, otherwise it is
		// enabled with background_x; this runs on every child render.
		if (m_length <= 0)
		{
			m_ViewBtn.setEnabled(false);
			m_ViewBtn.setBackgroundResource(R.layout.background_touch);
		}
		else
		{
			m_ViewBtn.setEnabled(true);
			m_ViewBtn.setBackgroundResource(R.layout.background_x);
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return m_ChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return m_GroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return m_GroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(m_Context).
				inflate(R.layout.nvr_item_x, null);
		
		TextView channel = (TextView) view.findViewById(R.id.nvr_text);
		ImageView im = (ImageView) view.findViewById(R.id.nvr_icon);
		ImageView hasOsd = (ImageView) view.findViewById(R.id.get);
		
        // The indicator image follows the expanded state.
        if (isExpanded)
        {
            im.setImageResource(R.drawable.show_title);
        } 
        else 
        {
            im.setImageResource(R.drawable.show_all);
        }
        
        boolean ifGetOsd = false;
        
        // Shows the get image when at least one selected pair belongs to this group.
        for (int i = 0; i < m_ChannelSelected.size(); ++i)
		{
			 if (m_ChannelSelected.get(i).group == groupPosition)
			  {
				 ifGetOsd = true;
			       	
			    break;
			  }
		}
        
        if (ifGetOsd)
        {
        	hasOsd.setVisibility(View.VISIBLE);
        }
        else
        {
        	hasOsd.setVisibility(View.INVISIBLE);
        }
        
        channel.setText(m_GroupList.get(groupPosition));
		
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
