/*
 * Stores a book category tree and its version under the "typetree" table, both as strings. Unlike
 * the int dataver fields elsewhere, typedataver is a String, so versions compare as text, where
 * "10" sorts before "9" by compareTo.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 书籍分类树
 * 
 * 
 */
@TableName("typetree")
public class TypeTree {

	/**
	 * 树型结构
	 */
	@Coloumn("typetree")
	private String typetree;

	/**
	 * 书籍分类版本
	 */
	@Coloumn("typedataver")
	private String typedataver;

	public TypeTree() {

	}

	public TypeTree(String typetree, String typedataver) {
		this.typetree = typetree;
		this.typedataver = typedataver;
	}

	public String getTypetree() {
		return typetree;
	}

	public void setTypetree(String typetree) {
		this.typetree = typetree;
	}

	public String getTypedataver() {
		return typedataver;
	}

	public void setTypedataver(String typedataver) {
		this.typedataver = typedataver;
	}

}
