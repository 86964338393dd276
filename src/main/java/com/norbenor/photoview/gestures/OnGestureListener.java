/*
 * Receives drag offsets, flings with start point and velocity, and scale steps about a focus.
 */
package com.norbenor.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
