/*
 * Shows one alarm's text on its own portrait screen with a back button. show sets the layout as
 * the activity content, fills in the text and attaches the back handler. Releasing back opens a
 * new alarm list through AlarmInfoClass.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlarmDeal {
	private RelativeLayout mContentlayout;
	private Context mContext;
	private ImageView mBackBtn;	
	private TextView mAlarmText;
	
    public AlarmDeal(Context context){
        mContext = context;
        mContentlayout = (RelativeLayout)LayoutInflater.from
        (mContext).inflate(R.layout.alarm_deal, null);  
        mAlarmText = (TextView) mContentlayout.findViewById(R.id.alarmdeal);
        mBackBtn = (ImageView) mContentlayout.findViewById(R.id.back_btn);

    }
	
	public void show(String s){
		((Activity) mContext).setContentView(mContentlayout);
		// Records the shown layout in the shared static data.currentLayout.
		data.currentLayout = mContentlayout;
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mAlarmText.setText(s);
		initContent();
	}
	
	public void initContent(){
		mBackBtn.setOnTouchListener(backClickListener);
	}
	
	 /**
	  * Returning true for ACTION_DOWN is what lets ACTION_UP reach this listener.
	  */
	 private View.OnTouchListener backClickListener = new View.OnTouchListener(){
	        public boolean onTouch(View view,MotionEvent event){
	            switch(event.getAction()){
	            case MotionEvent.ACTION_DOWN:
	            	mBackBtn.setImageResource(R.drawable.back_r_d);
	                break;
	            case MotionEvent.ACTION_UP:
	            	mBackBtn.setImageResource(R.drawable.back_r);
	            	// A new AlarmInfoClass is built on every back press.
	            	AlarmInfoClass alarmWnd = new AlarmInfoClass(mContext);
					alarmWnd.show();	
	                break;
	            default:
	                break;
	            }
	            return true;
	        }
	    };
}
