package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;

/**
 * 作用：为书架产生动作
 * 
 */
public class ShelfActionFactory extends ActionFactory {

	/**
	 * 为书架的服务器取标签
	 * 
	 * @param tag
	 * @return
	 */
	public static Action getTag(String shelfno, String tag) {
		Action ba = new Action(ReqID.GET_TAG, tag);
		ba.params.put("shelfno", shelfno);
		return ba;
	}
	
	/**
	 * 为书架的本地取标签
	 * 
	 * @param tag
	 * @return
	 */
	public static Action getLocalTag(String tag) {
		// Carries no parameters; the tag alone goes with the request.
		return new Action(EngineID.GET_LOCAL_TAG, tag);
	}

	/**
	 * 取书架里的书
	 * 
	 * @param shelfno
	 * @param tag
	 * @return
	 */
	public static Action getUserBook(String shelfno, String tag) {
		Action ba = new Action(ReqID.GET_USER_BOOK, tag);
		ba.params.put("shelfno", shelfno);
		return ba;
	}
	
	/**
	 * 取本地书架里的书
	 * 
	 * @param shelfno
	 * @param tag
	 * @return
	 */
	public static Action getLocalUserBook(String shelfno, String tag) {
		Action ba = new Action(EngineID.GET_LOCAL_USER_BOOK, tag);
		ba.params.put("shelfno", shelfno);
		return ba;
	}

	/**
	 * 添加一个标签
	 * 
	 * @param name
	 * @return
	 */
	public static Action addTag(String name, String tag) {
		Action ba = new Action(ReqID.ADD_TAG, tag);
		ba.params.put("name", name);
		// bfirst is always sent as 1, and callers have no way to choose another value.
		ba.params.put("bfirst", valueOf(1));
		return ba;
	}

	/**
	 * 删除一个标签
	 * 
	 * @param id
	 * @return
	 */
	public static Action delTag(int id, String tag) {
		Action ba = new Action(ReqID.DEL_TAG, tag);
		ba.params.put("id", valueOf(id));
		return ba;
	}

	/**
	 * 修改一个标签的名字
	 * 
	 * @param name
	 *            新名字
	 * @param id
	 *            要更改的id
	 * @return
	 */
	public static Action modifyTagName(String name, int id, String tag) {
		Action ba = new Action(ReqID.MODIFY_TAG_NAME, tag);
		ba.params.put("id", valueOf(id));
		ba.params.put("name", name);
		return ba;
	}

	/**
	 * 修改标签的顺序
	 * 
	 * @param ids
	 *            修改后的顺序数组 如：3,5,6,1,4
	 * @return
	 */
	public static Action modifyTagOrder(String ids, String tag) {
		// ids is one comma-separated string giving the new order, for example "3,5,6,1,4". It is
		// passed on unchanged.
		Action ba = new Action(ReqID.MODIFY_TAG_ORDER, tag);
		ba.params.put("ids", ids);
		return ba;
	}

	/**
	 * 把书设置成一个标签
	 * 
	 * @param tagid
	 * @param id
	 *            书的id
	 * @return
	 */
	public static Action setBookTag(int tagid, int id, String tag) {
		// tagid is the first argument and the book id the second, though the map stores id first.
		// Both are ints, so a swap at a call site compiles silently.
		Action ba = new Action(ReqID.SET_TAG_TO_BOOK, tag);
		ba.params.put("id", valueOf(id));
		ba.params.put("tagid", valueOf(tagid));
		return ba;
	}

	/**
	 * 添加一本书到书架中
	 * 
	 * @param guid
	 * @return
	 */
	public static Action collectBook(String guid, String tag) {
		Action ba = new Action(ReqID.COLLECT_BOOK, tag);
		ba.params.put("guid", guid);
		return ba;
	}

	/**
	 * 从书架中删除一本书
	 * 
	 * @param guid
	 * @return
	 */
	public static Action delBook(String guid, String tag) {
		Action ba = new Action(ReqID.DEL_BOOK, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 得到一本书的信息
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getUserBookByGuid(String guid, String tag) {
		Action ba = new Action(EngineID.GET_USER_BOOK_BY_GUID, tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	/**
	 * 取某个标签下的书
	 * 
	 * @param tagId
	 * @return
	 */
	public static Action getUserBookByTag(int tagId, String tag) {
		Action ba = new Action(EngineID.GET_USER_BOOL_BY_TAG, tag);
		// The key is "tagId" with a capital I, unlike the lowercase keys used elsewhere. Whatever
		// reads params must use the same spelling.
		ba.params.put("tagId", valueOf(tagId));
		return ba;
	}

	/**
	 * 修改书的排序
	 * 
	 * @param ids
	 * @return
	 */
	public static Action modifyBookOrder(String ids, String tag) {
		// As with modifyTagOrder, the order string is stored as one value and not split here.
		Action ba = new Action(ReqID.CHANGE_BOOK_POSITION, tag);
		ba.params.put("ids", ids);
		return ba;
	}
	
	/**
	 * 得到本地tag中book列表
	 * 
	 * @param localid
	 * @return
	 */
	public static Action getLocalBookByTagId(int localid, String tag) {
		Action ba = new Action(EngineID.GET_LOCALBOOK_BY_TAGID, tag);
		ba.params.put("localid", valueOf(localid));
		return ba;
	}
}
