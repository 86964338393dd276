/*
 * Binds a list of DeviceMsg entries to push_dev_item rows, each showing work_name, ip_address and
 * a checkbox that mirrors isCheck. Row taps go to the single OnItemClickListener with the entry
 * and its position. The adapter never changes isCheck itself, so whoever handles the tap must
 * update the shared list and call notifyDataSetChanged before the box changes on screen.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the saved servers for push. Each row shows the name, the address and whether push is
 * on; a row tap goes to the listener, which toggles isCheck.
 */
public class PushDevAdapter extends BaseAdapter{

	Context mContext;
	/**
	 * This empty list is replaced by the constructor's argument, which may be null.
	 */
	ArrayList<DeviceMsg> mContentList = new ArrayList<DeviceMsg>();

	interface OnItemClickListener{
		public void onItemClick(DeviceMsg item, int position);
	}
	public OnItemClickListener mOnItemClickListener;
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class HolderView{
		RelativeLayout item;
		TextView name;
		TextView address;
		CheckBox check;
	}
	public PushDevAdapter(Context context, ArrayList<DeviceMsg> mContent){
		mContext = context;
		// Keeps the caller's list itself, so changes there appear after notifyDataSetChanged.
		mContentList = mContent;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return mContentList == null ? 0 : mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row, not the entry, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A null convertView means there is no recycled row: inflate one and tag it with a new
		// holder. Otherwise, reuse the holder stored on the recycled row.
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.push_dev_item, null);
			holderView.item = (RelativeLayout) convertView.findViewById(R.id.push_item_layout);
			holderView.name = (TextView) convertView.findViewById(R.id.push_dev_name);
			holderView.address = (TextView) convertView.findViewById(R.id.push_dev_ip);
			holderView.check = (CheckBox) convertView.findViewById(R.id.push_dev_check);
			convertView.setTag(holderView);
		}
		else{
			holderView = (HolderView) convertView.getTag();
		}

		DeviceMsg msg = mContentList.get(position);
		holderView.name.setText(msg.work_name);
		holderView.address.setText(msg.ip_address);
		// Every field is set on each bind, because a recycled row still shows the previous entry's
		// values.
		holderView.check.setChecked(msg.isCheck);

		// Reset on every bind so the captured position matches the current row.
		holderView.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read again at tap time, so a replaced element at this position is
				// seen. The listener must be set before any row can be tapped.
				mOnItemClickListener.onItemClick(mContentList.get(position), position);
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
}
