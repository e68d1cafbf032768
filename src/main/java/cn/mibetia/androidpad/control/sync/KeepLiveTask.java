/*
 * Lazily created singleton whose constructor registers it on the bus. It is scheduled on the sync
 * executor to run at once and then one minute after each run finishes. Each run sends a keep-alive
 * request, and a successful KEEP_ALIVE reply carrying this class's tag is logged.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.log.Logger;

import java.util.concurrent.TimeUnit;

public class KeepLiveTask extends SyncTask {
	private static final String TAG = KeepLiveTask.class.getName();
	private static KeepLiveTask task;

	/**
	 * The first call creates the task and schedules it; later calls return the same instance
	 * without scheduling it again.
	 */
	public static KeepLiveTask getSingleInstance() {
		if (task == null) {
			task = new KeepLiveTask();
		}
		return task;
	}

	private KeepLiveTask() {
		SyncManager.start("KEEPLIVE", this, 0, 1, TimeUnit.MINUTES);
	}

	@Override
	public void run() {
		Action action = LoginActionFactory.createKeepLiveAction(TAG);
		RequestManager.execute(action);
	}

	@Override
	public void onEvent(Action action) {
		if (action.tag==TAG ) {
			if (action.reqid == ReqID.KEEP_ALIVE&&action.error==0) {
				Logger.i(KeepLiveTask.this.getClass().getName(), "KEEP-ALIVE");
			}

		}

	}
}
