/*
 * Holds one notification: an int type code and its content as a fastjson JSONObject whose fields
 * depend on the type.
 */
package cn.mibetia.androidpad.db.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 通知
 */
public class NotifyData {

	private int type;// 11 新消息数，13 订单

	private JSONObject content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public JSONObject getContent() {
		return content;
	}

	public void setContent(JSONObject content) {
		this.content = content;
	}

}
