/*
 * Builds server request Actions for book data. Each method creates an Action from a ReqID and the
 * caller's tag, then fills its params map with the book guid or guids.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.GloableParams;

public class BookDataActionFactory {

	public static Action createGetBookDataAction(String guids, String tag) {
		Action ba = new Action(ReqID.GET_BOOK_DATA, tag);
		ba.params.put("guids", guids);
		return ba;
	}

	public static Action createGetBookResourceAction(String guid, String tag) {
		Action ba = new Action(ReqID.GET_BOOK_RESOURCE,
				tag);
		ba.params.put("guid", guid);
		// The resids value is a fixed constant sent for every guid; it does not depend on any
		// argument.
		ba.params.put("resids", String
				.valueOf(15360));
		return ba;
	}
	
	public static Action createGetBookTextAction(String guid, String tag) {
		Action ba = new Action(ReqID.GET_BOOK_TEXT,
				tag);
		ba.params.put("guid", guid);
		return ba;
	}
	
	public static Action createGetBookImagePostAction(String guid, String tag) {
		Action ba = new Action(ReqID.GET_BOOK_IMAGE_POST,
				tag);
		ba.params.put("guid", guid);
		 // picno is read from GloableParams when the method runs and stored as text, so a later
		 // change to that field does not alter an Action already built.
		 ba.params.put("picno", String.valueOf(GloableParams.PICNO));
		return ba;
	}

}
