/*
 * Hosts the reading screen. onCreate makes the window full-screen and keeps the screen on, drops
 * the title bar and sets the layout. On a fresh start it hands the intent's guid and optional
 * pageno to a new BookFragment placed in R.id.container. The MobclickAgent analytics is told about
 * online config, resume and pause.
 */
package cn.mibetia.androidpad.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.mibetia.androidpad.BaseActivity;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.lexin.R;

import com.umeng.analytics.MobclickAgent;
import com.jalrenex.FragmentUtils;

public class BookActivity extends BaseActivity {

	private String guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why both window calls
		// come before the layout.
		requestFullScreen();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_main);
		// The fragment is built only on a fresh start. After recreation the restored BookFragment
		// is kept; replacing it again would rebuild it from the intent and lose its restored
		// state.
		if (savedInstanceState == null) {

			this.intoBookFragment();

		}

	}

	/**
	 * 进入图书阅读页
	 */
	private void intoBookFragment() {
		this.guid = getIntent().getStringExtra("guid");
		Bundle params = new Bundle();
		params.putString("guid", guid);
		// -1 marks an absent pageno. Without the extra, the Bundle gets no pageno key at all, so
		// the fragment can tell the cases apart: pageno 5 is passed, while a missing extra, or an
		// explicit -1, is not.
		if (this.getIntent().getIntExtra("pageno", -1) != -1) {
			params.putInt("pageno", this.getIntent().getIntExtra("pageno", -1));
		}

		BookFragment openBook = new BookFragment();
		openBook.setArguments(params);
		FragmentUtils fragmentUtils = new FragmentUtils(this);
		fragmentUtils.replaceFragment(R.id.container, openBook);

	}

	/**
	 * 请求全屏并保持屏幕常亮
	 */
	private void requestFullScreen() {
		// Passing the same value as both flag and mask sets just that flag, so the two calls
		// combine full-screen and keep-screen-on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause below so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; the restart path relies on the state kept by super.
		super.onSaveInstanceState(outState);

	}
}
