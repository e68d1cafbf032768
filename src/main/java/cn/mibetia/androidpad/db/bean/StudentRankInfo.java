/*
 * One ranking entry: a student's UserInfo and the int value that the ranking is ordered by.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 学生排行
 */
public class StudentRankInfo {

	private UserInfo user;

	private int sortval;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public int getSortval() {
		return sortval;
	}

	public void setSortval(int sortval) {
		this.sortval = sortval;
	}

}
