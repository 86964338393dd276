/*
 * Logs in to a server and leaves in g_data.OsdCollect the set of device and channel pairs to view.
 * Connect returns -1 on a connect failure and -2 on a login failure, quitting the server in both
 * cases. Otherwise it returns 1 once a set is ready and 0 if none could be found. For DVR logins
 * the set comes from a saved LastVideoMsg row for the server name; when no row exists, viewCam
 * chooses the set and the result is saved. UserAuthen only checks the login and quits in every
 * case.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public class ConnectFun
{
	data g_data;
	Context m_Context;
	
	/**
	 * Most cameras viewCam puts into OsdCollect.
	 */
	final int MAX = 4;

	public ConnectFun(Context context)
	{
		m_Context = context;
		g_data = (data) ((Activity)m_Context).getApplication(); 
	}
	
	public int Connect(int index)
	{
		int retFlag = 0;
		
		g_data.servId = index;
		g_data.loginInfo = JniFun.login(g_data.servId);
		
		if (g_data.CONNECT_FALSE == g_data.loginInfo)
		{
			JniFun.quitServer(g_data.servId);
			retFlag = -1;
		}
		else if (g_data.LOGIN_FALSE == g_data.loginInfo)
		{
			JniFun.quitServer(g_data.servId);
			retFlag = -2;
		}
		else
		{
			g_data.devId = 0;		
					
			// Clears the previous selection so stale entries past length stay -1.
			Arrays.fill(g_data.OsdCollect.osdNO, -1);
			Arrays.fill(g_data.OsdCollect.devIds, -1);					
			g_data.OsdCollect.length = 0;
			
			SQLiteDatabase sqlDB = null;
			Cursor DBCursor = null;
			String SerName = JniFun.getServName(index);
			
			ChannelSqlite dataBase = new ChannelSqlite(m_Context);
			sqlDB = dataBase.getWritableDatabase();
			String columnsName[] = {"DvrId", "ChannelId"};
			String selectSer[] = {SerName};
			
			DBCursor = sqlDB.query("LastVideoMsg", columnsName, "ServerName = ?", selectSer, null, null, null);
			
			// With no saved row, viewCam decides; only DVR logins have their choice stored.
			if (0 == DBCursor.getCount())
			{
				if (1 == viewCam())
				{
					if (g_data.DEV_DVR == g_data.loginInfo)
					{
						ContentValues newValues = new ContentValues();
										
						String stringD = new String();
						String stringChannel = new String();
						
						// Stored as dot-terminated lists, e.g. devIds {0,0} and osdNO {2,5} become
						// "0.0." and "2.5.".
						for (int i = 0; i < g_data.OsdCollect.length; i++)
						{
							stringD = stringD + g_data.OsdCollect.devIds[i] + ".";
							stringChannel = stringChannel + g_data.OsdCollect.osdNO[i] + ".";
						}
						
						newValues.put("ServerName", SerName);
						newValues.put("DvrId", stringD);
						newValues.put("ChannelId", stringChannel);
						
						sqlDB.insert("LastVideoMsg", null, newValues);
					}
	
					retFlag = 1;
				}
				else
				{
					retFlag = 0;
				}
			}
			else
			{
				if (g_data.DEV_DVR == g_data.loginInfo)
				{
					DBCursor.moveToFirst();
					
					String DVRIDs = DBCursor.getString(DBCursor.getColumnIndex("DvrId"));
					
					if (DVRIDs.length() > 0)
					{
						String ChannelIDs = DBCursor.getString(DBCursor.getColumnIndex("ChannelId"));
						
						// split drops the trailing empty piece, so "0.0." yields two entries; both
						// columns are assumed to hold the same count.
						String DVRIDsArray[] = DVRIDs.split("\\.");
						String ChannelIDsArray[] = ChannelIDs.split("\\.");
						
						for (int k = 0; k < DVRIDsArray.length; k++)
						{
							g_data.OsdCollect.devIds[k] = Integer.parseInt(DVRIDsArray[k]);
							g_data.OsdCollect.osdNO[k] = Integer.parseInt(ChannelIDsArray[k]);
						}
						g_data.OsdCollect.length = DVRIDsArray.length;			
					}
					retFlag = 1;
				}
				else if (g_data.DEV_STREAM == g_data.loginInfo)
				{
					
					// Stream logins ignore the saved row and ask viewCam again.
					if (viewCam() == 1)
					{
						retFlag = 1;
						
					}
					else
					{
						retFlag = 0;
					}
				}
			}
			DBCursor.close();
			sqlDB.close();
		}
		
		return retFlag;
	}
	
	public int UserAuthen(int index)
	{
		int iIsCtrl;
		
		g_data.servId = index;
		g_data.loginInfo = JniFun.login(g_data.servId);
		
		if (g_data.CONNECT_FALSE == g_data.loginInfo)
		{
			JniFun.quitServer(g_data.servId);
			iIsCtrl = -1;									
		}
		else if(g_data.LOGIN_FALSE == g_data.loginInfo)
		{
			JniFun.quitServer(g_data.servId);
			iIsCtrl = -2;
		}
		else
		{
			JniFun.quitServer(g_data.servId);
			iIsCtrl = 1;
		}
		
		return iIsCtrl;
	}
	
	
	/**
	 * Returns 1 after copying at most MAX camera ids into OsdCollect, e.g. 6 cameras give the
	 * first 4 and length 4. A DVR login always uses device 0 and returns 1, even with no cameras.
	 * A stream login uses the first DVR for which getDvrCtrlInfo is true and returns 0 when none
	 * is.
	 */
	public int viewCam()
	{
		int iResult = 0;
		int iCtrlIndex =  -1;
		
		if (g_data.DEV_DVR == g_data.loginInfo)
		{
			g_data.actualCamNum = JniFun.getCamNum(g_data.servId, 0, g_data.actualCamIndex);
			
			if (g_data.actualCamNum < MAX)
			{
				for (int i = 0; i < g_data.actualCamNum; i++)
				{
					g_data.OsdCollect.osdNO[i] = g_data.actualCamIndex[i]; 
					g_data.OsdCollect.devIds[i] = 0;
					g_data.OsdCollect.length = g_data.actualCamNum;
				}
			}
			else
			{
				for (int i = 0; i < MAX; i++)
				{
					g_data.OsdCollect.osdNO[i] = g_data.actualCamIndex[i]; 
					g_data.OsdCollect.devIds[i] = 0;
					g_data.OsdCollect.length = MAX;
				}
			}
			iResult = 1;
		}
		else if (g_data.DEV_STREAM == g_data.loginInfo)
		{			
			for(int i = 0; i < JniFun.getDvrNum(g_data.servId); i++)
			{
				if(JniFun.getDvrCtrlInfo(g_data.servId, i))
				{
					if(-1 == iCtrlIndex)
					{
						iCtrlIndex = i;
					}
				}
			}
			
			if(-1 == iCtrlIndex)
			{
				iResult = 0;
			}
			else
			{
				g_data.actualCamNum = JniFun.getCamNum(g_data.servId, iCtrlIndex, g_data.actualCamIndex);
				
				if (g_data.actualCamNum < MAX)
				{
					for (int i = 0; i < g_data.actualCamNum; i++)
					{
						g_data.OsdCollect.osdNO[i] = g_data.actualCamIndex[i]; 
						g_data.OsdCollect.devIds[i] = iCtrlIndex;
						g_data.OsdCollect.length = g_data.actualCamNum;
					}
				}
				else
				{
					for (int i = 0; i < MAX; i++)
					{
						g_data.OsdCollect.osdNO[i] = g_data.actualCamIndex[i]; 
						g_data.OsdCollect.devIds[i] = iCtrlIndex;
						g_data.OsdCollect.length = MAX;
					}			
				}
				iResult = 1;
			}
		}			
		return iResult;
	}
}
