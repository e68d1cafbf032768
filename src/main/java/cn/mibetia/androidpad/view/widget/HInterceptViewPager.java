/*
 * A ViewPager that, when constructed, computes a height of one third of GloableParams.WIDTH. On
 * each intercept check it reads its on-screen location, then defers to the standard pager logic.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.mibetia.androidpad.control.GloableParams;

public class HInterceptViewPager extends ViewPager{
	
	private int wbHeight ;
	private static final String TAG = "HInterceptViewPager";
	
	public HInterceptViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
		initWebHeight(context);
	}
	
	public HInterceptViewPager(Context context) {
		super(context);
		initWebHeight(context);
	}
	
	private void initWebHeight(Context context) {
		// Integer division, so a width of 1000 gives 333.
		wbHeight = GloableParams.WIDTH / 3 ;		
	}
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int [] loaction = new int[2] ;
		getLocationOnScreen(loaction);
		return super.onInterceptTouchEvent(ev);
	}

}
