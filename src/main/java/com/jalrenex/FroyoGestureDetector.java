/*
 * Turns raw touch events into drag, fling and scale callbacks on an OnGestureListener. Each event
 * first goes to a ScaleGestureDetector; the switch then tracks one active pointer, its last
 * position and a VelocityTracker that lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The
 * callbacks use the listener without a null check, so setOnGestureListener must come before any
 * events. onTouchEvent returns true so the whole gesture keeps arriving.
 */
package com.jalrenex;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector 的实现：单指拖动(超过 touch slop 后)回调 onDrag(手指位移)，抬起时速度够快回调
 * onFling(最后触点, 滚动方向的速度即手指速度取反)，双指缩放经 ScaleGestureDetector 回调 onScale*。
 */
public class FroyoGestureDetector implements GestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Created once; its callbacks read the listener field at call time, so a later
	 * setOnGestureListener also applies to scaling.
	 */
	private final ScaleGestureDetector scaleDetector;
	private final float touchSlop;
	private final float minimumVelocity;
	private OnGestureListener listener;
	private VelocityTracker velocityTracker;
	private boolean isDragging;
	private float lastTouchX;
	private float lastTouchY;
	private int activePointerId = INVALID_POINTER_ID;

	public FroyoGestureDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						listener.onScale(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						listener.onScaleBegin();
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						listener.onScaleEnd();
					}
				});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Fed before the switch, so the pinch state updates even for event types the switch
		// ignores.
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			// If the tracked pointer is not in this event, activeIndex falls back to index 0.
			int index = activeIndex(ev);
			float x = ev.getX(index);
			float y = ev.getY(index);
			float dx = x - lastTouchX;
			float dy = y - lastTouchY;
			if (!isDragging) {
				// The slop is measured from the ACTION_DOWN point, because the last position is
				// not updated until dragging starts. For example, with a slop of 8, a move of (6,
				// 6) is 8.49 ≥ 8, so dragging starts and the first onDrag gets the full (6, 6).
				isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
			}
			if (isDragging) {
				listener.onDrag(dx, dy);
				lastTouchX = x;
				lastTouchY = y;
				if (velocityTracker != null) {
					// Only ACTION_DOWN, dragging moves and ACTION_UP are added, so the velocity
					// reflects the drag itself.
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// 抬起的是当前跟踪的手指时改跟另一根
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == activePointerId) {
				// Switches to the other of the first two pointers; for example, if pointers 0, 1
				// and 2 are down and index 0 lifts, index 1 is tracked.
				int newIndex = index == 0 ? 1 : 0;
				activePointerId = ev.getPointerId(newIndex);
				// Resetting the last position to the new finger prevents a jump in the next drag
				// delta.
				lastTouchX = ev.getX(newIndex);
				lastTouchY = ev.getY(newIndex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (isDragging && velocityTracker != null) {
				int index = activeIndex(ev);
				lastTouchX = ev.getX(index);
				lastTouchY = ev.getY(index);
				velocityTracker.addMovement(ev);
				// Units of 1000 give pixels per second, matching the scaled minimum fling
				// velocity.
				velocityTracker.computeCurrentVelocity(1000);
				float vX = velocityTracker.getXVelocity();
				float vY = velocityTracker.getYVelocity();
				// For example, with a minimum of 100, vX = 50 and vY = -900 flings with (-50,
				// 900); if both axes are under 100, there is no fling.
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
					listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here; the tracker goes back to its pool, and the field is
			// nulled so later events do not use it.
			activePointerId = INVALID_POINTER_ID;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	private int activeIndex(MotionEvent ev) {
		int index = ev.findPointerIndex(activePointerId);
		return index < 0 ? 0 : index;
	}
}
