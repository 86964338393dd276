/*
 * Builds the help page once in the constructor and shows it on demand: Show swaps it in as the
 * activity's content, records it as data.currentLayout, locks portrait and wires the menu button,
 * whose release opens the shared Menu popup for this page.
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

/**
 * Help page (menu page 4): a scrolling text on how to use the app.
 */
public class HelpWindow
{
	Context m_Context;
	RelativeLayout m_HelpLayout;
	RelativeLayout m_TitleLayout;
	ImageView m_MenuButton;

	public HelpWindow(Context context)
	{
		m_Context = context;
		// Inflated without a parent; Show makes it the whole content view.
		m_HelpLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.help_x, null);
		m_TitleLayout = (RelativeLayout) m_HelpLayout.findViewById(R.id.help_title);
		m_MenuButton = (ImageView) m_HelpLayout.findViewById(R.id.help_menu);
	}

	public void Show()
	{
		AnimationShow.ShowAfterAnimation(m_Context, m_HelpLayout);
		((Activity) m_Context).setContentView(m_HelpLayout);
		data.currentLayout = m_HelpLayout;
		((Activity) m_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_MenuButton.setOnTouchListener(menuListener);
	}

	private View.OnTouchListener menuListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_MenuButton.setImageResource(R.drawable.menu_d);
				break;
			case MotionEvent.ACTION_UP:
				TextView background = (TextView) m_HelpLayout.findViewById(R.id.textView2);
				Menu menuDialog = new Menu(m_Context);
				// Anchored under the title bar, with the help text view passed as the background
				// and 4 as this page's number.
				menuDialog.Show(m_TitleLayout, m_MenuButton, background, 4);
				break;
			default:
				break;
			}
			// Consuming every event keeps the gesture on this button, so the ACTION_UP that opens
			// the menu arrives.
			return true;
		}
	};
}
