/*
 * Holds one book's annotation statistics: its guid and title, plus the postil and comment
 * counters.
 */
package cn.mibetia.androidpad.engine.bean;

public class BookNoteStat {

	/**
	 * 书籍的guid
	 */
	private String guid;
	/**
	 * 书籍的标题
	 */
	private String booktitle;
	/**
	 * 书籍被批注的数量
	 */
	private int postil;
	/**
	 * 书籍被评论的数量
	 */
	private int comment;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getBooktitle() {
		return booktitle;
	}

	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}

	public int getPostil() {
		return postil;
	}

	public void setPostil(int postil) {
		this.postil = postil;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	/**
	 * This is the only constructor, so every instance starts with all four values set. No argument
	 * is checked, so null strings are stored as given.
	 */
	public BookNoteStat(String guid, String booktitle, int postil, int comment) {
		super();
		this.guid = guid;
		this.booktitle = booktitle;
		this.postil = postil;
		this.comment = comment;
	}
}
