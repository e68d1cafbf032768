/*
 * Maps request ids to arrays of related request ids. For example, GET_TAG maps to ADD_TAG,
 * DEL_TAG, MODIFY_TAG_NAME and MODIFY_TAG_ORDER. The four type constants have the same values as
 * SyncTable's.
 */
package cn.mibetia.androidpad.engine.merge;

import android.util.SparseArray;

import cn.mibetia.androidpad.action.ReqID;

public class DependencyTable {

	public static final int REPLACE = 1;
	public static final int POLYMERIZATION = 2;
	public static final int COUNTERACT = 3;
	public static final int NONE = 4;

	/**
	 * Keys are request ids; each value is an array created once in the static block below.
	 */
	private static SparseArray<int[]> list = new SparseArray<int[]>();

	static {
		list.put(ReqID.COLLECT_BOOK, new int[] { ReqID.DEL_BOOK, ReqID.CHANGE_BOOK_POSITION });
		list.put(ReqID.GET_TAG, new int[] { ReqID.ADD_TAG, ReqID.DEL_TAG, ReqID.MODIFY_TAG_NAME, ReqID.MODIFY_TAG_ORDER });
		list.put(ReqID.GET_USER_BOOK, new int[] { ReqID.ADD_TAG, ReqID.COLLECT_BOOK, ReqID.DEL_BOOK, ReqID.CHANGE_BOOK_POSITION, ReqID.SET_TAG_TO_BOOK });
		list.put(ReqID.GET_USER_READ_HISTORY, new int[] { ReqID.COMMIT_USER_READ_HISTORY, ReqID.DELETE_USER_READ_HISTORY });
		list.put(ReqID.GET_BOOK_BOOKMARK, new int[] { ReqID.ADD_BOOKMARK, ReqID.DELETE_BOOKMARK });
		list.put(ReqID.GET_MY_BOOK_SIGN, new int[] { ReqID.ADD_BOOK_SIGN, ReqID.DELETE_BOOK_SIGN_RULE });
		list.put(ReqID.GET_USER_POSTILS, new int[] { ReqID.ADD_POSTIL, ReqID.DEL_POSTIL });
		list.put(ReqID.GET_USER_COMMENTS, new int[] { ReqID.ADD_COMMENT, ReqID.DEL_COMMENTS });
		list.put(ReqID.GET_RECOMMEND_SCORE, new int[] { ReqID.RECOMMEND_SCORE });
	}

	/**
	 * SparseArray.get returns null for an absent key, so any request id without an array yields
	 * false.
	 */
	public static boolean contains(int reqId) {
		boolean result = false;
		if (list.get(reqId) != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the stored array itself, or null for an unknown request id, so callers must check
	 * for null before iterating.
	 */
	public static int[] getType(int reqId) {
		return list.get(reqId);
	}

}
