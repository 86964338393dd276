/*
 * Opens the channelIDs.db database at version 1 and creates one table, LastVideoMsg, holding a
 * server name, DVR id and channel id in each autoincrement row.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelSqlite extends SQLiteOpenHelper{
    
	static int m_Version = 1;
	static CursorFactory m_Factory = null;
	static String m_DBName = "channelIDs.db";
	
	public ChannelSqlite(Context mContext){
		super(mContext, m_DBName, m_Factory, m_Version);		
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("create table LastVideoMsg(_id integer primary key autoincrement,ServerName varchar(20), DvrId varchar(60), ChannelId varchar(60));");
	}
	
	/**
	 * The upgrade is empty, so a new m_Version keeps the existing table as it is.
	 */
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}
	
	
}
