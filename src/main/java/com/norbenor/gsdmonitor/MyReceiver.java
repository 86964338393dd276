/*
 * Handles push broadcasts from the JPush library. Registration, custom messages, rich push
 * callbacks and connection changes are only logged, while alert notifications are stored and
 * passed on to MainActivity. A received alert other than the fixed update text is appended to the
 * Alarm table, and while the app is in front it opens MainActivity with the static IsAlarm flag
 * set. An opened notification sets IsUpdate or IsAlarm before starting MainActivity. DefExit is a
 * separate static shutdown routine that stops native audio, playback and the server link before
 * ending the process.
 */
package com.norbenor.gsdmonitor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every branch except the connection change reads its payload from this bundle.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			
			// The fixed text compared here is the one the opened branch treats as an update
			// notice; it is neither stored nor shown as an alarm.
			if (!message.equals("有新的应用，可点击该通知至下载页面更新！"))
			{
				// Every other alert becomes one new row in column AlarmInfo of table Alarm,
				// whether or not the table already holds rows.
				AlarmInfoSqlite dataBase = new AlarmInfoSqlite(context);
				SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
				String[] columnsName = new String[]{"AlarmInfo"};
				Cursor DBCursor = sqlDB.query("Alarm", columnsName, null, null, null, null, null);
				
				int Counts = DBCursor.getCount();
				
				if (Counts > 0)
				{
					DBCursor.moveToFirst();
					
					for (int i = 0; i < Counts; i++)
					{
						DBCursor.getString(DBCursor.getColumnIndex("AlarmInfo"));
						
						DBCursor.moveToNext();
					}
					
					ContentValues cv = new ContentValues();
					cv.put("AlarmInfo", message);
                    sqlDB.insert("Alarm",null, cv);
				}
				else
				{
					ContentValues cv = new ContentValues();
					cv.put("AlarmInfo", message);
                    sqlDB.insert("Alarm",null, cv);
				}
				
				DBCursor.close();
				sqlDB.close();
			}

			// The helper returns true when another package owns the top task, so this launch
			// happens only while this app is in front.
			if (!isApplicationBroughtToBackground(context))
			{
				if (!message.equals("有新的应用，可点击该通知至下载页面更新！"))
				{
					Intent i = new Intent(context, MainActivity.class); // 自定义打开的界面
					// NEW_TASK is needed to start an activity from a receiver's non-activity
					// context; CLEAR_TOP clears any activities above an existing MainActivity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The static flag is set before the start so that MainActivity can see it when
					// it comes up.
					MainActivity.IsAlarm = true;
					context.startActivity(i);
				}
			}
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			
			//打开自定义的Activity
			if (message.equals("有新的应用，可点击该通知至下载页面更新！"))
			{
				Intent i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.IsUpdate = true;
				context.startActivity(i);
			}
			else
			{
				Intent i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.IsAlarm = true;
				context.startActivity(i);
			}
		}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}
		else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		}
		else
		{
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
		
		
	}

	/**
	 * 判断程序是否在后台运行
	 */
	public static boolean isApplicationBroughtToBackground(final Context context)
	{
		// getRunningTasks(1) returns at most the top task; an empty list counts as in front, so
		// the result is false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Native cleanup runs only when MainActivity.appStart is set, but the process always ends
	 * through System.exit(0).
	 */
	public static void DefExit(data gData)
	{
		if (MainActivity.appStart)
		{
			if (gData.voiceStatus)
	        {           		
				gData.voiceStatus = false;
	        }
			
			if (gData.SpeakOn)
			{
				JniFun.stopTalk();
				gData.SpeakOn = false;			
	        }
			
			if (gData.playbackFlag == 1)
		    {	    	
		    	if (gData.viewVoiceMode)
		    	{
		    		JniFun.stopPBAudio();
		    		gData.viewVoiceMode = false;
		    	}
		    	
		    	JniFun.stopFilePlay(gData.servId, gData.devId);
		    }
		
			// The server link is closed first, then the thread sleeps EXIT_TIME milliseconds
			// before OnExit runs.
			JniFun.quitServer(gData.servId);
		
			try
			{
				Thread.sleep(MainActivity.EXIT_TIME);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		
			JniFun.OnExit();
		}
		
		System.exit(0);
	}
	
}
