/*
 * Adapts a list of DeviceMsg into alarm rows. Each row has a fixed title, the message's
 * ip_address, and a checkbox whose state comes from isCheck. The checkbox is shown only in a
 * non-zero mode. A tap on a row is forwarded with the item and its position to the listener set
 * through setOnItemClickListener. Row views are reused through a holder stored as the view tag.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmInfoAdapter extends BaseAdapter{
	
	Context mContext;
	  /**
	   * 0 hides every row's checkbox; any other value shows them.
	   */
	  int m_Mode;
	
	
	
	/**
	 * Replaced by the constructor's list, which may be null; getCount then returns 0.
	 */
	ArrayList<DeviceMsg> mContentList = new ArrayList<DeviceMsg>();


	interface OnItemClickListener{
		public void onItemClick(DeviceMsg item, int position);
	}
	/**
	 * Must be set before any row is tapped, since the click handler calls it without a null check.
	 */
	public OnItemClickListener mOnItemClickListener;
    /**
     * Keeps the child views looked up once per inflated row, so reused rows skip findViewById.
     */
    class HolderView{
    	RelativeLayout item;
        ImageView img;
        TextView alarminfo;
        TextView alarmtitle;
        CheckBox check;
    }
    public AlarmInfoAdapter(Context context,ArrayList<DeviceMsg> mContent, int mode){
        mContext = context;
        mContentList = mContent;
        m_Mode = mode;
    }
    
    @Override
    public int getCount() {
    	return mContentList == null ? 0 : mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	 HolderView holderView;
         if(convertView == null){
             holderView = new HolderView();
             convertView = LayoutInflater.from(mContext).inflate(R.layout.alarminfo_item,null);
             holderView.item = (RelativeLayout) convertView.findViewById(R.id.item_layout);
             holderView.img = (ImageView)convertView.findViewById(R.id.alarm_img);           
             holderView.alarminfo = (TextView) convertView.findViewById(R.id.alarm_info);
             holderView.alarmtitle=(TextView)convertView.findViewById(R.id.alarm_title);
             holderView.check=(CheckBox)convertView.findViewById(R.id.check_alarm);
             convertView.setTag(holderView);
         }
         else{
             // A reused row still shows its old item's text and check state, so every field is set
             // again below.
             holderView = (HolderView)convertView.getTag();
         }
         
        if(m_Mode==0 ){
				Log.e("", "---------------> iooooo2222");
				holderView.check.setVisibility(View.GONE);
		}else {
				Log.e("", "---------------> iooooo3333333");
				holderView.check.setVisibility(View.VISIBLE);
		}
        
         // Every row gets the same literal title; only the info line differs.
         holderView.alarmtitle.setText("报警信息");
         holderView.alarminfo.setText(mContentList.get(position).ip_address);
         
          // A new listener is bound on each call with the current position, so a reused row
          // reports the item it now shows.
          holderView.item.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mOnItemClickListener.onItemClick(mContentList.get(position), position);
              }
          });
          
       

		// isCheck is only read here; this adapter adds no listener that writes the box's state
		// back.
		if (mContentList.get(position).isCheck) {
			holderView.check.setChecked(true);

		} else {
			holderView.check.setChecked(false);
		}
         return convertView;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
