/*
 * Holds a book's resource record, tagged for the "bookresource" table: the guid that ties it to a
 * book, an int dataver and three text fields, catalog, readbase and brief. It is Serializable and
 * has only plain accessors, so nulls and any version value are stored unchanged.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 书籍资源
 * 
 * 
 */
@TableName("bookresource")
public class BookResource implements Serializable{

	/**
	 * 书籍guid
	 */
	@Coloumn("guid")
	private String guid;
	/**
	 * 书籍资源版本
	 */
	@Coloumn("dataver")
	private int dataver;
	/**
	 * 书籍目录
	 */
	@Coloumn("catalog")
	private String catalog;
	/**
	 * 书籍原文
	 */
	@Coloumn("readbase")
	private String readbase;
	/**
	 * 书籍简介
	 */
	@Coloumn("brief")
	private String brief;
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getDataver() {
		return dataver;
	}
	public void setDataver(int dataver) {
		this.dataver = dataver;
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getReadbase() {
		return readbase;
	}
	public void setReadbase(String readbase) {
		this.readbase = readbase;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}

}
