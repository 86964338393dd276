/*
 * Launcher activity of the monitoring app. On create it sets up JPush, puts a shutter sound pool
 * in the shared application object and applies the saved screen mode. If a password is enabled, it
 * shows a password dialog and a background thread polls the static IsShow flag until the OK
 * listener clears it. StartApp then waits two seconds off the UI thread and, back on it, runs
 * InitFunc and opens the add-device window or the device window. Later callbacks save and restore
 * the add-device form, act on static alarm and update flags, and ask for the password again after
 * the app returns from background.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity {

	/**
	 * Static, so the native library is initialised once per process even when the activity is
	 * recreated; InitFunc sets it.
	 */
	static boolean jniInitDone = false;
	/**
	 * Set once the splash message has run InitFunc; DefExit shuts down native sessions only when
	 * it is true.
	 */
	static boolean appStart = false;
	/**
	 * True while a password dialog is open. The OK listener clears it, and the start-up polling
	 * thread waits for that, so it is volatile.
	 */
	static volatile boolean IsShow = false;
	/**
	 * When set, the next onResume shows the alarm window, stops preview, talk and playback, and
	 * clears it.
	 */
	static boolean IsAlarm = false;
	/**
	 * When set, the next onResume opens the update page through a VIEW intent and clears it.
	 */
	static boolean IsUpdate = false;
	/**
	 * Push tags; cleared and sent when no server is saved, and replaced by the filtered set when
	 * JPush rejects them.
	 */
	static Set<String> m_Tags = new HashSet<String>();

	// 程序退出时的通道释放等待时间
	static final int EXIT_TIME = 200;
	/**
	 * Milliseconds the splash stays before STOPSPLASH is sent.
	 */
	static final int SLEEP_TIME = 2000;
	static final int STOPSPLASH = 0x0134;
	/**
	 * Length of a full numeric address code in the add-device form; its last two digits choose the
	 * server.
	 */
	static final int STR_MAX_LEN = 14;

	Configuration m_Config;
	data g_data;
	RelativeLayout m_LoginView;
	/**
	 * What the password polling thread sends so that StartApp runs on the UI thread.
	 */
	final int MSG_FLAG = 1110;
	Handler handler = null;
	AlertDialog.Builder m_LoginDlg = null;

	/**
	 * Text of the five add-device fields, saved in onPause and written back in onResume.
	 */
	String m_Name = new String(), m_Address = new String(),
			m_Port = new String(), m_User = new String();
	/**
	 * Language at creation, compared in onConfigurationChanged to decide whether the device window
	 * must be rebuilt.
	 */
	String m_Pwd = new String(), m_CurLang = new String();

	// 程序启动
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置系统主题背景为空
		setTheme(R.style.null_theme);
		super.onCreate(savedInstanceState);
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		m_Config = getResources().getConfiguration();
		m_CurLang = m_Config.locale.getLanguage();

		// The application object must be of type data; it holds the state that all windows share.
		g_data = (data) getApplication();
		g_data.appInBack = false;
		// A recreated activity releases the pool of the one before.
		if (g_data.audioPhoto != null) {
			g_data.audioPhoto.release();
		}
		// Pool of up to 10 streams on the system stream; only the one sound loaded next is played
		// from it.
		g_data.audioPhoto = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		g_data.audioPhoto.load(this, R.raw.photoaudio, 1);
		// With this true, the first onResume takes its password branch, and IsShow, already set
		// while the dialog is open, keeps it from opening a second one.
		g_data.inAppStatus = true;

		SharedPreferences pwd_run = getSharedPreferences("pwd_status", 0);
		// 1 asks for a password and 0 starts at once; any other value takes neither branch.
		int IfNeedPwd = pwd_run.getInt("pwd_working", 0);
		SharedPreferences screen_run = getSharedPreferences(
				"last_screen_mode", 0);
		int screenMode = screen_run.getInt("screen_mode", 0);
		JniFun.adaptDisplay(screenMode);
		if (IfNeedPwd == 1) {
			// IsShow is static, so a dialog already open elsewhere stops a second one here.
			if (!IsShow) {
				IsShow = true;
				m_LoginDlg = new AlertDialog.Builder(this);
				// Not cancelable, so Back cannot skip it; only a correct password on OK or exiting
				// through Cancel ends it.
				m_LoginDlg.setCancelable(false);
				LayoutInflater inflater = LayoutInflater.from(this);
				m_LoginView = (RelativeLayout) inflater.inflate(
						R.layout.login_x, null);
				m_LoginDlg.setView(m_LoginView);
				m_LoginDlg.setTitle(getResources().getString(R.string.input_pwd));
				m_LoginDlg.setPositiveButton(
						getResources().getString(R.string.ok),
						oKClickListener);
				m_LoginDlg.setNegativeButton(
						getResources().getString(R.string.cancel),
						cancelClickListener);

				m_LoginDlg.create().show();

				// Created on the UI thread, so StartApp runs there even though the message comes
				// from the polling thread.
				final Handler stopHandle = new Handler() {
					public void handleMessage(Message msg) {
						if (MSG_FLAG == msg.what) {
							StartApp();
						}
					}
				};

				// 等待密码框关闭后启动程序
				Thread check_t = new Thread() {
					public void run() {
						// Wakes every LoginDlg.CHK_TIME_LOOP ms and leaves only after the OK
						// listener has cleared IsShow; Cancel ends the process instead.
						while (true) {
							try {
								Thread.sleep(LoginDlg.CHK_TIME_LOOP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!IsShow) {
								break;
							}
						}
						Message msg = new Message();
						msg.what = MSG_FLAG;
						stopHandle.sendMessage(msg);
					}
				};
				check_t.start();
				// The start animation shows behind the dialog; StartApp's two-second splash starts
				// only once the password is accepted.
				StartAnimation startPage = new StartAnimation(MainActivity.this);
				startPage.Show();
			}
		} else if (IfNeedPwd == 0) {
			StartAnimation startPage = new StartAnimation(MainActivity.this);
			startPage.Show();
			StartApp();
		}
	}

	/**
	 * Sets the private mShowing field, which the dialog inherits from its superclass, to keepOpen,
	 * then calls dismiss. Dialog.dismiss does nothing when mShowing is false, so passing false
	 * keeps the dialog open after a wrong password, and passing true lets it close. Any reflection
	 * failure is swallowed, and dismiss is then not called here.
	 */
	public static void IfCloseDlg(DialogInterface dialogInterface,
			boolean keepOpen) {
		try {
			Field field = dialogInterface.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing设置为keepOpen
			field.set(dialogInterface, keepOpen);
			dialogInterface.dismiss();
		} catch (Exception e) {
		}
	}

	private void StartApp() {
		// Built on the UI thread, because StartApp is only called from onCreate or from
		// stopHandle.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == STOPSPLASH) {
					// 取消全屏
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					// Clears the full-screen flag so the status bar comes back when the splash
					// ends.
					lp.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(lp);
					InitFunc();
					appStart = true;
					// A count of zero means no server is saved. The tags are then cleared and
					// sent, and the user is taken to add a device.
					if (JniFun.getServNum(g_data.servList) == 0) {
						m_Tags.clear();
						SetConnTags();
						AddDeviceWindow AddWnd = new AddDeviceWindow(
								MainActivity.this);
						AddWnd.Show();
					} else {
						DeviceWindow deviceWindow = new DeviceWindow(
								MainActivity.this);
						deviceWindow.Show();
					}
				}
			}
		};

		// Sleeps off the UI thread. handler is assigned before this thread starts, so it is never
		// null when the message is sent.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = STOPSPLASH;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 设置需要连接服务器标签
	private void SetConnTags() {
		// A non-zero result retries with the filtered tags, only when that dropped some: a
		// failure on valid tags, such as no network, would fail again.
		JPushInterface.setTags(getApplicationContext(), m_Tags,
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias,
							Set<String> tags) {
						if (code != 0) {
							m_Tags = JPushInterface.filterValidTags(tags);
							if (m_Tags.size() < tags.size()) {
								SetConnTags();
							}
						}
					}
				});
	}

	// 返回结束中断
	public void onBackPressed() {
		// 设置告知框
		AlertDialog.Builder quit_Dlg = new AlertDialog.Builder(this);
		quit_Dlg.setTitle(getResources().getString(R.string.persentation));
		quit_Dlg.setMessage(getResources().getString(R.string.if_exit));
		quit_Dlg.setPositiveButton(
				getResources().getString(R.string.ok),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DefExit(g_data);
					}
				});
		quit_Dlg.setNegativeButton(
				getResources().getString(R.string.cancel),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		quit_Dlg.create().show();
	}

	/**
	 * Stops talk, then playback audio and file playback, then the server connection, and waits
	 * EXIT_TIME ms for the channels to be released before OnExit. If appStart is false, the native
	 * layer was never started and only the process exit runs. System.exit ends the process, so no
	 * lifecycle callbacks follow.
	 */
	public static void DefExit(data gData) {
		if (appStart) {
			if (true == gData.voiceStatus) {
				gData.voiceStatus = false;
			}

			if (true == gData.SpeakOn) {
				JniFun.stopTalk();
				gData.SpeakOn = false;
			}

			if (1 == gData.playbackFlag) {
				if (gData.viewVoiceMode) {
					JniFun.stopPBAudio();
					gData.viewVoiceMode = false;
				}
				JniFun.stopFilePlay(gData.servId, gData.devId);
			}
			JniFun.quitServer(gData.servId);
			try {
				Thread.sleep(EXIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			JniFun.OnExit();
		}
		System.exit(0);
	}

	// 调整屏幕摄像头布局
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String newLang = newConfig.locale.getLanguage();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A language change rebuilds the device window so that it picks up strings in the new
		// locale.
		if (false == m_CurLang.equals(newLang)) {
			m_CurLang = newLang;
			if ((null != g_data.menuWindow) && g_data.menuWindow.isShowing()) {
				g_data.menuWindow.dismiss();
			}
			DeviceWindow deviceWindow = new DeviceWindow(this);
			AnimationShow.ShowBeforeAnimation(this, data.currentLayout);
			deviceWindow.Show();
		}

		// 结束拖动模式，恢复被拖动的画面
		if ((null != g_data.fourWnd)
				&& (true == g_data.fourWnd.m_AllPreViewVideo.mDragMode)) {
			// Ends a drag: removes the floating copy if there is one, shows the original tile
			// again and calls ChangeItem with the same position twice, which leaves the order
			// unchanged.
			g_data.fourWnd.m_AllPreViewVideo.mDragMode = false;
			if (null != g_data.fourWnd.m_AllPreViewVideo.mMoveVideo) {
				g_data.fourWnd.m_AllPreViewVideo.mMoveWnd
						.removeViewImmediate(g_data.fourWnd.m_AllPreViewVideo.mHoldLayout);
			}
			g_data.fourWnd.m_AllPreViewVideo.getChildAt(
					g_data.fourWnd.m_AllPreViewVideo.mTouchPosition)
					.setVisibility(View.VISIBLE);
			g_data.fourWnd.m_AllPreViewVideo
					.ChangeItem(g_data.fourWnd.m_AllPreViewVideo.mTouchPosition,
							g_data.fourWnd.m_AllPreViewVideo.mTouchPosition);
		}

		// 首次屏幕方向初始化
		if (g_data.startStatus) {
			// The first configuration change after start-up only clears this flag and skips the
			// layout switch below.
			g_data.startStatus = false;
		}
		// 实时全屏模式
		else if (0 == g_data.playbackFlag) {
			// Width less than height means portrait. For example, 1080 by 1920 restores the normal
			// window, and 1920 by 1080 shows the video full screen.
			if (dm.widthPixels < dm.heightPixels) {
				g_data.fourWnd.ResumeWindow();
			} else {
				g_data.fourWnd.FullWindowShowVideo();
			}
		}
		// 回放全屏模式
		else if (1 == g_data.playbackFlag) {
			if (dm.widthPixels < dm.heightPixels) {
				g_data.playbackWnd.ResumeOriWnd();
			} else {
				g_data.playbackWnd.DisappearAroundWnd();
			}
		}
	}

	// 程序状态变回后台
	@Override
	public void onPause() {
		super.onPause();
		g_data.appInBack = true;
		m_Config = getResources().getConfiguration();
		// Saves only while the form is on screen; rows 0 to 4 are name, address, port, user and
		// password.
		if ((null != g_data.deviceItemList) && g_data.deviceItemList.isShown()) {
			m_Name = ((EditText) g_data.deviceItemList.getChildAt(0)
					.findViewById(R.id.item_content)).getText().toString();
			m_Address = ((EditText) g_data.deviceItemList.getChildAt(1)
					.findViewById(R.id.item_content)).getText().toString();
			m_Port = ((EditText) g_data.deviceItemList.getChildAt(2)
					.findViewById(R.id.item_content)).getText().toString();
			m_User = ((EditText) g_data.deviceItemList.getChildAt(3)
					.findViewById(R.id.item_content)).getText().toString();
			m_Pwd = ((EditText) g_data.deviceItemList.getChildAt(4)
					.findViewById(R.id.item_content)).getText().toString();
		}
		JPushInterface.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 程序状态变至前台
	@Override
	public void onResume() {
		// 警报窗口
		if (IsAlarm) {
			// While the alarm window shows, live and playback views are detached and the preview
			// stops before audio and playback are shut down.
			AlarmInfoClass alarmWnd = new AlarmInfoClass(this);
			alarmWnd.show();
			JniFun.setNoView();
			JniFun.setPBNoView();
			g_data.bStopThread = true;

			// 先停止预览
			JniFun.stopCam(g_data.servId, g_data.OsdCollect.devIds,
					g_data.OsdCollect.osdNO);

			if (true == g_data.voiceStatus) {
				g_data.voiceStatus = false;
			}

			if (true == g_data.SpeakOn) {
				JniFun.stopTalk();
				g_data.SpeakOn = false;
			}

			if (1 == g_data.playbackFlag) {
				if (g_data.viewVoiceMode) {
					JniFun.stopPBAudio();
					g_data.viewVoiceMode = false;
				}
				// Pauses, stops file playback and waits 500 ms; setting playbackFlag back to 0
				// makes later rotations use the live layout.
				JniFun.playPauseCam(g_data.servId, g_data.devId,
						g_data.playbackCamId, g_data.PLAY_PAUSE);
				JniFun.stopFilePlay(g_data.servId, g_data.devId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				g_data.playbackFlag = 0;
			}

			IsAlarm = false;
		}

		if (IsUpdate) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://update.example");
			intent.setData(content_url);
			startActivity(intent);
			IsUpdate = false;
		}

		g_data.appInBack = false;
		super.onResume();
		// 程序前后台状态变化切换时执行
		if (!g_data.inAppStatus) {
			g_data.inAppStatus = true;
		} else {
			SharedPreferences pwd_run = getSharedPreferences("pwd_status", 0);
			int IfNeedPwd = pwd_run.getInt("pwd_working", 0);
			if ((1 == IfNeedPwd) && !IsShow) {
				LoginDlg loginDlg = new LoginDlg(this);
				IsShow = true;
				loginDlg.ShowDlg();
			}
		}

		if (null != g_data.deviceItemList) {
			// Posted so that it runs after the form has been laid out; the child count check skips
			// a form that has no rows.
			g_data.deviceItemList.post(new Runnable() {
				public void run() {
					if ((g_data.deviceItemList.getChildCount() > 0)
							&& g_data.deviceItemList.isShown()) {
						Spinner server = (Spinner) findViewById(R.id.choice_server);
						EditText name = (EditText) g_data.deviceItemList
								.getChildAt(0).findViewById(R.id.item_content);
						EditText address = (EditText) g_data.deviceItemList
								.getChildAt(1).findViewById(R.id.item_content);
						EditText port = (EditText) g_data.deviceItemList
								.getChildAt(2).findViewById(R.id.item_content);
						EditText user = (EditText) g_data.deviceItemList
								.getChildAt(3).findViewById(R.id.item_content);
						EditText pwd = (EditText) g_data.deviceItemList
								.getChildAt(4).findViewById(R.id.item_content);
						name.setText(m_Name);
						address.setText(m_Address);
						port.setText(m_Port);
						user.setText(m_User);
						pwd.setText(m_Pwd);
						address.addTextChangedListener(textWatchListener);

						// A scanned code replaces the restored address. Setting it fires the digit
						// check in textWatchListener.
						if (g_data.codeChgFlag) {
							try {
								address.setText(g_data.ScanCode);
							} catch (Exception e) {
							} 
							g_data.codeChgFlag = false;
						}

						if (server.isShown()) {
							ImageView code = (ImageView) g_data.deviceItemList
									.getChildAt(1).findViewById(R.id.code_der);
							code.setVisibility(View.VISIBLE);
							code.setImageResource(R.drawable.code);
						}

						// Resets all five rows to a hidden clear button and the normal background.
						for (int i = 0; i < 5; i++) {
							ImageView clean = (ImageView) g_data.deviceItemList
									.getChildAt(i).findViewById(R.id.clean_btn);
							clean.setVisibility(View.INVISIBLE);
							RelativeLayout edit_layout = (RelativeLayout) g_data.deviceItemList
									.getChildAt(i)
									.findViewById(R.id.edit_layout);
							edit_layout
									.setBackgroundResource(R.layout.background_edit_normal);
						}

						address.requestFocus();
					}
				}
			});
		}
		JPushInterface.onResume(this);
	}

	public void InitFunc() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		g_data.servId = -1;
		String fileDir = "/data/data/com.norbenor.gsdmonitor/databases";
		String configFileName = "gosida.conf";
		File file = new File(fileDir);
		// The native layer reads its configuration from this file, so an empty one is created when
		// it is missing.
		File txt = new File(fileDir + "/" + configFileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!txt.exists()) {
			try {
				txt.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Folders for images, playback images and logs on external storage.
		File imageFile = new File("/sdcard/gosida/images");
		File imagePbFile = new File("/sdcard/gosida/images_pb");
		File logFile = new File("/sdcard/gosida/logs");
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
		if (!imagePbFile.exists()) {
			imagePbFile.mkdirs();
		}
		if (!logFile.exists()) {
			logFile.mkdirs();
		}

		// Guarded by the static flag, so a recreated activity does not initialise the native layer
		// again.
		if (false == jniInitDone) {
			JniFun.init(fileDir + "/" + configFileName);
			jniInitDone = true;
		}

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// 网络通的情况下，监测网络连接类型
		if (info != null && info.isConnected()) {
			int netType = info.getType();
			if (netType != ConnectivityManager.TYPE_WIFI) {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.use_wifi),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.net_normal),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// 不能上网的情况下，保持屏幕常亮
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (info != null && info.isConnected()) {
				int netType = info.getType();
				if (netType != ConnectivityManager.TYPE_WIFI) {
					Toast.makeText(MainActivity.this,
							getResources().getString(R.string.use_wifi),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainActivity.this,
							getResources().getString(R.string.net_normal),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.net_abnormal),
						Toast.LENGTH_LONG).show();
			}

		}

		// 检测是否有SD卡
		String sdcardPath = "/sdcard";
		File fileName = new File(sdcardPath);
		// list() gives null when the path cannot be read. ss[0] then throws, as it also does on an
		// empty array, and both cases report that there is no SD card.
		String[] ss = fileName.list();
		try {
			String s = ss[0];
			g_data.isSDExist = true;
		} catch (Exception e) {
			Toast.makeText(this,
					getResources().getString(R.string.have_no_sd_card),
					Toast.LENGTH_SHORT).show();
			g_data.isSDExist = false;
		}
	}

	/**
	 * Compares the entry with "pwd" in the pwd_file preferences, a different file from pwd_status.
	 * A match clears both IsShow flags and closes the dialog. A mismatch shows a toast and keeps
	 * the dialog open.
	 */
	private DialogInterface.OnClickListener oKClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// 校验输入的密码
			EditText pwdText = (EditText) m_LoginView
					.findViewById(R.id.need_pwd);
			SharedPreferences pwd_run = getSharedPreferences("pwd_file", 0);
			if (pwdText.getText().toString()
					.equals(pwd_run.getString("pwd", ""))) {
				IsShow = false;
				CaptureActivity.IsShow = false;
				IfCloseDlg(dialog, true);
			} else {
				Toast.makeText(MainActivity.this,
						getResources().getString(R.string.pwd_error),
						Toast.LENGTH_SHORT).show();
				IfCloseDlg(dialog, false);
			}
		}
	};
	
	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// finish is followed by DefExit, which ends the whole process.
			g_data = (data) getApplication();
			// 退出APP
			finish();
			DefExit(g_data);
		}
	};

	private TextWatcher textWatchListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Runs only while the server spinner is shown. Any character that Integer.valueOf rejects,
		// such as a letter or "-", clears the field; that clear fires this method again with an
		// empty string, which passes. A 14-digit code ending in "02" gives ServerNo 2, selects
		// item 1 and disables the spinner. A code ending in "05" disables it without changing the
		// selection. Shorter input enables it again, and longer input changes nothing.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Spinner server = (Spinner) findViewById(R.id.choice_server);
			EditText address = (EditText) g_data.deviceItemList.getChildAt(1)
					.findViewById(R.id.item_content);
			if (server.isShown()) {
				String str = s.toString();
				// 只允许输入数字
				for (int i = 0; i < str.length(); i++) {
					try {
						Integer.valueOf(str.substring(i, i + 1));
					} catch (Exception e) {
						address.setText("");
						return;
					}
				}

				if (str.length() == STR_MAX_LEN) {
					server.setEnabled(false);
					// 末两位为服务器编号
					int ServerNo = Integer.valueOf(str
							.substring(STR_MAX_LEN - 2, STR_MAX_LEN));
					if ((ServerNo > 0) && (ServerNo < 4)) {
						server.setSelection(ServerNo - 1, true);
					}
				} else if (str.length() < STR_MAX_LEN) {
					server.setEnabled(true);
				}
			}
		}
	};
}
