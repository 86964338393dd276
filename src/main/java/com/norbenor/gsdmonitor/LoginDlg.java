/*
 * Asks for the app password in a modal dialog that back and outside touches cannot close. OK
 * compares the typed text with the "pwd" entry of the "pwd_file" preferences and tells
 * MainActivity.IfCloseDlg whether to close; Cancel ends the activity and the app.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Password dialog shown when the app returns from the background with a password set. The
 * caller sets its IsShow flag before ShowDlg; the right password clears both flags.
 */
public class LoginDlg
{
	/**
	 * Poll interval in ms of MainActivity's wait for the password dialog to close.
	 */
	static final int CHK_TIME_LOOP = 100;

	Context m_Context;
	View m_LoginView;

	public LoginDlg(Context context)
	{
		m_Context = context;
	}

	public void ShowDlg()
	{
		AlertDialog.Builder loginDlg = new AlertDialog.Builder(m_Context);
		loginDlg.setCancelable(false);
		// A fresh view for each dialog; the OK handler reads the password field from this latest
		// one.
		m_LoginView = LayoutInflater.from(m_Context).inflate(R.layout.login_x, null);
		loginDlg.setView(m_LoginView);
		loginDlg.setTitle(m_Context.getResources().getString(R.string.input_pwd));
		loginDlg.setPositiveButton(m_Context.getResources().getString(R.string.ok), oKClickListener);
		loginDlg.setNegativeButton(m_Context.getResources().getString(R.string.cancel), cancelClickListener);
		// show() does not block, so ShowDlg returns at once; the outcome reaches the caller only
		// through the IsShow flags.
		loginDlg.create().show();
	}

	private DialogInterface.OnClickListener oKClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			EditText pwdText = (EditText) m_LoginView.findViewById(R.id.need_pwd);
			SharedPreferences pwd_run = m_Context.getSharedPreferences("pwd_file", 0);
			// Exact, case-sensitive match on the whole string.
			if (pwdText.getText().toString().equals(pwd_run.getString("pwd", "")))
			{
				// Both activities' flags clear together, whichever one showed the dialog.
				MainActivity.IsShow = false;
				CaptureActivity.IsShow = false;
				MainActivity.IfCloseDlg(dialog, true);
			}
			else
			{
				Toast.makeText(m_Context, m_Context.getResources().getString(R.string.pwd_error),
						Toast.LENGTH_SHORT).show();
				MainActivity.IfCloseDlg(dialog, false);
			}
		}
	};

	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Taken before finish() so DefExit gets the application object for the exit.
			data g_data = (data) ((Activity) m_Context).getApplication();
			// 退出APP
			((Activity) m_Context).finish();
			MainActivity.DefExit(g_data);
		}
	};
}
