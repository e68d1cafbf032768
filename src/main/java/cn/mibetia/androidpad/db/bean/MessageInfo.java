/*
 * Holds a message list page: total, newcount and a list of MessageData items, with getters,
 * setters and an all-fields constructor.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.List;

/**
 * 我收到的——》 最近消息界面
 * 
 * 
 */
public class MessageInfo {
	/** 总的最近消息总数 */
	private int total;

	/** 最新的内容数，用来让圆点消失 */
	private int newcount;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

	public List<MessageData> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<MessageData> msgs) {
		this.msgs = msgs;
	}

	/** 内容 */
	private List<MessageData> msgs;

	/**
	 * The list is kept by reference; the no-argument constructor leaves msgs null and both counts
	 * 0.
	 */
	public MessageInfo(int total, int newcount, List<MessageData> msgs) {
		super();
		this.total = total;
		this.newcount = newcount;
		this.msgs = msgs;
	}

	public MessageInfo() {

	}

}
