/*
 * Runnable sync job that also receives bus replies through onEvent.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.action.Action;

public abstract class SyncTask implements Runnable {
	public abstract void onEvent(Action action);
}
