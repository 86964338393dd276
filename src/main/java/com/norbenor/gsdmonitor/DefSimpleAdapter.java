/*
 * Overrides getView so each row is a fresh inflation of the given layout showing only the map's
 * "id" value in channel_id. SimpleAdapter's from/to binding is not applied because getView never
 * calls the superclass, and convertView is never reused.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DefSimpleAdapter extends SimpleAdapter
{
	List<Map<String, String>> m_Data;
	Context m_Context;
	int m_LayoutID;
 
	public DefSimpleAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to)
	{	
		super(context, data, resource, from, to);
		
		m_Context = context;
		m_LayoutID = resource;
		m_Data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(m_Context).inflate(m_LayoutID, null);
		
		TextView text = (TextView)view.findViewById(R.id.channel_id);
		text.setText(m_Data.get(position).get("id"));
		
		return view;
	}
}
