/*
 * Builds bookmark Actions of two kinds. Server requests (ReqID) list, add and delete a book's
 * bookmarks, and engine requests (EngineID) read the locally held bookmarks, one of them ordered
 * by time. Numeric arguments become string params through the inherited valueOf helpers.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;

public class BookMarkActionFactory extends ActionFactory {
	/**
	 * 获取书签列表
	 * 
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action getBookMarksAction(String guid, String tag) {
		Action ba = new Action(ReqID.GET_BOOK_BOOKMARK,
				tag);
		ba.params.put("guid", guid);
		return ba;
	}

	public static Action addMarkAction(String guid, int pageno, String title,
			long clr, String tag) {
		Action ba = new Action(ReqID.ADD_BOOKMARK, tag);
		ba.params.put("guid", guid);
		ba.params.put("pageno", valueOf(pageno));
		ba.params.put("title", title);
		// The long colour value is sent as its decimal text.
		ba.params.put("clr", valueOf(clr));
		// tm is the current time in whole seconds, e.g. 1500000000123 ms becomes "1500000000". The
		// + "" turns the long into a string.
		ba.params.put("tm", System.currentTimeMillis() / 1000L + "");
		return ba;
	}

	/**
	 * 删除书签
	 * 
	 * @param guid
	 * @param pageno
	 * @param tag
	 * @return
	 */
	public static Action delBookMarkAction(String guid, int pageno, String tag) {
		Action ba = new Action(ReqID.DELETE_BOOKMARK,
				tag);
		ba.params.put("guid", guid);
		// The bookmark to delete is named by the same guid and pageno pair that addMarkAction
		// sends.
		ba.params.put("pageno", valueOf(pageno));
		return ba;
	}

	/**
	 * 获取本地书签列表
	 * 
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action getLocalBookMarkAction(String guid, String tag) {
		// Unlike the methods above, this is built with an EngineID rather than a ReqID.
		Action ba = new Action(EngineID.GET_BOOKMARKS,
				tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 以书签时间逆序排列
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action getLocalBookMarkByTimeAction(String guid, String tag) {
		Action ba = new Action(EngineID.GET_BOOKMARKS_BY_TIME,
				tag);
		ba.params.put("guid", guid);
		return ba;
	}
}
