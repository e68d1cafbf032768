/*
 * Plain holder for one recommendation: the guids of the recommended books, the text that goes with
 * them and an int time.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 推荐内容
 */
public class CommendData {

	private String[] books;// 书籍guid

	private String text;

	private int time;

	public String[] getBooks() {
		return books;
	}

	/**
	 * The array is stored as passed in, so later changes to it by the caller show through here.
	 */
	public void setBooks(String[] books) {
		this.books = books;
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
