/*
 * Holds one recent message: an int type code, an int time and a content map of Object values that
 * callers must cast.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.Map;

/**
 * 最近消息
 */
public class MessageData {

	private int type;

	private int time;

	private Map<String, Object> content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Map<String, Object> getContent() {
		return content;
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}

}
