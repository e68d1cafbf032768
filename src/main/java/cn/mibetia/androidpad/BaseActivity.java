package cn.mibetia.androidpad;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类，对应BaseFragment。
 * Each activity is kept in ActivityManager from onCreate to onDestroy, so ActivityManager.finishAll
 * (forced logout) finishes it.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.remove(this);
		super.onDestroy();
	}
}
