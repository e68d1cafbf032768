/*
 * Builds the two search Actions: a paged book search under BOOK_RETRIEVAL and a lookup under
 * POSITION_RETRIEVAL, both carrying the search string as "ss". It does not extend ActionFactory,
 * so ints are converted with String.valueOf directly.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class SeachActionFactory {
	/**
	 * 得到一个搜索的Action
	 * 
	 * @param begin
	 * @param count
	 * @return
	 */
	public static Action createGetBookSeachAction(String ss, int begin,
			int count, String tag) {
		Action ba = new Action(ReqID.BOOK_RETRIEVAL, tag);
		ba.params.put("ss", ss);
		ba.params.put("begin", String.valueOf(begin));
		ba.params.put("count", String.valueOf(count));
		return ba;
	}

	/**
	 * 进入搜索的那个页的Action
	 * 
	 * @param ss
	 * @return
	 */
	public static Action createSeachPageAction(String ss, String guid,
			String tag) {
		Action ba = new Action(ReqID.POSITION_RETRIEVAL, tag);
		// Reusing the ss key lets the same search string be sent again together with one book's
		// guid.
		ba.params.put("ss", ss);
		ba.params.put("guid", guid);
		return ba;
	}
}
