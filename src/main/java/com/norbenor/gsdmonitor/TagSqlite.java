/*
 * Opens or creates tagDb.db at version 1. On first creation it makes table ConnIpMsg, with an
 * autoincrement _id and a SevName varchar(20) column.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TagSqlite extends SQLiteOpenHelper{

	static int				m_Version = 1;
	static SQLiteDatabase.CursorFactory	m_Factory = null;
	static String			m_DBName = "tagDb.db";
	public TagSqlite(Context context) {
		super(context, m_DBName, m_Factory, m_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		String SQLCreate = "create table ConnIpMsg("
					+"_id integer primary key autoincrement,"
					+" SevName varchar(20)"
					+");";
		db.execSQL(SQLCreate);
	}

	/**
	 * Left empty, so raising m_Version runs no schema change on existing databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
