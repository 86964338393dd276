/*
 * Shows a file screen with two folder buttons, one for ordinary images and one for
 * capture-playback images, each opened by a PhotoManager, plus a title-bar menu button. The
 * constructor binds views and fixes both folder paths; Show plays the entry animation, sets the
 * content view, locks portrait orientation and attaches the touch listeners. Each button acts on
 * ACTION_UP. Pressing one folder button disables the other until release or cancel. A folder opens
 * only while g_data.isSDExist is true; otherwise a toast reports the missing card.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ShowFile {

	Context m_Context;
	RelativeLayout m_FileContentLayout;
	
	RelativeLayout m_ViewButton, m_PlaybackButton, m_FileTitleLayout;
	ImageView m_ViewFile, m_PlaybackFile, m_MenuButton;
	ListView m_FileList;
	data g_data;
	
	/**
	 * Fixed absolute paths: index 0 is opened by m_ViewButton, index 1 by m_PlaybackButton.
	 */
	String[] m_TwoPath;
	
	/**
	 * The context must be an Activity; the constructor and InitInterface cast it.
	 */
	public ShowFile(Context context) {
		m_Context = context;
		m_FileContentLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.file_x, null);
		
		m_ViewButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_view);
		m_PlaybackButton = (RelativeLayout) m_FileContentLayout.findViewById(R.id.layout_playback);
		m_FileTitleLayout = (RelativeLayout) m_FileContentLayout.findViewById(R.id.file_title_layout);
		
		m_ViewFile = (ImageView) m_FileContentLayout.findViewById(R.id.image_view);
		m_PlaybackFile = (ImageView) m_FileContentLayout.findViewById(R.id.image_playback);
		m_MenuButton = (ImageView) m_FileContentLayout.findViewById(R.id.file_menu);
		
		m_TwoPath = new String[2];
		m_TwoPath[0] = "/sdcard/gosida/images";
		m_TwoPath[1] = "/sdcard/gosida/images_pb";
		
		// Requires the application object to be a data instance, or the cast throws.
		g_data = (data)((Activity)m_Context).getApplication();
	}
	
	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_FileContentLayout);
		
		// 设置当前的 Layout
		InitInterface();
		
		m_ViewButton.setOnTouchListener(viewPicClickListener);
		m_PlaybackButton.setOnTouchListener(playbackPicClickListener);
		m_MenuButton.setOnTouchListener(menuBtnClickListener);
	}
	
	private void InitInterface()
	{
		// 设置当前的 Layout
		((Activity)m_Context).setContentView(m_FileContentLayout);
		// Shared through the class name with the other screens that set it.
		data.currentLayout = m_FileContentLayout;
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 设置屏幕方向为 Portrait
	}
	
	/**
	 * Loads filp_animx and plays it on the whole layout; it neither calls Show nor is called by
	 * it.
	 */
	public void FlipAnimation()
	{
		// 加载并启动动画
		Animation flipAnim = AnimationUtils.loadAnimation(m_Context, R.anim.filp_animx);
		m_FileContentLayout.startAnimation(flipAnim);
	}
	
	private OnTouchListener viewPicClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// Disabling the other folder button while this one is held keeps a second
					// press from opening a second folder at once.
					m_PlaybackButton.setEnabled(false);
					m_ViewFile.setImageResource(R.drawable.file_d);
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
					// A cancelled press ends like a release, without opening the folder.
					m_ViewFile.setImageResource(R.drawable.file);
					m_PlaybackButton.setEnabled(true);
					break;
					
				case MotionEvent.ACTION_UP:
					m_ViewFile.setImageResource(R.drawable.file);
					m_PlaybackButton.setEnabled(true);
					if (g_data.isSDExist)
					{
						// 隐藏掉当前活动
						AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
						
						// The current layout runs its exit animation before the photo screen is
						// built and shown.
						PhotoManager picManager = new PhotoManager(m_Context, m_TwoPath[0]);	// 0 为普通图片
						picManager.Show(true, new Point());
					}
					else
					{
						Toast.makeText(m_Context,
								m_Context.getResources().getString(R.string.have_no_sd_card), 
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
			// Returning true consumes every event of the gesture, so only this listener handles
			// the button.
			return true;
		}
	};
	
	private OnTouchListener playbackPicClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_ViewButton.setEnabled(false);
					m_PlaybackFile.setImageResource(R.drawable.file_d);
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
					// A cancelled press ends like a release, without opening the folder.
					m_PlaybackFile.setImageResource(R.drawable.file);
					m_ViewButton.setEnabled(true);
					break;
					
				case MotionEvent.ACTION_UP:
					m_PlaybackFile.setImageResource(R.drawable.file);
					m_ViewButton.setEnabled(true);
					if (g_data.isSDExist)
					{
						// 隐藏掉当前活动
						AnimationShow.ShowBeforeAnimation(m_Context, m_FileContentLayout);
						
						PhotoManager picManager = new PhotoManager(m_Context, m_TwoPath[1]);	// 1 为抓拍回放图片
						picManager.Show(true, new Point());
					}
					else
					{
						Toast.makeText(m_Context,
								m_Context.getResources().getString(R.string.have_no_sd_card), 
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
			return true;
		}
	};
	
	private OnTouchListener menuBtnClickListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_MenuButton.setImageResource(R.drawable.menu_d);
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
					break;
					
				case MotionEvent.ACTION_UP:
					// textView2 is looked up on each release and passed to Menu with the title
					// layout, the menu button and g_data.PICTURE_PAGE.
					TextView background = (TextView) m_FileContentLayout.findViewById(R.id.textView2);
					Menu menuDlg = new Menu(m_Context);
					menuDlg.Show(m_FileTitleLayout, m_MenuButton, background, g_data.PICTURE_PAGE);
					break;
			}
			
			return true;
		}
	};
}
