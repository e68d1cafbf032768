package cn.mibetia.androidpad.engine.merge;

import android.util.SparseIntArray;

public class CounteractTable {

	// 请求号 -> 可被其抵消的请求号
	private static SparseIntArray list = new SparseIntArray();

	static {
		list.put(304, 303);
		list.put(309, 308);
		list.put(503, 502);
		list.put(507, 505);
		list.put(603, 601);
		list.put(604, 602);
	}

	/**
	 * Returns 0 when reqId has no entry, because SparseIntArray.get defaults to 0.
	 */
	public static int getCounteract(int reqId) {
		return list.get(reqId);
	}
}
