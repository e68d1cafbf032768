/*
 * Pairs the teacher's user info with the recommendation itself, a CommendData of book guids, text
 * and time.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 班级推荐
 */
public class CommendInfo {

	private UserInfo user;// 推荐的老师

	private CommendData commend;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public CommendData getCommend() {
		return commend;
	}

	public void setCommend(CommendData commend) {
		this.commend = commend;
	}

}
