/*
 * Shows a popup with a delete button for one device row. Tapping the button disconnects that
 * server, deletes its LastVideoMsg rows from SQLite, and has the native layer and the QQAdapter
 * drop it. It then moves the shared selection index so it still points at a valid row. The popup
 * is kept in g_data.delWindow so the device list can close it when the list scrolls. Show must run
 * before any tap, because it records the row index that the click handler reads.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DelDialog
{
	Context	m_Context;
	RelativeLayout	m_DelLayout;
	int		m_WholeWidth;
	int		m_DelDlgWidth;
	int		m_DelDlgHeight;
	
	data	g_data;
	ListView	m_DevList;
	int			m_Index;

	//=======================构造函数=============================//
	public DelDialog(Context context, int width, int wholeWidth, ListView DevList)
	{
		m_Context = context;
		m_DelLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.del_x, null);
		m_DelLayout.setBackgroundResource(R.drawable.del_cloud);
		g_data = (data) ((Activity)m_Context).getApplication();

		m_WholeWidth = wholeWidth;
		// The popup is twice as wide as it is tall, so a width of 60 gives a 120 by 60 popup.
		m_DelDlgWidth = width * 2;
		m_DelDlgHeight = width;

		m_DevList = DevList;
	}
	
	//=====================显示删除框==============================//
	public void Show(View parent, int index, int upPosition)
	{
		g_data.delWindow = new PopupWindow(m_DelLayout, m_DelDlgWidth, m_DelDlgHeight);
		g_data.delWindow.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.del_cloud));
		g_data.delWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, upPosition);
		g_data.delWindow.setFocusable(true);
		g_data.delWindow.setTouchable(true);
		g_data.delWindow.setOutsideTouchable(true);
		g_data.delWindow.update();
		
		m_Index = index;
		
		TextView delButton = (TextView)m_DelLayout.findViewById(R.id.del_txt);
		RelativeLayout.LayoutParams rlp = ((RelativeLayout.LayoutParams)delButton.getLayoutParams());
		// Lifts the button by a quarter of the popup height, which is 15 for a height of 60.
		rlp.bottomMargin = m_DelDlgHeight / 4;
		delButton.setLayoutParams(rlp);
		delButton.requestFocus();
		
		delButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				JniFun.quitServer(g_data.servList[m_Index]);
				ChannelSqlite	dataBase = new ChannelSqlite(m_Context);
				SQLiteDatabase	sqlDB = dataBase.getWritableDatabase();
				String whereClause = "ServerName = ?";
				// The server name is read from servList here, before delServer is called further
				// down.
				String[] whereArgs = {JniFun.getServName(g_data.servList[m_Index])};
				sqlDB.delete("LastVideoMsg", whereClause, whereArgs);
				sqlDB.close();
				QQAdapter listAdapter = (QQAdapter) m_DevList.getAdapter();
				listAdapter.DelServTag(m_Index);
				JniFun.delServer(g_data.servList[m_Index]);
				g_data.delWindow.dismiss();
				// enterCount ends at 1 after the later increment, so the next DeviceWindow.Show
				// plays its entry animation.
				g_data.enterCount = 0;
				// getCount is still the size before removal. With 5 rows, a selection at 4 becomes
				// 3, and deleting row 1 moves a selection at 3 to 2. Deleting the only row gives
				// -1, after which CanOper refuses edit and connect.
				if(g_data.ipItemId >= listAdapter.getCount() - 1)
					g_data.ipItemId = listAdapter.getCount() - 2;
				else if(g_data.ipItemId > m_Index)
					g_data.ipItemId--;
				listAdapter.m_ListInfo.remove(m_Index);
				listAdapter.notifyDataSetChanged();
				g_data.enterCount++;
				
				// Calls the native layer again with servList after the deletion; this is the same
				// call InitInterface uses to count servers.
				JniFun.getServNum(g_data.servList);
			}
		});
	}
}
