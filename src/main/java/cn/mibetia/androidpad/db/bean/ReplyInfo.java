/*
 * Pairs the replying user with the reply's content in a ReplyData.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 回复信息
 */
public class ReplyInfo {

	private UserInfo user;

	private ReplyData data;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public ReplyData getData() {
		return data;
	}

	public void setData(ReplyData data) {
		this.data = data;
	}

}
