/*
 * Ties a SurfaceView's lifecycle to native rendering: as the surface is created, resized or
 * destroyed, the callbacks pass the surface or its new size to JniFun together with m_scrId.
 * m_scrId should be set before the surface is created, since every callback reads it.
 */
package com.norbenor.gsdmonitor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class YuvSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder sfh;
    public int m_scrId;
    
    public YuvSurfaceView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        sfh = getHolder();
        // Registering this view as the holder's callback is what routes the three surface events
        // below.
        sfh.addCallback(this);
        // Alpha 0 makes this background fully transparent.
        setBackgroundColor(Color.argb(0, 255, 128, 0));
    }

    
    public void surfaceChanged(final SurfaceHolder holder, final int format,
		final int w, final int h) {
	    // pass the new surface size to the native renderer
	    JniFun.resize( w, h, m_scrId );
	}
	
	public void surfaceCreated(final SurfaceHolder holder) {
	    final Surface surf = holder.getSurface();
	    JniFun.windowCreate( surf, m_scrId);
	}
	
	public void surfaceDestroyed(final SurfaceHolder holder) {
	    Surface surf = holder.getSurface();
	    // call when the new surface already remove.
	    JniFun.windowDestroy( surf, m_scrId);
	}
}
