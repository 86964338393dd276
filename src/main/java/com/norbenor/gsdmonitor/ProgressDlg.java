/*
 * Builds a new AlertDialog around the inflated progress_layout on each Create() call, using the
 * context the constructor stored.
 */
package com.norbenor.gsdmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the waiting dialog shown while a connection runs. Create() only builds it; the caller
 * shows and closes it.
 */
public class ProgressDlg
{
	Context m_Context;

	public ProgressDlg(Context context)
	{
		m_Context = context;
	}

	public AlertDialog Create()
	{
		// The null parent drops the layout root's own layout parameters, since the dialog's window
		// sizes the view.
		View progressView = LayoutInflater.from(m_Context).inflate(R.layout.progress_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setView(progressView);
		AlertDialog progressDlg = builder.create();
		// Touches outside the dialog do not close it.
		progressDlg.setCanceledOnTouchOutside(false);
		return progressDlg;
	}
}
