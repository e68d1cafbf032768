/*
 * Callback pair for NLoader: request sends the call, onResponse handles the matching Action.
 */
package cn.mibetia.androidpad.net.loader;

import cn.mibetia.androidpad.action.Action;

public interface OnResponseListener {
	public void request();

	public void onResponse(Action event);

}
