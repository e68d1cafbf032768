/*
 * Records one flower given to a feed item: the teacher who gave it, as a UserInfo, and the time as
 * an int.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 献花信息
 */
public class DynamicFLowerInfo {

	private UserInfo teacher;// 献花的老师

	private int time;

	public UserInfo getTeacher() {
		return teacher;
	}

	public void setTeacher(UserInfo teacher) {
		this.teacher = teacher;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
