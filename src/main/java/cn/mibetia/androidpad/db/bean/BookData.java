/*
 * Holds one book's catalogue record as twelve private fields, each tagged with a @Coloumn name,
 * with the class tagged @TableName("bookdata"), read and written only through plain getters and
 * setters. It implements Serializable, and every field is a String, int or boolean, which Java
 * serialization handles directly. No setter checks its input: null strings and negative numbers
 * are stored as given, and a fresh instance has null strings, zero numbers and bonline false.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 书籍数据
 * 
 * 
 */
@TableName("bookdata")
public class BookData implements Serializable{
	/** 书guid */
	@Coloumn("guid")
	private String guid;
	/** 书籍当前页码，已读页 */
	@Coloumn("pagecount")
	private int pagecount;
	/** 书籍当前是否在线 */
	@Coloumn("bonline")
	private boolean bonline;
	/** 书籍印刷时间 */
	@Coloumn("presstime")
	private int presstime;
	/** 书籍上线时间 */
	@Coloumn("onlinetime")
	private int onlinetime;
	/**
	 * 书籍名字
	 */
	@Coloumn("name")
	private String name;
	/** 作者 */
	@Coloumn("authors")
	private String authors;
	/** 出版社 */
	@Coloumn("press")
	private String press;
	/** 字数 */
	@Coloumn("wordcount")
	private int wordcount;
	/**
	 * 书籍信息版本
	 */
	@Coloumn("dataver")
	private int dataver;

	/** 书籍之类 */
	@Coloumn("typeid")
	private int typeid;
	
	
	/**
	 * 书籍大小
	 */
	@Coloumn("datasize")
	private int datasize;
	public int getDatasize() {
		return datasize;
	}

	public void setDatasize(int datasize) {
		this.datasize = datasize;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	/**
	 * The boolean uses the is-prefix getter form, so code that finds accessors by JavaBeans naming
	 * sees isBonline, not getBonline.
	 */
	public boolean isBonline() {
		return bonline;
	}

	public void setBonline(boolean bonline) {
		this.bonline = bonline;
	}

	public int getPresstime() {
		return presstime;
	}

	public void setPresstime(int presstime) {
		this.presstime = presstime;
	}

	public int getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(int onlinetime) {
		this.onlinetime = onlinetime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthors() {
		return authors;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public int getWordcount() {
		return wordcount;
	}

	public void setWordcount(int wordcount) {
		this.wordcount = wordcount;
	}

	public int getDataver() {
		return dataver;
	}

	public void setDataver(int dataver) {
		this.dataver = dataver;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	/**
	 * Builds a one-line dump of all twelve fields in declaration order, with datasize last; a null
	 * string prints as the text null, for example name=null.
	 */
	@Override
	public String toString() {
		return "BookData [guid=" + guid + ", pagecount=" + pagecount
				+ ", bonline=" + bonline + ", presstime=" + presstime
				+ ", onlinetime=" + onlinetime + ", name=" + name
				+ ", authors=" + authors + ", press=" + press + ", wordcount="
				+ wordcount + ", dataver=" + dataver + ", typeid=" + typeid
				+ ", datasize=" + datasize + "]";
	}
}
