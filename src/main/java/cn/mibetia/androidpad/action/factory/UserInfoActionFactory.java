/*
 * Builds Actions for user data: fetching and changing the avatar, looking up user info, per-book
 * statistics and opening a book. Each static method creates a fresh Action from a ReqID and the
 * caller's tag and stores its arguments in params, keeping no state.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class UserInfoActionFactory {
	/**
	 * 得到一个用户的头像的Action
	 * 
	 * @param shelfno
	 * @param size
	 * @return
	 */
	public static Action createGetUserHeaderPostAction(String shelfno,
			int size, String tag) {
		Action ba = new Action(ReqID.GET_USER_HEADER_POST, tag);
		ba.params.put("shelfno", shelfno);
		// size is rendered with String.valueOf, so 120 is stored as "120".
		ba.params.put("size", String.valueOf(size));
		return ba;
	}

	/**
	 * 更改头像的action
	 * 
	 * @return
	 */
	public static Action createModifyUserHeaderAction(String head, String tag) {
		Action ba = new Action(ReqID.MODIFY_USER_HEADER, tag);
		// head is stored exactly as received; nothing here encodes or checks it.
		ba.params.put("head", head);
		return ba;
	}
	
	/**
	 * 取用户的信息
	 * @return
	 */
	public static Action getUserInfo(String users, String tag) {
		Action ba = new Action(ReqID.GET_USER_DATA, tag);
		// users is stored as one string, with no splitting or checking here.
		ba.params.put("users", users);
		return ba;
	}
	
	/**
	 * 得到一本书的统计数据
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action getStatistics(String guid, String tag) {
		Action ba = new Action(ReqID.GET_USER_BOOK_STATIS, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 打开指定的书
	 * 
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action openBook(String guid, String tag) {
		// Only guid is sent; this builds the OPEN_BOOK request and shows no view.
		Action ba = new Action(ReqID.OPEN_BOOK, tag);
		ba.params.put("guid", guid);
		return ba;
	}
}
