/*
 * Builds Actions for the type tree, the books under one type and the free-book lists. Each method
 * wraps a ReqID and the tag in a new Action and copies its arguments into params, converting ints
 * with String.valueOf.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class TypeTreeActionFactory {
	public static Action getTypeTree(String dataver, String tag) {
		Action ba = new Action(ReqID.GET_TYPE_TREE, tag);
		ba.params.put("dataver", dataver);
		return ba;
	}

	public static Action getTypeTreeBook(int typeid, String dataver, int sort,
			int begin, int count, String tag) {
		// Five params are written; sort, begin and count are only converted, never range-checked,
		// so a negative value reaches the request as text such as "-1".
		Action ba = new Action(ReqID.GET_TYPE_BOOK, tag);
		ba.params.put("typeid", String.valueOf(typeid));
		ba.params.put("dataver", dataver);
		ba.params.put("sort", String.valueOf(sort));
		ba.params.put("begin", String.valueOf(begin));
		ba.params.put("count", String.valueOf(count));

		return ba;
	}

	public static Action getFreeBooList(int id, String tag) {
		Action ba = new Action(ReqID.GET_FREE_BOOK_LIST, tag);
		ba.params.put("id", String.valueOf(id));
		return ba;
	}

	public static Action getFreeList(String tag) {
		// The free-list request carries no params, only the ReqID and tag.
		return new Action(ReqID.GET_FREE_LIST, tag);
	}
}
