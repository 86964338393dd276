/*
 * Detects touch gestures from MotionEvents and reports them to a registered OnGestureListener.
 */
package com.norbenor.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
