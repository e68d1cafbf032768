/*
 * Subscriber on Controller.eventBus that reacts to network status events. greenrobot EventBus
 * calls onEventMainThread on the main thread for each posted Action. Request id 600405 shows a
 * recovery toast and logs in again with the stored shelf number. Request id 600404 shows an
 * interruption toast.
 */
package cn.mibetia.androidpad.control;

import android.text.TextUtils;

import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.util.PromptManager;

import com.jalrenex.SpUtil;

/***
 * 网络状态变化刷新监听
 */
public class MessageControl {
	public static final String TAG = MessageControl.class.getName();

	public void onEventMainThread(final Action act) {
		if (act.reqid == 600405) {
			PromptManager.showToast(GloableParams.context, "网络连接恢复！");

			// If no shelf number is stored, or it is empty, only the toast is shown and no login
			// is attempted.
			String shelfno = SpUtil.getSp().getString(CS.SHELFNO, "");

			if (TextUtils.isEmpty(shelfno)) {
				return;
			}
			// The login request carries the stored shelf number, an empty second argument and this
			// device's id. It is queued through RequestManager like any other request.
			Action action = LoginActionFactory.login(shelfno, "",
					KnlToken.getDeviceID(GloableParams.context), TAG);
			RequestManager.execute(action);
		}
		// The two ids differ, so at most one of the two branches runs for a given event.
		if (act.reqid == 600404) {
			PromptManager.showToast(GloableParams.context, "网络连接中断！");

		}
	}
}
