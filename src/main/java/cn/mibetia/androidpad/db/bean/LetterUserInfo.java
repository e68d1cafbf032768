/*
 * A private-message contact; only user has a getter, so the counts and lastletter are read as
 * public fields.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 私信联系人：对方用户、私信数、未读数和最后一条私信
 */
public class LetterUserInfo {

	public UserInfo user;

	public int count;

	public int newcount;

	public LetterData lastletter;

	public UserInfo getUser() {
		return user;
	}

}
