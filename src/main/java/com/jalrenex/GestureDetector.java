/*
 * Takes touch events, reports gestures to an OnGestureListener, and says whether a scale is in
 * progress.
 */
package com.jalrenex;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent event);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
