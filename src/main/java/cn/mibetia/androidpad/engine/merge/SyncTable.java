/*
 * Assigns each listed request id one offline merge strategy, which SynchroManager.merge applies.
 * REPLACE deletes earlier records with the same request id and localid. COUNTERACT cancels a
 * pending opposite request. POLYMERIZATION combines with a stored record. NONE simply stores the
 * request.
 */
package cn.mibetia.androidpad.engine.merge;

import android.util.SparseIntArray;

import cn.mibetia.androidpad.action.ReqID;

public class SyncTable {

	public static final int REPLACE = 1;
	public static final int POLYMERIZATION = 2;
	public static final int COUNTERACT = 3;
	public static final int NONE = 4;

	// 请求号 -> 离线合并方式
	private static SparseIntArray list = new SparseIntArray();

	static {
		list.put(ReqID.MODIFY_USER_HEADER, REPLACE);
		list.put(ReqID.ADD_TAG, NONE);
		list.put(ReqID.DEL_TAG, COUNTERACT);
		list.put(ReqID.MODIFY_TAG_NAME, NONE);
		list.put(ReqID.MODIFY_TAG_ORDER, REPLACE);
		list.put(ReqID.SET_TAG_TO_BOOK, NONE);
		list.put(ReqID.DEL_BOOK, COUNTERACT);
		list.put(ReqID.CHANGE_BOOK_POSITION, REPLACE);
		list.put(ReqID.COMMIT_USER_READ_HISTORY, POLYMERIZATION);
		list.put(ReqID.DELETE_USER_READ_HISTORY, NONE);
		list.put(ReqID.ADD_BOOK_SIGN, NONE);
		list.put(ReqID.DELETE_BOOK_SIGN_RULE, COUNTERACT);
		list.put(ReqID.ADD_BOOKMARK, NONE);
		list.put(ReqID.DELETE_BOOKMARK, COUNTERACT);
		list.put(ReqID.ADD_POSTIL, NONE);
		list.put(ReqID.ADD_COMMENT, NONE);
		list.put(ReqID.DEL_POSTIL, COUNTERACT);
		list.put(ReqID.DEL_COMMENTS, COUNTERACT);
	}

	/**
	 * This works because every strategy constant is positive and SparseIntArray.get returns 0 for
	 * absent keys.
	 */
	public static boolean contains(int reqId) {
		boolean result = false;
		if (list.get(reqId) > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Yields 0 for unlisted ids, which matches no strategy.
	 */
	public static int getType(int reqId) {
		return list.get(reqId);
	}

}
