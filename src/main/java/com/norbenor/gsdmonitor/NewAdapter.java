/*
 * Feeds a grid or list with rows of the items layout, each showing an icon and a caption taken
 * from the same index of two parallel arrays.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NewAdapter extends BaseAdapter
{     
	public int[] m_PictureId;
	public String[] m_OperationName;
	/**
	 * Item count reported to the view; both arrays need at least this many entries, since getView
	 * indexes them by position.
	 */
	public int m_Num;
	public Context m_Context; 
    
	public NewAdapter(Context context, int[] pngId, String[] operationType,int length)
    { 
    	m_Context = context;
    	m_PictureId = pngId;
    	m_OperationName = operationType;
    	m_Num = length;
    } 
      
    public int getCount()
    { 
        //return the number of the total items
        return m_Num; 
    } 
      
    public Object getItem(int item)
    { 
        // No item objects or ids are provided; rows are built straight from the arrays.
        return null; 
    } 
      
    public long getItemId(int id) 
    { 
        return 0; 
    } 
      
    //create a new View for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    { 
    	 // convertView is ignored, so each call inflates a fresh row.
    	 View view = LayoutInflater.from(m_Context).
 				inflate(R.layout.items, null);

         TextView operationState = (TextView) view.findViewById(R.id.item_text);
         ImageView operationImage = (ImageView) view.findViewById(R.id.item_image);
           
         operationImage.setImageResource(m_PictureId[position]);
         operationState.setText(m_OperationName[position]);
         
         return view; 
    } 
}
