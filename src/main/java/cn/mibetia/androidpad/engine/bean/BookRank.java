/*
 * Pairs a book guid with a float sortval weight. Both stay null and 0 until their setters are
 * called.
 */
package cn.mibetia.androidpad.engine.bean;

public class BookRank {

	/**
	 * 书籍的guid
	 */
	private String guid;
	/**
	 * 权重
	 */
	private float sortval;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public float getSortval() {
		return sortval;
	}

	public void setSortval(float sortval) {
		this.sortval = sortval;
	}
}
