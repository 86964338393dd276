/*
 * Opens the alarmDb.db database at version 1; onCreate makes the Alarm table of autoincrement ids
 * and AlarmInfo text that the alarm screen reads and deletes from.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmInfoSqlite extends SQLiteOpenHelper{

	static int m_Version = 1;
	static CursorFactory m_Factory = null;
	static String m_DBName = "alarmDb.db";
	
	public AlarmInfoSqlite(Context context){
		super(context, m_DBName, m_Factory, m_Version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("create table Alarm(_id integer primary key autoincrement, AlarmInfo varchar(255));");
	}
	
	/**
	 * The body is empty, so raising m_Version leaves existing tables unchanged.
	 */
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}
	
}
