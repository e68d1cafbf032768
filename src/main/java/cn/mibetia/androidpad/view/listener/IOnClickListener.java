/*
 * Drops any tap that comes within 800 ms of the last accepted tap and passes the rest to
 * onSaveClick. The timestamp is static, so one accepted tap blocks taps on every subclass instance
 * for that window.
 */
package cn.mibetia.androidpad.view.listener;

import android.view.View;

public abstract class IOnClickListener implements View.OnClickListener {
	
	private static long lastClickTime=0;

	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    if ( 0 < timeD && timeD < 800) {   
	        return true;   
	    }
	    lastClickTime = time;
	    return false;
	}
	
	@Override
	public void onClick(View v) {
		if(!isFastDoubleClick()){
			onSaveClick(v);
		}
	}
	
	/**
	 * 正常点击事件
	 * @param v
	 */
	public abstract void onSaveClick(View v);

}
