package cn.mibetia.androidpad.engine.merge;

import android.util.SparseArray;

/**
 * Maps a request id to the ids listed with it; for example, 308 maps to 309 and 310.
 */
public class DependencyTable {

	public static final int REPLACE = 1;
	public static final int POLYMERIZATION = 2;
	public static final int COUNTERACT = 3;
	public static final int NONE = 4;

	private static SparseArray<int[]> list = new SparseArray<int[]>();

	static {
		list.put(308, new int[] { 309, 310 });
		list.put(301, new int[] { 303, 304, 305, 306 });
		list.put(302, new int[] { 303, 308, 309, 310, 307 });
		list.put(401, new int[] { 402, 403 });
		list.put(504, new int[] { 505, 507 });
		list.put(501, new int[] { 502, 503 });
		list.put(610, new int[] { 601, 603 });
		list.put(611, new int[] { 602, 604 });
		list.put(810, new int[] { 809 });
	}

	/**
	 * True only when reqId has an array entry; getType returns null for any other id.
	 */
	public static boolean contains(int reqId) {
		boolean result = false;
		if (list.get(reqId) != null) {
			result = true;
		}
		return result;
	}

	public static int[] getType(int reqId) {
		return list.get(reqId);
	}

}
