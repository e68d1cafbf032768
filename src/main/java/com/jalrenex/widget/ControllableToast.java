/*
 * Keeps a short toast visible for a chosen number of seconds by re-showing it every second from a
 * countdown.
 */
package com.jalrenex.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * 可控制Toast的显示时间(以秒为单位，最短2秒)
 * 
 */
public class ControllableToast {
	
	private Toast toast;
	private CountDownTimer timer;
	private boolean mShowing = false;
	private int mDuration;// 以秒为单位，最少2秒

	public ControllableToast(Context context) {
		this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mDuration = 20;
	}

	public void setText(String s) {
		this.toast.setText(s);
	}

	public void setDuration(int duration) {
		this.toast.setDuration(Toast.LENGTH_SHORT);
		mDuration = duration < 2 ? 2 : duration;
	}

	public void show() {
		this.toast.show();
		// While a countdown runs, further calls only re-show the toast and do not restart the
		// timer.
		if (!mShowing) {
			mShowing = true;
			// The first show covers about two seconds, so the timer covers the rest: duration 5
			// gives a 3000 ms countdown.
			timer = new CountDownTimer((mDuration - 2) * 1000, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (toast != null)
						toast.show();
				}

				@Override
				public void onFinish() {
					mShowing = false;
				}
			}.start();
		}
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
		}
		mShowing = false;
		if (toast != null) {
			toast.cancel();
		}
	}
}
