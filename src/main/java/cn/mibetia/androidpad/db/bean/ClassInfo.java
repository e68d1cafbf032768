/*
 * Plain holder for a class's id, grade, name and school, read and written through getters and
 * setters.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 班级信息
 */
public class ClassInfo {

	private int classid;// 班级id

	private int grade;// 年级

	private String name;// 班级名称

	private String school;// 学校

	/**
	 * The accessors only copy values in and out; nothing is validated.
	 */
	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

}
