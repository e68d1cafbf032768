package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;

public class SignActionFactory extends ActionFactory {
	/**
	 * 得到一本书的书签
	 * 
	 * @param guid
	 * @param tag
	 * @return
	 */
	public static Action getUserSigns(String guid, String tag) {
		Action ba = new Action(ReqID.GET_MY_BOOK_SIGN, tag);
		ba.params.put("guid", guid);
		return ba;
	}

	/**
	 * 添加一本书的书签
	 * 
	 * @param guid
	 * @param pageno
	 * @param clr
	 * @param be
	 * @return
	 */
	public static Action addSign(String guid, int pageno, long clr, String be,
			String tag) {
		Action ba = new Action(ReqID.ADD_BOOK_SIGN, tag);
		ba.params.put("guid", guid);
		ba.params.put("pageno", valueOf(pageno));
		// clr is taken as a long, not an int, so values beyond the int range are kept.
		ba.params.put("clr", valueOf(clr));
		ba.params.put("be", be);
		return ba;
	}

	/**
	 * 删除某本书的书签
	 * 
	 * @param guid
	 * @param ids
	 * @return
	 */
	public static Action delSign(String guid, String ids, String tag) {
		Action ba = new Action(ReqID.DELETE_BOOK_SIGN_RULE, tag);
		ba.params.put("guid", guid);
		// ids is stored as one string, and the book guid is sent along with it.
		ba.params.put("ids", ids);
		return ba;
	}

	/**
	 * 取得一本书指定页的书签
	 * 
	 * @param guid
	 * @param pageno
	 * @return
	 */
	public static Action getLocalSignsByGuidPageno(String guid, Integer pageno,
			String tag) {
		Action ba = new Action(EngineID.GET_MY_BOOK_SIGN_PAGENO, tag);
		ba.params.put("guid", guid);
		// Unboxing pageno throws NullPointerException when it is null, so callers must always pass
		// a page.
		ba.params.put("pageno", valueOf(pageno.intValue()));
		return ba;
	}
	
	/**
	 * 取得一本书的书签
	 * 
	 * @param guid
	 * @return
	 */
	public static Action getLocalSignsByGuid(String guid,
			String tag) {
		Action ba = new Action(EngineID.GET_MY_BOOK_SIGN, tag);
		ba.params.put("guid", guid);
		return ba;
	}
}
