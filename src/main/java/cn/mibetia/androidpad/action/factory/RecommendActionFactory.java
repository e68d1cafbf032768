/*
 * Builds request Actions for book recommendations. Each static method creates an Action from a
 * ReqID constant plus the caller's tag, fills its params with the arguments under fixed key names,
 * and returns it without sending anything. No state is kept between calls, so the methods can be
 * used in any order; the caller decides when to dispatch the result.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class RecommendActionFactory extends ActionFactory {
	/**
	 * 图书推荐给一个班
	 * 
	 * @return
	 */
	public static Action bookRecommend(String users, String guid, String text,
			String tag) {
		Action ba = new Action(ReqID.BOOK_RECOMMEND, tag);
		ba.params.put("users", users);
		ba.params.put("guid", guid);
		ba.params.put("text", text);
		return ba;
	}

	/**
	 * 在老师建立的书架上，按classids（用,分开），把guids（用,分开）里面的书推荐
	 * 
	 * @param classids
	 * @param guids
	 * @param text
	 * @return
	 */
	public static Action classRecommend(String classids, String guids,
			String text, String tag) {
		Action ba = new Action(ReqID.CLASS_RECOMMEND, tag);
		// classids and guids are stored whole and never split here; per the doc comment each is a
		// comma-separated list such as 3,5, so the caller must build that string.
		ba.params.put("classids", classids);
		ba.params.put("guids", guids);
		ba.params.put("text", text);
		return ba;
	}

	/**
	 * 看班里每个人有未读推荐的量，不包括未学习
	 * 
	 * @param classids
	 * @return
	 */
	public static Action getClassRecommendCount(String classids, String tag) {
		Action ba = new Action(ReqID.GET_CLASS_RECOMMEND_COUNT, tag);
		ba.params.put("classids", classids);
		return ba;
	}

	/**
	 * 返回classid推荐的书，filter过滤，如果有已报名了，则不加入列表
	 * 
	 * @param classid
	 * @return
	 */
	public static Action getClassRecommends(int classid, int begin, int count,
			String tag) {
		Action ba = new Action(ReqID.GET_CLASS_RECOMMEND, tag);
		// classid is turned to text with String.valueOf, whereas begin and count below go through
		// the inherited valueOf helper.
		ba.params.put("classid", String.valueOf(classid));
		ba.params.put("begin", valueOf(begin));
		ba.params.put("count", valueOf(count));
		return ba;
	}

	/**
	 * 
	 * 返回shelfno老师推荐的班级（只有一个可见班），过滤已报名的
	 * 
	 * @param shelfno
	 * @return
	 */
	public static Action getTeacherRecommendClass(String shelfno, int classid,
			int begin, int count, String tag) {
		Action ba = new Action(ReqID.GET_TEACHER_RECOMMEND_CLASS, tag);
		ba.params.put("shelfno", shelfno);
		// The key names written here must match what the handler of this ReqID reads, so renaming
		// a key changes the request itself.
		ba.params.put("classid", valueOf(classid));
		ba.params.put("begin", valueOf(begin));
		ba.params.put("count", valueOf(count));
		return ba;
	}

	/**
	 * 返回shelfno老师推荐给我的班级的leaefsign过滤的图书信息
	 * 
	 * @param shelfno
	 * @return
	 */
	public static Action getTeacherRecommendBooks(String shelfno, int begin,
			int count, int classid, String tag) {
		Action ba = new Action(ReqID.GET_TEACHER_RECOMMEND_BOOKS, tag);
		ba.params.put("shelfno", shelfno);
		// The signature puts classid last, unlike getTeacherRecommendClass, but the same four keys
		// are written.
		ba.params.put("classid", valueOf(classid));
		ba.params.put("begin", valueOf(begin));
		ba.params.put("count", valueOf(count));
		return ba;
	}

}
