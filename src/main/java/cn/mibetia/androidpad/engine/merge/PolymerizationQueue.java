/*
 * Sends each Synchro it receives to a new ReadHistoryMerge, whatever its request id.
 */
package cn.mibetia.androidpad.engine.merge;

import cn.mibetia.androidpad.db.bean.Synchro;

public class PolymerizationQueue {

	public static void execute(Synchro synchr) {
		new ReadHistoryMerge().merge(synchr);
	}
}
