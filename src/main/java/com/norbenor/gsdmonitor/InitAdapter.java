/*
 * Edit form for a stored server: it reuses the add form's rows and, when each row is first built,
 * fills it with the server's value and locks the name row.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Edit form: the same five rows as AddAdapter, filled with a stored server's values. The server
 * is identified by its name, so the name row cannot be changed.
 */
public class InitAdapter extends AddAdapter
{
	String[] m_Values;

	public InitAdapter(Context context, DeviceMemberInfo info)
	{
		super(context);
		// Same order as the rows: name, IP, port, user name, password.
		m_Values = new String[]{info.servName, info.ip, info.port, info.uname, info.upwd};
	}

	/**
	 * The stored values are written once, when a row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row already held in m_Rows comes back as it is, so text typed into it is not reset on
		// redraw.
		if (m_Rows[position] != null)
		{
			return m_Rows[position];
		}
		View view = super.getView(position, convertView, parent);
		EditText contentText = (EditText) view.findViewById(R.id.item_content);
		contentText.setText(m_Values[position]);
		if (position == 0)
		{
			contentText.setEnabled(false);
		}
		return view;
	}
}
