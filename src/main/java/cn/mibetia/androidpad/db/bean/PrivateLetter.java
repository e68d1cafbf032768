/*
 * Holds one private message with its id, a direction code, the text and an int time.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 私信
 */
public class PrivateLetter {

	private int id;

	private String type;// "1" 收到的，其他为发出的

	private String text;

	private int time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Because type is a String, a check for received messages has to use equals with "1", not ==.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

}
