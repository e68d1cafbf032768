/*
 * Entry screen that shows the login fragment on first creation, clears the image disk cache when
 * online, reports resume and pause to Umeng analytics, and exits the process on a double back
 * press.
 */
package cn.mibetia.androidpad.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.mibetia.androidpad.BaseActivity;
import cn.mibetia.androidpad.buissutil.BookImageLoacl;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.fragment.login.LoginFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_main);
		// Only on a fresh start; after recreation the fragment manager restores the login fragment
		// itself.
		if (savedInstanceState == null) {
			if (getSupportFragmentManager().beginTransaction().isEmpty()) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, new LoginFragment()).commitAllowingStateLoss();
			}

			// 清空disk Cache
			if (GloableParams.isConnect) {
				File cacheDir = StorageUtils.getOwnCacheDirectory(
						getApplicationContext(), "HanWenImage/Cache");
				
				BookImageLoacl.deleteAll(cacheDir);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private long exitTime;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press, or one more than 2000 ms after the last, only shows a hint and
			// records the time; a second press within 2000 ms shuts down.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				PromptManager.showToast(this, R.string.exit_s_app);
				exitTime = System.currentTimeMillis();
			} else {
				// 程序退出
				GloableParams.SERVICE_ALIVE = false;
				Logger.i(TAG, "TERMINATE");
				CacheManager.onAppExit();
				finish();
				// Ends the process right after finish, once SERVICE_ALIVE is cleared and
				// CacheManager.onAppExit has run.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
