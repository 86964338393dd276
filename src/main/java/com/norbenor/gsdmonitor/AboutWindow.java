/*
 * Builds the about screen from a layout and wires touch handlers onto its labels and menu icon.
 * Each handler shows a pressed background on ACTION_DOWN and acts on ACTION_UP. Exit and
 * screen-mode changes each ask for confirmation in a dialog first. The screen-mode choice is
 * switched between 1 and 2 through JniFun and kept in shared preferences, which Show reads back to
 * label the button. The constructor only finds the views; listeners are attached only when Show
 * runs. DefExit stops native audio and playback, quits the server, waits EXIT_TIME ms and ends the
 * process.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutWindow {
	private RelativeLayout m_AboutLayout;
	private Context m_Context;
	private RelativeLayout m_TitleLayout;
	private ImageView m_AboutMenuButton;
	private TextView m_ApplyScreenBtn;
	private TextView m_SystemVersionBtn;
	private TextView m_SecurityBtn;
	private TextView m_ExitBtn;
	
	/**
	 * Application object cast to data; DefExit reads its audio and playback flags, and the menu
	 * gets ABOUT_PAGE from it.
	 */
	data g_data;
	/**
	 * Preference file and key for the display mode; the stored value is 0 when nothing is stored
	 * yet, otherwise 1 or 2.
	 */
	String screenModeFilePth = "last_screen_mode";
	String modeParam = "screen_mode";
	/**
	 * Milliseconds DefExit sleeps between quitServer and OnExit.
	 */
	static final int EXIT_TIME = 200;
	
	public AboutWindow(Context context){
		m_Context = context;
		m_AboutLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.about_x, null);
		m_TitleLayout = (RelativeLayout) m_AboutLayout.findViewById(R.id.about_title);
		// Needs the context to be an Activity whose Application is data, or the cast throws
		// ClassCastException.
		g_data = (data) ((Activity) m_Context).getApplication();
	    m_SystemVersionBtn = (TextView) m_AboutLayout.findViewById(R.id.system_version);
	    m_SecurityBtn = (TextView) m_AboutLayout.findViewById(R.id.need_code);
	    m_ApplyScreenBtn = (TextView) m_AboutLayout.findViewById(R.id.fit_screen);
	    m_AboutMenuButton = (ImageView) m_AboutLayout.findViewById(R.id.about_menu);
	    m_ExitBtn = (TextView) m_AboutLayout.findViewById(R.id.exit_btn);		
	}

	/**
	 * Returning true consumes ACTION_DOWN, which Android requires before it delivers the matching
	 * ACTION_UP to this listener.
	 */
	private View.OnTouchListener exitBtnListener = new View.OnTouchListener(){
		public boolean onTouch(View view,MotionEvent event){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.layout.background_x);
				AlertDialog.Builder exitDialog = new AlertDialog.Builder(m_Context);
				exitDialog.setTitle(m_Context.getResources().getString(R.string.persentation));
				exitDialog.setMessage(m_Context.getResources().getString(R.string.if_exit));
				exitDialog.setPositiveButton(
						m_Context.getResources().getString(R.string.ok), 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which){
								// Confirming ends the process through DefExit; the cancel listener
								// is empty, so the dialog just closes.
								DefExit(g_data);
							}
						});
				exitDialog.setNegativeButton(
						m_Context.getResources().getString(R.string.cancel), 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which){
								
							}
						});
				exitDialog.create().show();
				break;
			default:
				break;
			}
			return true;
		}
	};
	
 	private View.OnTouchListener applyScreenListener = new View.OnTouchListener(){
		public boolean onTouch(View view,MotionEvent event){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.layout.background_touch);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundResource(R.layout.background_x);
				AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
				dlg.setTitle(m_Context.getResources().getString(R.string.persentation));
				dlg.setMessage(m_Context.getResources().getString(R.string.if_switch));
				dlg.setPositiveButton(
						m_Context.getResources().getString(R.string.ok),positiveBtnListener);
				dlg.setNegativeButton(
						m_Context.getResources().getString(R.string.cancel), 
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which){
							}
						});
				dlg.create().show();
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * Toggles the display mode between 1 and 2, switches the label to match, and stores the new
	 * mode. With nothing stored yet (0), the native current mode decides: native 1 applies and
	 * stores 2, and native 2 applies and stores 1. For any other native value nothing changes. A
	 * stored 1 becomes 2 and a stored 2 becomes 1.
	 */
	private DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences sp = m_Context.getSharedPreferences(screenModeFilePth, 0);
			int mode = sp.getInt(modeParam, 0);
			SharedPreferences.Editor editor = sp.edit();
			if(mode == 0){
				if(JniFun.getCurrentMode() == 1){
					JniFun.adaptDisplay(2);
					editor.putInt(modeParam, 2);
					m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_2));
				}
				else if(JniFun.getCurrentMode() == 2){
					editor.putInt(modeParam, 1);
					m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_1));
					JniFun.adaptDisplay(1);
				}
			}
			else if(mode == 1){
				editor.putInt(modeParam, 2);
				m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_2));
				JniFun.adaptDisplay(2);
			}
			else if(mode == 2){
				editor.putInt(modeParam, 1);
				m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_1));
				JniFun.adaptDisplay(1);
			}
			// commit writes synchronously, so the next Show already reads the new mode.
			editor.commit();
		}
		
	};
	
	/**
	 * Shows the pressed menu icon on press; on release, opens Menu with the title bar, the icon,
	 * the textView2 label and ABOUT_PAGE.
	 */
	private View.OnTouchListener menuListener = new View.OnTouchListener(){
		public boolean onTouch(View view,MotionEvent event){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				m_AboutMenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:
				TextView background = (TextView) m_AboutLayout.findViewById(R.id.textView2);
				Menu menuDialog = new Menu(m_Context);
				menuDialog.Show(m_TitleLayout,m_AboutMenuButton,background,g_data.ABOUT_PAGE);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	 /**
	  * Shared by the version and security labels and told apart by view identity; any other view
	  * only gets the background change.
	  */
	 private View.OnTouchListener touchListener = new View.OnTouchListener(){
			public boolean onTouch(View view,MotionEvent event){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundResource(R.layout.background_touch);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundResource(R.layout.background_x);
					if(view == m_SystemVersionBtn){
						VersionDialog versionDialog = new VersionDialog(m_Context);
						versionDialog.Show();
					}
					else if(view == m_SecurityBtn){
						// Starts the exit animation on the about layout before SecurityWindow
						// takes over the screen.
						AnimationShow.ShowBeforeAnimation(m_Context, m_AboutLayout);
					    SecurityWindow securityWnd = new SecurityWindow(m_Context);
					    securityWnd.Show();
					}
					break;
				default:
					break;
				}
				return true;
			}
		};
		
	 /**
	  * Plays the entry animation, makes this layout the activity content, records it in
	  * data.currentLayout and locks portrait. It then labels the mode button and attaches all
	  * touch listeners.
	  */
	 public void Show(){
		 AnimationShow.ShowAfterAnimation(m_Context, m_AboutLayout);
		 ((Activity) m_Context).setContentView(m_AboutLayout);
		 data.currentLayout = m_AboutLayout;
		 ((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 
		 // Same preference file and key that positiveBtnListener writes. With 0, the label asks the
		 // user to apply a mode. Any other unknown value keeps the layout's text.
		 SharedPreferences sp = m_Context.getSharedPreferences(screenModeFilePth, 0);
		 int mode = sp.getInt(modeParam, 0);
		 if(mode == 0)
			 m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.apply_screen));
		 else if(mode == 1)
			 m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_1));
		 else if(mode == 2)
			 m_ApplyScreenBtn.setText(m_Context.getResources().getString(R.string.mode_2));
		 
		 m_SystemVersionBtn.setOnTouchListener(touchListener);
		 m_SecurityBtn.setOnTouchListener(touchListener);
		 m_AboutMenuButton.setOnTouchListener(menuListener);
		 m_ApplyScreenBtn.setOnTouchListener(applyScreenListener);
		 m_ExitBtn.setOnTouchListener(exitBtnListener);
	 }
	 
	 /**
	  * Native cleanup runs only when MainActivity.appStart is set; System.exit(0) runs in every
	  * case.
	  */
	 public static void DefExit(data g_data){
			if(MainActivity.appStart){
				if(g_data.voiceStatus)
				    g_data.voiceStatus = false;
				if(g_data.SpeakOn){
			    	JniFun.stopTalk();
			    	g_data.SpeakOn = false;
			    }
				// File playback for servId/devId is stopped only when playbackFlag is 1, with its
				// audio stopped first if viewVoiceMode is set.
				if(g_data.playbackFlag == 1){
					if(g_data.viewVoiceMode){
						JniFun.stopPBAudio();
						g_data.viewVoiceMode = false;
					}
					JniFun.stopFilePlay(g_data.servId,g_data.devId);
				}
				JniFun.quitServer(g_data.servId);
				try {
					Thread.sleep(EXIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JniFun.OnExit();
			}
			System.exit(0);
		}
	}
