/*
 * Reads fields out of a user's JSON extend string: a student number, and class ids chosen by the
 * user's role.
 */
package cn.mibetia.androidpad.buissutil;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserInfoUtil {
	
	/**
	 * 解析学号
	 */
	public static String parserStudentNo(UserInfo ui) {
		JSONObject o = JSON.parseObject(ui.getExtend());
		// A missing key yields "" rather than null.
		return o.containsKey("studentno") ? o.getString("studentno") : "";
	}
	
	/**
	 * 解析班级,不会返回Null,有可能为空数组
	 */
	public static Integer[] parserClass(UserInfo ui) {
		
		GloableParams.UserRole role = GloableParams.UserRole.checkUserRole(ui.getUsertype());
		JSONObject o = JSON.parseObject(ui.getExtend());
		Integer[] in;
		
		// Students get a one-element array from classid, teachers and teacher-family users get a
		// copy of the classes array, and family and other roles get an empty array.
		switch (role) {
		case STUDENT:
			in = new Integer[] {
					o.getInteger("classid")
			};
			break;
		case TEACHER:
			in = new Integer[o.getJSONArray("classes").size()];
			o.getJSONArray("classes").toArray(in);
			break;
		case FAMILY:
			in = new Integer[0];
			break;
		case TEACHERFAMILY:
			in = new Integer[o.getJSONArray("classes").size()];
			o.getJSONArray("classes").toArray(in);
			break;
		default:
			in = new Integer[0];
			break;
		}
		return in;
	}
}
