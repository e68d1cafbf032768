/*
 * Maps a request id to the request id it cancels, for SynchroManager's COUNTERACT handling. For
 * example, DEL_TAG cancels ADD_TAG.
 */
package cn.mibetia.androidpad.engine.merge;

import android.util.SparseIntArray;

import cn.mibetia.androidpad.action.ReqID;

public class CounteractTable {

	// 请求号 -> 可被其抵消的请求号
	private static SparseIntArray list = new SparseIntArray();

	static {
		list.put(ReqID.DEL_TAG, ReqID.ADD_TAG);
		list.put(ReqID.DEL_BOOK, ReqID.COLLECT_BOOK);
		list.put(ReqID.DELETE_BOOK_SIGN_RULE, ReqID.ADD_BOOK_SIGN);
		list.put(ReqID.DELETE_BOOKMARK, ReqID.ADD_BOOKMARK);
		list.put(ReqID.DEL_POSTIL, ReqID.ADD_POSTIL);
		list.put(ReqID.DEL_COMMENTS, ReqID.ADD_COMMENT);
	}

	/**
	 * Returns 0 for any request id not in the table, because SparseIntArray.get defaults to 0.
	 */
	public static int getCounteract(int reqId) {
		return list.get(reqId);
	}
}
