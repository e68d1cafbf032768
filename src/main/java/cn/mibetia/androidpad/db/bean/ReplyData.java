/*
 * Holds one reply: a type code, the user being replied to, the text, an int time and a device
 * type.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 回复内容
 */
public class ReplyData {

	private int type;// 0 回复，1 点评，2 回复的回复

	private UserInfo destuser;// 被回复的用户

	private String text;

	private int time;

	/**
	 * Device type code carried through as given; no values are interpreted here.
	 */
	private int devicetype;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getDestuser() {
		return destuser;
	}

	public void setDestuser(UserInfo destuser) {
		this.destuser = destuser;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

}
