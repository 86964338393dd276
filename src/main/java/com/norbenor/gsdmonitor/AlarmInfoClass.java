/*
 * Builds and drives an alarm list screen. The constructor inflates the layout and finds its views;
 * show() installs it on the activity and calls initContent(), which loads every AlarmInfo string
 * from the Alarm table into m_AlarmInfo and attaches the touch listeners. Both adapters are built
 * over m_AlarmInfo, and the flags m_EditFlag and m_SelectFlag decide which adapter is on screen
 * and how taps behave. In normal mode a row tap opens AlarmDeal and the push text opens
 * PushDeviceClass. In edit mode taps toggle isCheck, select-all marks every entry, and delete
 * removes checked entries from both the list and the table.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmInfoClass {
	boolean m_EditFlag;
	boolean m_SelectFlag;
	/**
	 * Row count read in initContent and not changed anywhere else; EditFunc swaps adapters only
	 * when it is above zero.
	 */
	int m_AlarminfoNum;
	int  m_DelNum;
	boolean m_DelIdStatus[];
	ArrayList<DeviceMsg> m_AlarmInfo = new ArrayList<DeviceMsg>();
    private Context mContext;
    private RelativeLayout mContentlayout;
	private ListView malarmInfoList;
	private ImageView mBackBtn;
	private ImageView m_EditButton;
	private TextView mPushBtn;
	private TextView m_All;
	private TextView m_Del;
    /**
     * mAdapter (built with 0) is shown while m_EditFlag is false; mEditAdapter (built with 1) is shown
     * while editing.
     */
    AlarmInfoAdapter mAdapter;
    AlarmInfoAdapter mEditAdapter;
    private data g_data;
	
	/**
	 * mCon must be an Activity whose Application is a data instance, as both casts require. Views
	 * are looked up here, but listeners are not attached until initContent runs.
	 */
	public AlarmInfoClass(Context mCon){
		mContext = mCon;
		mContentlayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.alarm_list, null);
		g_data = (data)((Activity) mContext).getApplication();
		
		malarmInfoList = (ListView)mContentlayout.findViewById(R.id.alarm_info_list);
		mBackBtn = (ImageView)mContentlayout.findViewById(R.id.back_btn);
		m_EditButton = (ImageView)mContentlayout.findViewById(R.id.alarm_del);
		mPushBtn = (TextView)mContentlayout.findViewById(R.id.push);
		m_All = (TextView)mContentlayout.findViewById(R.id.selectall);
		m_Del = (TextView)mContentlayout.findViewById(R.id.del_button);
		m_EditFlag = false;
		m_SelectFlag = false;
 	}
	
	public void show(){
        ((Activity) mContext).setContentView(mContentlayout);
        // Records this layout in the static data.currentLayout before the list is loaded.
        data.currentLayout = mContentlayout;
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initContent();
	}
	
	/**
	 * Queries only the AlarmInfo column of every Alarm row, in cursor order, and appends each as
	 * an unchecked DeviceMsg whose ip_address holds the text. Rows are appended to whatever
	 * m_AlarmInfo already holds.
	 */
	public void initContent(){
		SQLiteDatabase sqlDB;
		AlarmInfoSqlite dataBase = new AlarmInfoSqlite (mContext);
		sqlDB = dataBase.getWritableDatabase();
		String columns[] = new String[1];
		columns[0] = "AlarmInfo";
		Cursor DBCursor = sqlDB.query("Alarm", columns, null, null, null, null, null);
		int Counts = DBCursor.getCount();
		m_AlarminfoNum = Counts;
		if(Counts > 0){
			DBCursor.moveToFirst();
			for(int i = 0; i < Counts; i++){
				DeviceMsg item = new DeviceMsg();
				item.ip_address = DBCursor.getString(DBCursor.getColumnIndex("AlarmInfo"));
				item.isCheck = false;
				m_AlarmInfo.add(item);
				DBCursor.moveToNext();
			}
		}
		DBCursor.close();
		sqlDB.close();
		mAdapter = new AlarmInfoAdapter(mContext,m_AlarmInfo,0);
		// The edit adapter starts detached; EditFunc or the select-all button later puts it on the
		// list.
		mEditAdapter = new AlarmInfoAdapter(mContext,m_AlarmInfo,1);
		malarmInfoList.setAdapter(mAdapter);
		malarmInfoList.setOnScrollListener(mScrollListener);
		mAdapter.setOnItemClickListener(mOnItemClickListener);
		mEditAdapter.setOnItemClickListener(mOnItemClickListener);
		
		mBackBtn.setOnTouchListener(backClickListener);
		mPushBtn.setOnTouchListener(pushSetListener);
		m_All.setOnTouchListener(AllSelectListener);
		m_Del.setOnTouchListener(DeleteListener);
		m_EditButton.setOnTouchListener(editBtnClickListener);
		
		// Select-all and delete start hidden and appear only after the edit button is pressed.
		m_All.setVisibility(View.GONE);
		m_Del.setVisibility(View.GONE);
		
	}
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){
		public void onScroll(AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount){		
		}
		// When scrolling starts or stops, refreshes whichever adapter m_EditFlag says is on
		// screen.
		public void onScrollStateChanged(AbsListView view,
				int scrollState){ 
			if(m_EditFlag == false){
				mAdapter.notifyDataSetChanged();
			}
			else{
				mEditAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private AlarmInfoAdapter.OnItemClickListener mOnItemClickListener = new AlarmInfoAdapter.OnItemClickListener(){ 
		@Override 
		public void onItemClick(DeviceMsg item, int position){ 
			Log.e("", "---------------> " + position); 
			// In edit mode the tap flips item.isCheck and copies the new value to the first
			// m_AlarmInfo entry with an equal ip_address. With duplicate strings, only that first
			// entry changes.
			if(m_EditFlag == true){
				if(item.isCheck == false){
					item.isCheck = true;
					for(int i = 0; i < m_AlarmInfo.size(); i++){
						if(m_AlarmInfo.get(i).ip_address.equals(item.ip_address)){
							m_AlarmInfo.get(i).isCheck = true;
							break;
						}
					}
				}
				else{
					item.isCheck = false;
					for(int i = 0; i < m_AlarmInfo.size(); i++){
						if(m_AlarmInfo.get(i).ip_address.equals(item.ip_address)){
							m_AlarmInfo.get(i).isCheck = false;
							break;
						}
					}
				}
				mEditAdapter.notifyDataSetChanged(); 
			}else{
				// Outside edit mode the row opens AlarmDeal for that alarm string.
				AlarmDeal alarmWnd = new AlarmDeal(mContext);
				alarmWnd.show(item.ip_address);
			}
		} 
	}; 
	
    /**
     * DOWN and UP each flip m_EditFlag, and EditFunc then flips it once more, so one tap toggles
     * edit mode once. Example: false becomes true on DOWN, false on UP, and true in EditFunc,
     * which sets mEditAdapter.
     */
    private OnTouchListener editBtnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					// A synthetic ACTION_CANCEL ends any touch the list is tracking, so a row
					// under the finger does not fire a click while the mode flips.
					malarmInfoList.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),  
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));  
					if(m_EditFlag == false){
						Log.e("", "---------------> uiiqqq");
						mPushBtn.setVisibility(View.GONE);
						m_All.setVisibility(View.VISIBLE);
						m_Del.setVisibility(View.VISIBLE);
						m_EditButton.setImageResource(R.drawable.edit_x_d);
						m_EditFlag = true;
					}
					else{
						mPushBtn.setVisibility(View.VISIBLE);
						m_All.setVisibility(View.GONE);
						m_Del.setVisibility(View.GONE);
						m_EditButton.setImageResource(R.drawable.edit_d);
						m_EditFlag = false;
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// The UP branch sets the final visibility and icon. Entering edit mode hides
					// push and shows select-all and delete; leaving restores push.
					if(m_EditFlag == true){
						Log.e("", "---------------> uii");
						mPushBtn.setVisibility(View.GONE);
						m_All.setVisibility(View.VISIBLE);
						m_Del.setVisibility(View.VISIBLE);
						m_EditButton.setImageResource(R.drawable.edit_x);
						m_EditFlag = false;
					}
					else{
						mPushBtn.setVisibility(View.VISIBLE);
						m_All.setVisibility(View.GONE);
						m_Del.setVisibility(View.GONE);
						m_EditButton.setImageResource(R.drawable.edit);
						m_EditFlag = true;
					}
					EditFunc();
					break;
				}
			}
			return true;
		}
	};
	
	/**
	 * DOWN shows the pressed icon; UP restores it and opens AboutWindow.
	 */
	private OnTouchListener backClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					mBackBtn.setImageResource(R.drawable.back_r_d);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					mBackBtn.setImageResource(R.drawable.back_r);
					AboutWindow aboutWnd = new AboutWindow(mContext);
					aboutWnd.Show();
					break;
				}
			}
			return true;
		}
	};
	
	private OnTouchListener pushSetListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
				{
					// The push screen opens only on UP and only outside edit mode.
					if(!m_EditFlag){
						PushDeviceClass pushWnd = new PushDeviceClass(mContext);
						pushWnd.show();
					}
					break;
				}
			}
			
			return true;
		}
	};
	
	private OnTouchListener AllSelectListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
				{
					// An empty list ignores the tap, so m_SelectFlag and the label stay as they
					// are. Otherwise every entry gets the same isCheck, and setting mEditAdapter
					// on the list again makes the rows redraw.
					if(m_AlarmInfo.size() > 0){ 
						if(!m_SelectFlag){
							m_All.setText(mContext.getResources().getString(R.string.cancel_select_all));
							for(int i = 0; i < m_AlarmInfo.size(); i++){
								m_AlarmInfo.get(i).isCheck = true;
							}
							malarmInfoList.setAdapter(mEditAdapter);
							m_SelectFlag = true;
						}
						else{
							m_All.setText(mContext.getResources().getString(R.string.select_all));
							for(int i = 0; i < m_AlarmInfo.size(); i++){
								m_AlarmInfo.get(i).isCheck = false;
							}
							malarmInfoList.setAdapter(mEditAdapter);
							m_SelectFlag = false;
						}
					}
					break;
				}
			}
			return true;
		}
	};
	
	private OnTouchListener DeleteListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
				{
					SQLiteDatabase sqlDB;
					AlarmInfoSqlite dataBase = new AlarmInfoSqlite (mContext);
					sqlDB = dataBase.getWritableDatabase();
					String columns[] = new String[1];
					columns[0] = "AlarmInfo";
					// Walks the table rows rather than the list, matching each row's text to the
					// first list entry with an equal ip_address. A checked match is removed from
					// m_AlarmInfo, and every row with that text is deleted, not only the current
					// one.
					Cursor DBCursor = sqlDB.query("Alarm", columns, null, null, null, null, null);
					int Counts = DBCursor.getCount();
					if(Counts > 0){
						DBCursor.moveToFirst();
						for(int i = 0; i < Counts; i++){
							String sevStr = DBCursor.getString(DBCursor.getColumnIndex("AlarmInfo"));
							for(int j = 0; j < m_AlarmInfo.size(); j++){
								if(m_AlarmInfo.get(j).ip_address.equals(sevStr)){
									if(m_AlarmInfo.get(j).isCheck == true){
										m_AlarmInfo.remove(j);
										sqlDB.delete("Alarm",  "AlarmInfo = ?", new String[] {sevStr});
									}
									// The break stops at the first equal entry whether or not it
									// was checked, so each table row removes at most one list
									// entry.
									break;
								}
							}
							DBCursor.moveToNext();
						}
						// Runs only when the table had rows. Only the normal adapter is rebuilt,
						// and the screen returns to normal mode with select-all reset.
						mAdapter = new AlarmInfoAdapter(mContext,m_AlarmInfo,0);
						malarmInfoList.setAdapter(mAdapter);
						m_All.setText(mContext.getResources().getString(R.string.select_all));
						m_EditButton.setImageResource(R.drawable.edit);
						m_EditFlag = false;
						m_SelectFlag = false;
						mPushBtn.setVisibility(View.VISIBLE);
						m_All.setVisibility(View.GONE);
						m_Del.setVisibility(View.GONE);
					}
					
					DBCursor.close();
					sqlDB.close();
					break;
				}
			}
			return true;
		}
	};
	
	/**
	 * Toggles m_EditFlag. When rows were loaded it also swaps adapters: the edit adapter for true,
	 * the normal one for false. With zero loaded rows the flag flips but the list keeps its
	 * current adapter.
	 */
	private void EditFunc(){
		Log.e("", "---------------> iooooo");
		if(m_AlarminfoNum <= 0){
			Log.e("", "---------------> tui");
			if(m_EditFlag == false){
				m_EditFlag = true;
			}
			else if(m_EditFlag == true){
				m_EditFlag = false;
			}
		}else{
			if(m_EditFlag == false){
				m_EditFlag = true;
				malarmInfoList.setAdapter(mEditAdapter);
			}
			else if(m_EditFlag == true){
				m_EditFlag = false;
				malarmInfoList.setAdapter(mAdapter);
			}
		}
	}
	
}
