/*
 * A node in the book category tree: id, name, book count and a list of child categories, each
 * itself a Type, so the tree can nest to any depth.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.List;

/**
 * 图书分类，Parser 由 [id, name, count, children] 构造
 */
public class Type {

	private int id;

	private String name;

	private int count;// 书籍数目

	private List<Type> list;// 子分类

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Type> getList() {
		return list;
	}

	public void setList(List<Type> list) {
		this.list = list;
	}

}
