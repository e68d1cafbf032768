package cn.mibetia.androidpad.db.bean;

/**
 * 关系信息
 * 
 * 
 */

public class RelationInfo {
	/**
	 * 用户信息
	 */
	public UserInfo userInfo;
	/**
	 * 用户在线？
	 */
	public int online;

	/**
	 * get
	 * 
	 * @return UserInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * set
	 * 
	 * @param userInfo
	 *            userInfo
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * get
	 * 
	 * @return int
	 */
	public int getOnline() {
		// online is an int, so nothing limits it to 0 or 1.
		return online;
	}

	/**
	 * set
	 * 
	 * @param online
	 *            online
	 */
	public void setOnline(int online) {
		this.online = online;
	}

	/**
	 * 
	 * default constructor
	 * 
	 * @param online
	 *            online
	 * @param userInfo
	 *            userInfo
	 */
	public RelationInfo(int online, UserInfo userInfo) {
		// The parameter order is online first, then userInfo, which is the reverse of the field
		// declarations.
		this.online = online;
		this.userInfo = userInfo;
	}

	/**
	 * default constructor
	 */
	public RelationInfo() {

	}
}
