/*
 * Shows a month calendar for choosing a playback date and camera, then opens a PlaybackWindow for
 * the chosen day. InitInterface builds the camera list (and, for stream logins, the NVR list) from
 * JniFun. It then marks the days that have recordings, using a per-month bitmask copied into the
 * CalendarView. The month arrows and the NVR spinner refetch that bitmask for the new month or
 * device. ViewOperFunc turns the tapped calendar cell into a day number and writes the chosen date
 * and camera into the shared data object before starting playback.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class ChooseDateWindow
{
	/**
	 * Application object cast to data; it holds the server, device, camera and date state that
	 * every method here reads or overwrites.
	 */
	data g_data;
	
	Context m_Context;
	CalendarView m_DatePickView;
	/**
	 * Position of the chosen camera in m_OsdText, which lines up with g_data.actualCamIndex;
	 * ViewOperFunc maps it back through that array to a camera id.
	 */
	int m_PipeNum;
	
	RelativeLayout m_ChooiceDateLayout, m_ChooseNvrLayout;
	
	ImageView m_NextMonthBtn;
	ImageView m_LastMonthBtn;
	ImageView m_MenuBtn;
	TextView m_ViewBtn;

	Spinner m_NVRSpinner;
	
	TextView m_CurrentMonthText;
	AlertDialog m_ProgressDlg;
	
	/**
	 * Any instant inside the month on screen; year and month for getMarkDay and ShowTime are taken
	 * from it.
	 */
	Date m_CurrentTime;
	/**
	 * Bit i set means getMarkDay reported recordings for day index i of the current month.
	 */
	int m_markday;
	
	Calendar m_Calendar;
	String[] m_DvrOsdText;
	String[] m_OsdText;
	int MONTH_DAYS = 31;
	
	/**
	 * Expects an Activity whose Application is a data instance, or the casts throw. It only
	 * inflates and looks up views; nothing appears until Show.
	 */
	@SuppressWarnings("deprecation")
	public ChooseDateWindow(Context context)
	{
		m_Context = context;
		m_CurrentTime = new Date(System.currentTimeMillis());
		m_Calendar = Calendar.getInstance();
		m_DatePickView = null;

		m_ChooiceDateLayout = (RelativeLayout)LayoutInflater.from(m_Context).inflate(R.layout.chooice_date_x, null);
		m_ChooseNvrLayout = (RelativeLayout)m_ChooiceDateLayout.findViewById(R.id.choose_nvr_layout);
		
		m_ViewBtn = (TextView)m_ChooiceDateLayout.findViewById(R.id.look_back);
		m_NVRSpinner = (Spinner)m_ChooiceDateLayout.findViewById(R.id.nvr_spinner1);
		
		m_NextMonthBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.next_month);
		m_LastMonthBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.last_month);
		m_MenuBtn = (ImageView)m_ChooiceDateLayout.findViewById(R.id.back_m);
		
		m_PipeNum = 0; 
		m_CurrentMonthText = (TextView)m_ChooiceDateLayout.findViewById(R.id.current_month);
		
		m_ProgressDlg = new ProgressDlg(m_Context).Create();
		
		g_data = (data) ((Activity)m_Context).getApplication();
		g_data.getVideoFailed = false;
		g_data.eEFlag = false;
		g_data.viewOperDlg = null;
	}
	
	/**
	 * InitInterface must run before the listeners are attached, because it sets m_DatePickView,
	 * which the month buttons and the view button use.
	 */
	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_ChooiceDateLayout);
		InitInterface();
	
		m_MenuBtn.setOnTouchListener(menuBtnListener);
		m_LastMonthBtn.setOnTouchListener(switchMonthListener);
		m_NextMonthBtn.setOnTouchListener(switchMonthListener);
		m_ViewBtn.setOnTouchListener(viewBtnListener);
	}

	/**
	 * Makes the inflated layout the activity's content and locks it to portrait. It then fills the
	 * spinners, restores the shown month and loads that month's recording marks.
	 */
	@SuppressWarnings("deprecation")
	private void InitInterface()
	{
		JniFun.setNoView();
		((Activity)m_Context).setContentView(m_ChooiceDateLayout);
		data.currentLayout = m_ChooiceDateLayout;
		
		((Activity)m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		int i;
		
		// A stream login picks a device first; InitNvrSpinner also builds the camera list for
		// g_data.devId.
		if (g_data.DEV_STREAM == g_data.loginInfo)
		{
			int dvrNum = JniFun.getDvrNum(g_data.servId);
			m_DvrOsdText = new String[dvrNum];
			
			for (i = 0; i < dvrNum; i++)
			{
				m_DvrOsdText[i] = JniFun.getDvrOsdText(g_data.servId, i);
			}
			
			InitNvrSpinner();
			
			m_ChooseNvrLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ChooseNvrLayout.setVisibility(View.GONE);
			
			// Other logins always use device 0, and the camera ids for it are written into
			// g_data.actualCamIndex.
			g_data.devId = 0;		
			g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId, g_data.devId, g_data.actualCamIndex);

			m_OsdText = new String[g_data.actualCamNum];
			
			for (i = 0; i < g_data.actualCamNum; i++)
			{
				m_OsdText[i] = JniFun.getCamOsdText(g_data.servId, g_data.devId, g_data.actualCamIndex[i]);
				
				// An empty OSD name falls back to the osd label plus the one-based index, e.g.
				// camera index 0 shows the label followed by 1.
				if (0 == m_OsdText[i].length())
				{
					m_OsdText[i] = m_Context.getResources().getString(R.string.osd) + ( g_data.actualCamIndex[i] + 1); 
				}
				
				// Preselects the camera last played; if none matches, m_PipeNum keeps its previous
				// value.
				if (g_data.playbackCamId == g_data.actualCamIndex[i])
				{
					m_PipeNum = i;
				}
			}
			
			InitSpinner(m_ChooiceDateLayout);
			Spinner netSpinner = (Spinner)m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
			netSpinner.setSelection(m_PipeNum, true);
				
		}
		
		// A date saved by ViewOperFunc reopens that month, and m_Calendar is synced so month
		// switching starts from it.
		if (null == g_data.LastSelectedDate)
		{
			ShowTime(m_CurrentMonthText, m_CurrentTime);
		}
		else
		{
			m_CurrentTime = g_data.LastSelectedDate;
			m_Calendar.setTime(m_CurrentTime);
			ShowTime(m_CurrentMonthText, m_CurrentTime);
		}
		
		m_DatePickView = (CalendarView)m_ChooiceDateLayout.findViewById(R.id.calendarView1);
		m_DatePickView.days = 0;
		
		// Date.getYear counts from 1900 and getMonth is zero-based, hence the corrections.
		m_markday = JniFun.getMarkDay(g_data.servId, g_data.devId, m_CurrentTime.getYear() + 1900, m_CurrentTime.getMonth() + 1);
		
		// Packs the set bits into data_have_video; e.g. m_markday 5 (bits 0 and 2) gives entries 0
		// and 2 and days = 2.
		for (i = 0; i < MONTH_DAYS; i++)
		{
			if ((m_markday & (1 << i)) != 0)
			{
				m_DatePickView.data_have_video[m_DatePickView.days] = i;
				m_DatePickView.days++;
			}
		}
	}
	
	private View.OnTouchListener menuBtnListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					m_MenuBtn.setImageResource(R.drawable.menu_d);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					m_MenuBtn.setImageResource(R.drawable.menu);
					
					RelativeLayout titleLayout = (RelativeLayout)m_ChooiceDateLayout.findViewById(R.id.sel_date_title_layout);
					TextView background = (TextView)m_ChooiceDateLayout.findViewById(R.id.textView1);
					
					Menu menuDialog = new Menu(m_Context);
					menuDialog.Show(titleLayout, m_MenuBtn, background, g_data.PLAYBACK_PAGE);
					
					break;
				}
			}
			
			return true;
		}
	};
	
	private View.OnTouchListener switchMonthListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					if (v == m_NextMonthBtn)
					{
						m_NextMonthBtn.setImageResource(R.drawable.right_d);
					}
					else if (v == m_LastMonthBtn)
					{
						m_LastMonthBtn.setImageResource(R.drawable.left_d);
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					if (v == m_NextMonthBtn)
					{
						m_NextMonthBtn.setImageResource(R.drawable.right);
						LastOrNextMonthOperFunc(1);
					}
					else if (v == m_LastMonthBtn)
					{
						m_LastMonthBtn.setImageResource(R.drawable.left);
						LastOrNextMonthOperFunc(-1);
					}
					break;
				}
			}
			
			return true;
		}
	};
	
	private View.OnTouchListener viewBtnListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					m_ViewBtn.setBackgroundResource(R.layout.background_touch);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					m_ViewBtn.setBackgroundResource(R.layout.background_x);
					ViewOperFunc();
					break;
				}
			}
			
			return true;
		}
	};
	
	private void ViewOperFunc()
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_Context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The two dimensions are taken swapped, so show receives the display's height as width and
		// its width as height.
		int width = dm.heightPixels;
		int height = dm.widthPixels;
		
		int tmpDay = m_DatePickView.downIndex;
		int tmpStart = m_DatePickView.curStartIndex;
		int tmpEnd = m_DatePickView.curEndIndex;
		
		// A cell is a real day only when curStartIndex < downIndex + 1 <= curEndIndex; a negative
		// g_data.time.day also rejects the tap.
		if ((tmpDay + 1 <= tmpStart) ||
			(tmpDay + 1 > tmpEnd) ||
			(g_data.time.day < 0))
		{
			Toast.makeText(m_Context, m_Context.getResources().getString(R.string.please_chooose_a_date), 
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			m_ProgressDlg.show();
			// Converts the cell to a day of month, e.g. curStartIndex 3 and downIndex 5 give day
			// 3.
			g_data.time.day = tmpDay + 1 - tmpStart;
			// Saves the month and the camera id so that a later InitInterface restores this
			// choice.
			g_data.LastSelectedDate = m_CurrentTime;
			g_data.playbackCamId = g_data.actualCamIndex[m_PipeNum]; 
			g_data.playbackWnd = new PlaybackWindow(m_Context);
			AnimationShow.ShowBeforeAnimation(m_Context, m_ChooiceDateLayout);
			g_data.playbackWnd.show(width, height);
			m_ProgressDlg.dismiss();
			g_data.bStopThread = false;
			
		}
	}
	
	/**
	 * correctIndex is +1 or -1. It moves m_CurrentTime by that many months, reloads the recording
	 * bitmask and refreshes the title.
	 */
	@SuppressWarnings("deprecation")
	private void LastOrNextMonthOperFunc(int correctIndex)
	{	
		// Syncing first keeps m_Calendar on the shown month; Calendar.add carries the year, so
		// December plus one becomes January of the next year.
		m_Calendar.setTime(m_CurrentTime);
		m_Calendar.add(Calendar.MONTH, correctIndex);
		m_CurrentTime = m_Calendar.getTime();
		
		// Calendar.MONTH is zero-based, so one is added before calling getMarkDay.
		m_markday = JniFun.getMarkDay(g_data.servId, g_data.devId, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH) + 1);
		Log.i("playback", "year=" + m_Calendar.get(Calendar.YEAR) + "markday=" + m_markday);
		
		m_DatePickView.days = 0;
		
		for (int i = 0; i < MONTH_DAYS; i++)
		{
			if ((m_markday & (1 << i)) != 0)
			{
				m_DatePickView.data_have_video[m_DatePickView.days] = i;
				m_DatePickView.days++;
			}
		}
		
		ShowTime(m_CurrentMonthText, m_CurrentTime);	
		
		// The view is moved only after data_have_video holds the new month's marks.
		if (0 < correctIndex)
		{
			m_DatePickView.clickRightMonth();
		}
		else if (0 > correctIndex)
		{
			m_DatePickView.clickLeftMonth();
		}
	}
	
	/**
	 * Besides setting the text, this writes year and month into g_data.time, which other code
	 * reads as the selected date.
	 */
	@SuppressWarnings("deprecation")
	public void ShowTime(TextView text, Date date)
	{
		g_data.time.year = date.getYear() + 1900;
		g_data.time.month = date.getMonth() + 1;
		
		text.setText(g_data.time.year + m_Context.getResources().getString(R.string.year) + g_data.time.month + m_Context.getResources().getString(R.string.month));
	}
	
	/**
	 * The adapter reads m_OsdText at call time, so callers rebuild that array before calling this.
	 * getView ignores convertView and builds a new marquee text view for each row.
	 */
	public void InitSpinner(RelativeLayout rl_layout)
	{
		Spinner netSpinner = (Spinner)rl_layout.findViewById(R.id.channel_spinner1);
		BaseAdapter netAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return m_OsdText.length;
			}
			
			public Object getItem(int position)
			{
				return null;
			}
			
			public long getItemId(int position)
			{
				return 0;
			}
			
			public View getView(int position, View convertView, ViewGroup parent)
			{
				RunTextView contentText = new RunTextView(m_Context);
				contentText.setSingleLine();
				contentText.setMarqueeRepeatLimit(2);
				contentText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				contentText.setText(m_OsdText[position]);
				contentText.setTextSize(20);
				
				return contentText; 
			}
		};

		netSpinner.setAdapter(netAdapter);
		netSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> av, View v, int position, long id)
			{
				// The chosen row index is later mapped through g_data.actualCamIndex in
				// ViewOperFunc.
				m_PipeNum = position;		
			}
			
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}
	
	/**
	 * Fills the NVR spinner from m_DvrOsdText, which must already be set, and selects
	 * g_data.devId. It then builds the camera list for that device the same way as InitInterface.
	 */
	public void InitNvrSpinner()
	{
		BaseAdapter NVRAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return m_DvrOsdText.length;
			}
			
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				
				RunTextView NVRText = new RunTextView(m_Context);
				NVRText.setSingleLine();
				NVRText.setMarqueeRepeatLimit(2);
				NVRText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				NVRText.setText(m_DvrOsdText[position]);
				NVRText.setTextSize(20);
	
				return NVRText; 
			}
		};
		
		m_NVRSpinner.setAdapter(NVRAdapter);
		m_NVRSpinner.setSelection(g_data.devId, true);
		
		g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId, g_data.devId, g_data.actualCamIndex);
		m_OsdText = new String[g_data.actualCamNum];
		
		for (int i = 0; i < g_data.actualCamNum; i++)
		{
			m_OsdText[i] = JniFun.getCamOsdText(g_data.servId, g_data.devId, g_data.actualCamIndex[i]);
			
			if (0 == m_OsdText[i].length())
			{
				m_OsdText[i] = m_Context.getResources().getString(R.string.osd) + ( g_data.actualCamIndex[i] + 1); 
			}
			
			if (g_data.playbackCamId == g_data.actualCamIndex[i])
			{
				m_PipeNum = i;
			}
		}
		
		InitSpinner(m_ChooiceDateLayout);
		Spinner netSpinner = (Spinner)m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
		netSpinner.setSelection(m_PipeNum, true);
		
		// On each NVR choice, SpinnerSelectFunc resets m_PipeNum to 0 and rebuilds m_OsdText, so
		// the camera spinner is recreated and its first camera is selected.
		m_NVRSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> av, View v, int position, long id)
			{
				SpinnerSelectFunc(position);
				InitSpinner(m_ChooiceDateLayout);
				Spinner netSpinner = (Spinner)m_ChooiceDateLayout.findViewById(R.id.channel_spinner1);
				netSpinner.setSelection(m_PipeNum, true);
			}
			
			public void onNothingSelected(AdapterView<?> parent){}
		});
	}
	
	/**
	 * Switches to device ID and reloads recording marks for the month in m_Calendar. It then
	 * rebuilds the camera names for that device.
	 */
	private void SpinnerSelectFunc(int ID)
	{		
		g_data.devId = ID;


		m_markday = JniFun.getMarkDay(g_data.servId, g_data.devId, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH) + 1);
		
		m_DatePickView.days = 0;
		for (int i = 0; i < MONTH_DAYS; i++)
		{
			if ((m_markday & (1 << i)) != 0)
			{
				m_DatePickView.data_have_video[m_DatePickView.days] = i;
				m_DatePickView.days++;
			}
		}
		
		// Redraw is requested here because no month switch follows to refresh the calendar view.
		m_DatePickView.invalidate();
		
		g_data.actualCamNum = JniFun.getCamNumPB(g_data.servId, g_data.devId, g_data.actualCamIndex);
		m_OsdText = new String[g_data.actualCamNum];

		for (int i = 0; i < g_data.actualCamNum; i++)
		{
			m_OsdText[i] = JniFun.getCamOsdText(g_data.servId, g_data.devId, g_data.actualCamIndex[i]);
			
			if (0 == m_OsdText[i].length())
			{
				m_OsdText[i] = m_Context.getResources().getString(R.string.osd) + ( g_data.actualCamIndex[i] + 1); 
			}
		}
		
		// Returns to the first camera, since the previous index belonged to another device.
		m_PipeNum = 0;
	}
}
