/*
 * Makes a ViewPager whose swiping can be turned off. While the flag is false, touch events are
 * neither intercepted nor handled, so the page stays put and the events go back to the parent
 * views. The flag starts true.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ReadViewPager extends ViewPager {

	private static final String TAG = ReadViewPager.class.getName();
	private boolean isScroll = true;
	
	public ReadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScroll ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScroll ? super.onTouchEvent(event) : false;
	}



	public boolean isScroll() {
		return isScroll;
	}

	/**
	 * Takes effect on the next touch event; no redraw is needed.
	 */
	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}
	
}
