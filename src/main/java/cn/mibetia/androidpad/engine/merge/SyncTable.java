package cn.mibetia.androidpad.engine.merge;

import android.util.SparseIntArray;

/**
 * Maps a request id to its offline merge type. Each COUNTERACT id also needs a CounteractTable
 * entry.
 */
public class SyncTable {

	public static final int REPLACE = 1;
	public static final int POLYMERIZATION = 2;
	public static final int COUNTERACT = 3;
	public static final int NONE = 4;

	// 请求号 -> 离线合并方式
	private static SparseIntArray list = new SparseIntArray();

	static {
		list.put(203, REPLACE);
		list.put(303, NONE);
		list.put(304, COUNTERACT);
		list.put(305, NONE);
		list.put(306, REPLACE);
		list.put(307, NONE);
		list.put(309, COUNTERACT);
		list.put(310, REPLACE);
		list.put(402, POLYMERIZATION);
		list.put(403, NONE);
		list.put(502, NONE);
		list.put(503, COUNTERACT);
		list.put(505, NONE);
		list.put(507, COUNTERACT);
		list.put(601, NONE);
		list.put(602, NONE);
		list.put(603, COUNTERACT);
		list.put(604, COUNTERACT);
	}

	/**
	 * Unlisted ids read as 0, and every listed type is 1 to 4, so a value above 0 means the id is
	 * listed.
	 */
	public static boolean contains(int reqId) {
		boolean result = false;
		if (list.get(reqId) > 0) {
			result = true;
		}
		return result;
	}

	public static int getType(int reqId) {
		return list.get(reqId);
	}

}
