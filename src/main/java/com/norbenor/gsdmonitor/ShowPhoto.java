/*
 * Full-screen pager over a list of image files, with an "n/total" title and back, delete and share
 * buttons. The constructor inflates the layout and makes it the activity's content. Show then
 * loads the pager at a given index and wires the listeners; it is called again after each deletion
 * to rebuild the pager. m_RowIndex follows the current position and, with m_BackPath, is handed to
 * PhotoManager when leaving. The path list is the caller's own list object, so deletions here
 * shrink it for the caller too.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ShowPhoto {
	Context m_Context;
    RelativeLayout m_ShowPicLayout;             //单张图片的layout
    RelativeLayout m_InvisibleLayoutAbove;      //顶部layout
    RelativeLayout m_InvisibleLayoutBelow;      //底部layout
    TextView m_TitleText;
    ImageView m_BackButton;
    ImageView m_DelButton;
    ImageView m_ShareButton;
    BaseViewPager m_ImageFlipper;
    ArrayList<String> m_AllFilePath;
    String m_BackPath;
    /**
     * x holds the current image position and y is reset to 0 by InitInterface; it is passed to
     * PhotoManager.Show on leaving.
     */
    Point m_RowIndex;
    data g_data;
    
    
    public ShowPhoto(Context context, ArrayList<String> imageSrc)
    {
    	m_Context = context;
    	m_ShowPicLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.pic_x, null);
    	((Activity)m_Context).setContentView(m_ShowPicLayout);
    	// Records the visible layout in the static field shared through data.
    	data.currentLayout = m_ShowPicLayout;     	
    	m_InvisibleLayoutAbove = (RelativeLayout)m_ShowPicLayout.findViewById(R.id.show_pic_title_layout);
    	m_InvisibleLayoutBelow = (RelativeLayout)m_ShowPicLayout.findViewById(R.id.show_pic_del_layout);
    	m_TitleText = (TextView)m_ShowPicLayout.findViewById(R.id.image_id);
    	m_BackButton = (ImageView)m_ShowPicLayout.findViewById(R.id.show_back);
    	m_DelButton = (ImageView)m_ShowPicLayout.findViewById(R.id.show_del);
    	m_ShareButton = (ImageView)m_ShowPicLayout.findViewById(R.id.show_share);
    	m_ImageFlipper = (BaseViewPager)m_ShowPicLayout.findViewById(R.id.container);
    	m_AllFilePath = imageSrc;
    	m_RowIndex = new Point();
    	g_data = ((data)((Activity)m_Context).getApplication());
    }
    
    /**
     * Needs the views found by the constructor; backPath is kept only for the later return to
     * PhotoManager.
     */
    public void Show(int id, String backPath)
    {
    	m_BackPath = backPath;
    	InitInterface(m_AllFilePath, id);
    	m_InvisibleLayoutAbove.setOnTouchListener(getTouchEventListener);
    	m_InvisibleLayoutBelow.setOnTouchListener(getTouchEventListener);
    	m_ImageFlipper.setOnPageChangeListener(flipperChgListener);
    	m_BackButton.setOnTouchListener(backBtnClickListener);
    	m_DelButton.setOnTouchListener(delBtnClickListener);
    	m_ShareButton.setOnTouchListener(shareBtnClickListener);
    }
    
    private ViewPager.OnPageChangeListener flipperChgListener = new ViewPager.OnPageChangeListener()
  	{ 
  	    @Override
  	    public void onPageScrollStateChanged(int state) {     
  	    }
  	     
  	    @Override
  	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  	    }
  	     
  	    @Override
  	    public void onPageSelected(int position) {
  	    	m_RowIndex.x = position;
  	    	// The title counts from 1, so position 0 of 5 images reads "1/5".
  	    	m_TitleText.setText(String.valueOf(m_ImageFlipper.getCurrentItem() + 1) + "/" + m_AllFilePath.size());
  	     } 
  	};
  	
    private View.OnTouchListener getTouchEventListener = new View.OnTouchListener(){//ontouch监听，不消化掉则移动
    	public boolean onTouch(View v, MotionEvent event) {
    		return true;
    	}
    };
    
    
    private View.OnTouchListener backBtnClickListener = new View.OnTouchListener(){
    	public boolean onTouch(View v, MotionEvent event) {
    		// Shows the pressed image on down and acts only on up; returning true keeps the rest
    		// of the gesture coming to this listener.
    		switch (event.getAction()) {   
    		case MotionEvent.ACTION_DOWN:
    			m_BackButton.setImageResource(R.drawable.back_d);
    			break;
    		case MotionEvent.ACTION_UP:
    			m_BackButton.setImageResource(R.drawable.back);
    			PhotoManager allPhoto = new PhotoManager(m_Context, m_BackPath);
    			allPhoto.Show(false, m_RowIndex);
    			break;
    		default:
    			break;	
    		}
    		return true;
    	}
    };

    private View.OnTouchListener delBtnClickListener = new View.OnTouchListener(){
    	public boolean onTouch(View v, MotionEvent event) {
    		// Same press-and-release pattern as the back button; the confirm dialog opens on
    		// release.
    		switch (event.getAction()) {   
    		case MotionEvent.ACTION_DOWN:
    			m_DelButton.setImageResource(R.drawable.delete_d);
    			break;
    		case MotionEvent.ACTION_UP:
    			m_DelButton.setImageResource(R.drawable.delete);
    			IfDelDlg();
    			break;
    		default:
    			break;	
    		}
    		return true;
    	}
    };

    private View.OnTouchListener shareBtnClickListener = new View.OnTouchListener(){
    	public boolean onTouch(View v, MotionEvent event) {
    		switch (event.getAction()) {   
    		// Acts on release only and has no pressed image.
    		case MotionEvent.ACTION_UP:
    			SharePhoto();
    			break;
    		default:
    			break;	
    		}
    		return true;
    	}
    };

    private void SharePhoto()
	{
    	// Shares the file under the pager's current item as a generic binary stream through a
    	// system chooser, with empty title, subject, text and CC.
    	File file = new File(m_AllFilePath.get(m_ImageFlipper.getCurrentItem()));
	
    	String[] email = {""};
    	Intent carrier = new Intent(Intent.ACTION_SEND);  
    	carrier.setType("application/octet-stream");
    	carrier.putExtra(Intent.EXTRA_CC, email);  
    	carrier.putExtra(Intent.EXTRA_SUBJECT, "");  
    	carrier.putExtra(Intent.EXTRA_TEXT, "");  
    	carrier.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    	m_Context.startActivity(Intent.createChooser(carrier,""));	
	}
	    
    private void InitInterface(ArrayList<String> imgSrc, int id)
  	{
    	m_RowIndex.x = id;
    	m_RowIndex.y = 0;
  		// A new adapter on every call makes the pager reload from the list's current contents,
  		// which is what lets Show redraw after a deletion.
  		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(m_AllFilePath,m_Context);
	    m_ImageFlipper.setAdapter(pagerAdapter);     
	    m_ImageFlipper.setCurrentItem(id);
	    // Keeps the title in range when id is past the end. For example, with id 2 and only 2
	    // images left, 3 > 2 gives pageIndex 1 and the title reads "2/2".
	    int pageIndex = id + 1 > m_AllFilePath.size() ? id-1 : id;
	    m_TitleText.setText(String.valueOf(pageIndex + 1) + "/" + m_AllFilePath.size());
  	}    

  	private void IfDelDlg()
  	{
  		AlertDialog.Builder delDlg = new AlertDialog.Builder(m_Context);
	    delDlg.setTitle(m_Context.getResources().getString(R.string.if_del));
	    delDlg.setPositiveButton(m_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
	    {  
	    	public void onClick(DialogInterface dialog, int which) 
	    	{      	        
	    		DelJpg();
	    		// With no image left, return to PhotoManager at position 0. Otherwise rebuild the
	    		// pager at the current index.
	    		if(m_AllFilePath.size() == 0)
	    		{
	    			PhotoManager photoManager = new PhotoManager(m_Context, m_BackPath);
	    			m_RowIndex.x = 0;
	    			photoManager.Show(false, m_RowIndex);
	    		}
	    		else
	    		{
	    			int index = m_ImageFlipper.getCurrentItem();
	    			m_ImageFlipper.getAdapter().notifyDataSetChanged();
	    			Show(index, m_BackPath);
	    		}
	    	}  
	    });  
	    delDlg.setNegativeButton(m_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
	    {  
		    // Cancel does nothing beyond closing the dialog.
		    public void onClick(DialogInterface dialog, int which) 
		    {      	        
		    } 
	    });  
	    delDlg.show();   
  	}  
  	
  	private void DelJpg()
  	{
  		// Both lookups give the same index because the pager has not moved yet. The file is
  		// removed from disk first, then its path from the list.
  		File delFile = new File(m_AllFilePath.get(m_ImageFlipper.getCurrentItem()));
  		delFile.delete();
  		m_AllFilePath.remove(m_ImageFlipper.getCurrentItem());
  	}  	
}
