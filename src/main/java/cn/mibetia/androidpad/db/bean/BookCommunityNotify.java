package cn.mibetia.androidpad.db.bean;

/**
 * 书库评论通知 的 javabean
 * 
 * 
 */

public class BookCommunityNotify {

	/**
	 * 评论者的昵称
	 */
	public String nickname;
	/**
	 * 评论者的书架号
	 */
	public String shelfno;
	/**
	 * 评论内容的时间
	 */
	public String time;
	/**
	 * 评论的内容
	 */
	public String text;
}
