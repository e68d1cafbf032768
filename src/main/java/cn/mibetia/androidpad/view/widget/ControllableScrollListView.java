/*
 * A ListView whose interception of touch events from its children can be switched off at runtime
 * through setIsScroll. Interception is on by default.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ControllableScrollListView extends ListView{
	
	public static final String TAG = null;
	private boolean isScroll = true ;//标记ListView是否能够滚动

	public ControllableScrollListView(Context context) {
		super(context);
	}

	public ControllableScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControllableScrollListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag false this returns false, so touches stay with the child views instead of
		// being taken over as a list scroll.
		return isScroll == false ? isScroll : super.onInterceptTouchEvent(ev) ;
		
	}

	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}
	
}
