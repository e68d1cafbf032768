/*
 * Base for dialog fragments. It subscribes to the shared event bus in onCreate and unsubscribes in
 * onDestroy, and keeps the host activity for toasts and child fragment swaps.
 */
package cn.mibetia.androidpad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.util.PromptManager;

import com.jalrenex.FragmentUtils;

/**
 * 对话框形式的BaseFragment：注册Eventbus，提供context、showToast和子Fragment替换。
 * Subclasses call super.onCreate again from onCreateView; the guard keeps the bus registration
 * single.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

	protected FragmentActivity context;

	private FragmentUtils fu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
		// This runs after super.onCreate, so the activity is already attached; fu is built from
		// it, so replaceChildFragment cannot be used before onCreate has run.
		context = getActivity();
		fu = new FragmentUtils(context);
	}

	protected void replaceChildFragment(int id, Fragment targetFragment,
			Fragment fromFragment) {
		fu.replaceChildFragment(id, targetFragment, fromFragment);
	}

	protected void showToast(String text) {
		PromptManager.showToast(context, text);
	}

	/**
	 * 通过Eventbus 回调；账号在其他机器上登陆(错误码130)时调用otherLogin
	 *
	 * @param event
	 */
	public void onEventMainThread(Action event) {
		// Every Action posted on the bus comes through here, not just replies to this fragment's
		// own requests, so each registered dialog reacts to error 130.
		if (event.error == 130) {
			otherLogin();
		}
	}

	/**
	 * 当账号在其他机器上登陆时调用该方法
	 */
	public void otherLogin() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}
}
