/*
 * Pairs a guid with a oneword string. It can be built complete through the two-argument
 * constructor, or built empty and filled through the setters.
 */
package cn.mibetia.androidpad.engine.bean;

public class Theme {

	private String guid;
	private String oneword;

	public Theme(String guid, String oneword) {
		super();
		this.guid = guid;
		this.oneword = oneword;
	}

	public Theme() {
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getOneword() {
		return oneword;
	}

	public void setOneword(String oneword) {
		this.oneword = oneword;
	}

}
