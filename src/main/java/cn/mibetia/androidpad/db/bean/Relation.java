/*
 * Row of the relation table, mapped by the column annotations, that stores a whole list in one
 * string column next to its version and an int type.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

/**
 * 班级与学生的关系：id 为班级id，relation 为学生 shelfno 列表
 */
@TableName("relation")
public class Relation {
	/**
	 * Primary key with autoincrement off, so the id comes with the data instead of being generated
	 * by the database.
	 */
	@Coloumn("id")
	@ID(autoincrement=false)
	private int id;
	@Coloumn("vsn")
	private String vsn;		//数据版本
	@Coloumn("type")
	private int type;
	/**
	 * The list is a single string, so callers split it when reading and join it when writing.
	 */
	@Coloumn("relation")
	private String relation;

	public Relation() {
	}

	public Relation(int id, String vsn, int type, String relation) {
		this.id = id;
		this.vsn = vsn;
		this.type = type;
		this.relation = relation;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVsn() {
		return vsn;
	}
	public void setVsn(String vsn) {
		this.vsn = vsn;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
}
