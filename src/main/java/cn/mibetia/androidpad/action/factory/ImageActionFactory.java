/*
 * Builds server Actions that fetch images: an annotation image for a zone of a book page, a
 * message image by path, and banner images for a group and device type. Numbers become strings
 * through the inherited valueOf.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class ImageActionFactory extends ActionFactory {

	public static Action getAnnotationImage(String guid, int page, int zone,
			String tag) {
		Action ba = new Action(ReqID.GET_ANNOTATION_IMAGE, tag);
		ba.params.put("guid", guid);
		// The page number goes under the key "page", not "pageno" as in the other factories.
		ba.params.put("page", valueOf(page));
		ba.params.put("zone", valueOf(zone));

		return ba;
	}

	public static Action getNewMessageImage(String path, String tag) {
		Action ba = new Action(ReqID.GET_NEW_MESSAGE_IMAGE, tag);
		ba.params.put("path", path);
		return ba;
	}
	
	public static Action getBannerImage(int groupid,int devicetype , String tag){
		 Action ba = new Action(ReqID.GET_BANNER_IMAGE, tag);
		 ba.params.put("groupid", valueOf(groupid));
		 ba.params.put("devicetype", valueOf(devicetype));
		 return ba;
	}

}
