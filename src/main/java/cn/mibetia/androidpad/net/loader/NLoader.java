/*
 * Ties one listener to one response. send registers the loader on Controller.eventBus and calls
 * the listener's request unless the shared filter list already holds it. onEventMainThread passes
 * an Action whose tag equals params to the listener, then drops the listener from filter and
 * unregisters the loader.
 */
package cn.mibetia.androidpad.net.loader;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.log.Logger;

import java.util.LinkedList;

public class NLoader {
	private static final String TAG = NLoader.class.getName();
	private String params;
	private LinkedList<OnResponseListener> filter;
	private OnResponseListener onResponseListener;

	protected NLoader(LinkedList<OnResponseListener> filter) {
		this.filter = filter;
	}

	public OnResponseListener getOnResponseListener() {
		return onResponseListener;
	}

	public void send(OnResponseListener onResponseListener, String params) {
		if (onResponseListener != null) {
			this.params = params;
			Controller.eventBus.register(this);
			this.onResponseListener = onResponseListener;
			// When the listener is already in filter, the loader still registers and waits for the
			// response but sends no new request.
			if (!filter.contains(onResponseListener)) {
				onResponseListener.request();
				filter.add(onResponseListener);
			}

		}

		Logger.i(TAG, "send " + params);
	}

	public void onEventMainThread(Action event) {
		// params must be non-null here whenever a listener has been set.
		if (onResponseListener != null && params.equals(event.tag)) {
			onResponseListener.onResponse(event);
			filter.remove(onResponseListener);
			Controller.eventBus.unregister(this);
			Logger.i(TAG, "response " + params);
		}
	}

}
