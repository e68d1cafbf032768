/*
 * List item for a class: its id, its name and, for a parent, the child's name; it has no setters,
 * so the values are fixed when it is built.
 */
package cn.mibetia.androidpad.engine.bean;

/**
 * 班级与学生列表项
 */
public class ClassUser {

	private int classid;

	private String studentName;// 家长的孩子姓名，老师为空

	private String className;

	public ClassUser(int classid, String studentName, String className) {
		this.classid = classid;
		this.studentName = studentName;
		this.className = className;
	}

	public int getClassid() {
		return classid;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassName() {
		return className;
	}

}
