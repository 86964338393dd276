/*
 * Shows a modal alert, with its title, message and button text taken from string resources, that
 * gives version details and is closed through its OK button.
 */
package com.norbenor.gsdmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VersionDialog
{
	Context m_Context;
	public VersionDialog(final Context context)
	{
		m_Context = context;
	}
	
	public void Show()
	{
		final AlertDialog.Builder versionDialog = new AlertDialog.Builder(m_Context);
		// Back presses and touches outside the dialog do not close it, so the OK button is the way
		// out.
		versionDialog.setCancelable(false);
		versionDialog
				.setTitle(m_Context
						.getResources()
						.getString(R.string.version_info));
		versionDialog.setMessage(m_Context.getResources().getString(R.string.version_detial));
		versionDialog.setPositiveButton(m_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// 点了确定的事件
					versionDialog.create().dismiss();
				}
			});


		// Each call to Show builds and displays a fresh dialog from the builder settings above.
		versionDialog.create().show();
	
	}
}
