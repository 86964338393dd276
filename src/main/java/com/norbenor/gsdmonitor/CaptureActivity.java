/*
 * Opens the camera while the activity is resumed, shows its preview in portrait and tries to read
 * a QR code from one frame at a time. The camera is opened in onResume and released in onPause.
 * The preview starts only when both the camera and the surface exist, so whichever of onResume or
 * surfaceCreated comes last starts it. Each frame asks for the next through a one-shot callback,
 * so frames are decoded one after another and never queue up.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code from the camera preview. A decoded text goes to g_data.ScanCode with
 * codeChgFlag set, and MainActivity.onResume writes it into the address field. Going back to the
 * form sets g_data.inAppStatus false, so that MainActivity asks no password.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * True while this activity's password dialog is open. The dialog's OK clears it.
	 */
	static boolean IsShow = false;

	data g_data;
	Camera m_Camera = null;
	SurfaceHolder m_Holder;
	/**
	 * Follows the surface's life, so onResume knows whether it can start the preview at once.
	 */
	boolean m_HasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.null_theme);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.capture_x);
		g_data = (data) getApplication();
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		m_Holder = preview.getHolder();
		// The callbacks below keep m_HasSurface up to date and start the preview once the surface
		// exists.
		m_Holder.addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Same password rule as MainActivity.onResume, with this activity's own flag: entering from
		// the form (inAppStatus false) is no return from the background.
		SharedPreferences pwd_run = getSharedPreferences("pwd_status", 0);
		int IfNeedPwd = pwd_run.getInt("pwd_working", 0);
		// The flag is used up here, so the next resume, such as one from the background, goes to
		// the password branch.
		if (!g_data.inAppStatus)
		{
			g_data.inAppStatus = true;
		}
		else if ((1 == IfNeedPwd) && !IsShow)
		{
			// Set before showing, so a further resume while the dialog is open shows no second
			// dialog.
			IsShow = true;
			LoginDlg loginDlg = new LoginDlg(this);
			loginDlg.ShowDlg();
		}

		try
		{
			// Camera.open throws when the camera is busy or not allowed; the activity then shows
			// no preview and decodes nothing.
			m_Camera = Camera.open();
		}
		catch (RuntimeException e)
		{
			m_Camera = null;
		}
		if (null == m_Camera)
		{
			return;
		}
		// The first frame is asked for now; the preview itself starts once the surface exists.
		m_Camera.setOneShotPreviewCallback(this);
		if (m_HasSurface)
		{
			StartPreview();
		}
	}

	/**
	 * Back to the form, which is no return from the background either.
	 */
	@Override
	public void onBackPressed()
	{
		g_data.inAppStatus = false;
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		if (null != m_Camera)
		{
			// The callback is cleared before release, so no further frame is handed to
			// onPreviewFrame.
			m_Camera.setOneShotPreviewCallback(null);
			m_Camera.stopPreview();
			m_Camera.release();
			// Null marks the camera as released; StartPreview and onResume test for it.
			m_Camera = null;
		}
		super.onPause();
	}

	private void StartPreview()
	{
		if (null == m_Camera)
		{
			return;
		}
		try
		{
			m_Camera.setPreviewDisplay(m_Holder);
		}
		catch (IOException e)
		{
			// A failure is only logged; the preview is started anyway.
			e.printStackTrace();
		}
		// Turns only the shown picture by 90 degrees for the portrait screen; the frames given to
		// onPreviewFrame keep the sensor's orientation.
		m_Camera.setDisplayOrientation(90);
		m_Camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		m_HasSurface = true;
		StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The camera keeps running; only the flag changes, and the next surfaceCreated starts the
		// preview again.
		m_HasSurface = false;
	}

	/**
	 * One preview frame: a decoded text ends the scan, otherwise the next frame is requested.
	 */
	public void onPreviewFrame(byte[] data, Camera cam)
	{
		// The byte array carries no size, so the size is read from the camera's current
		// parameters.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = DecodeFrame(data, size.width, size.height);
		if (null != text)
		{
			g_data.ScanCode = text;
			g_data.codeChgFlag = true;
			g_data.inAppStatus = false;
			finish();
		}
		else
		{
			// A one-shot callback fires once, so every frame without a code must ask for the next.
			cam.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes a QR code from the luminance plane of an NV21 frame. Returns null when the frame
	 * holds none.
	 */
	public String DecodeFrame(byte[] data, int width, int height)
	{
		try
		{
			// An NV21 frame starts with width*height luminance bytes, one per pixel (307200 for
			// 640x480); the source uses only these, over the whole frame from 0, 0 and not
			// mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			// decode throws when the frame holds no code, and the catch below turns that into
			// null.
			Result result = new QRCodeReader().decode(bitmap);
			return result.getText();
		}
		catch (Exception e)
		{
			// No code found, or a frame too small for the given size.
			return null;
		}
	}
}
