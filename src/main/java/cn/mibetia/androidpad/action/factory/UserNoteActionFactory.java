/*
 * Builds Actions for a reader's notes on a book: adding postils and comments, deleting them, and
 * listing them either through a ReqID request or through an EngineID local query. Each method
 * returns a new Action carrying the tag and its parameters. The EngineID variants reuse the guid,
 * pageno and zone keys of the ReqID ones, so one set of values serves both.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;

public class UserNoteActionFactory extends ActionFactory {
	/**
	 * 添加一个批注
	 * 
	 * @return
	 */
	public static Action addPostil(String guid, int pageno, String showpage,
			int zone, String text, String booktext, String be, String tag) {
		Action ba = new Action(ReqID.ADD_POSTIL, tag);
		ba.params.put("guid", guid);
		// pageno and zone place the postil on a page; getLocalPostilZoneList reads by the same two
		// keys.
		ba.params.put("pageno", valueOf(pageno));
		ba.params.put("showpage", showpage);
		ba.params.put("zone", valueOf(zone));
		// Only text and booktext pass through checkNull; showpage, be and guid are stored
		// unfiltered.
		ba.params.put("text", checkNull(text));
		ba.params.put("booktext", checkNull(booktext));
		ba.params.put("be", be);
		return ba;
	}

	/**
	 * 添加一本书的评论
	 * 
	 * @return
	 */
	public static Action addDiscuss(String guid, String text, String tag) {
		Action ba = new Action(ReqID.ADD_COMMENT, tag);
		ba.params.put("guid", guid);
		ba.params.put("text", text);
		return ba;
	}

	/**
	 * 删除批注和评论
	 * 
	 * @param id
	 * @return
	 */
	public static Action delContent(int id, String tag) {
		// delContent sends DEL_POSTIL and delDiscuss sends DEL_COMMENTS, each with only the id, so
		// the id alone must pick the entry.
		Action ba = new Action(ReqID.DEL_POSTIL, tag);
		ba.params.put("id", valueOf(id));
		return ba;
	}

	/**
	 * 删除一条评论
	 * 
	 * @param id
	 * @return
	 */
	public static Action delDiscuss(int id, String tag) {
		Action ba = new Action(ReqID.DEL_COMMENTS, tag);
		ba.params.put("id", valueOf(id));
		return ba;
	}

	/**
	 * 返回一本书的批注
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getPostilList(String guid, String tag) {
		Action ba = new Action(ReqID.GET_USER_POSTILS, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 返回这本书全部的本地批注
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getLocalPostilList(String guid, String tag) {
		Action ba = new Action(EngineID.GET_USER_LOCAL_POSTILS, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 返回usernote中zone某一个区域的批注内容
	 * 
	 * @param guid
	 * @param zone
	 * @param pageno
	 * @return
	 */
	public static Action getLocalPostilZoneList(String guid, int pageno, int zone, String tag) {
		// The keys match addPostil's guid, pageno and zone, so the values given when adding, e.g.
		// page 12 and zone 3, are the ones to pass here.
		Action ba = new Action(EngineID.GET_USER_LOCAL_ZONE_POSTILS, tag);
		ba.params.put("guid", guid);
		ba.params.put("pageno", valueOf(pageno));
		ba.params.put("zone", valueOf(zone));
		return ba;
	}

	/**
	 * 返回一本书的评论
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getCommentList(String guid, String tag) {
		Action ba = new Action(ReqID.GET_USER_COMMENTS, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 返回这本书本地的评论列表
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getLocalDiscussList(String guid, String tag) {
		// The local comment list uses an EngineID but the same guid key as getCommentList.
		Action ba = new Action(EngineID.GET_USER_LOCAL_COMMENTS, tag);
		ba.params.put("guid", guid);
		return ba;
	}

}
