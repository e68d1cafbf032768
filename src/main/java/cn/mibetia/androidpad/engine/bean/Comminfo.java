/*
 * Exposes four public int counters that callers read and write directly, with no accessors.
 */
package cn.mibetia.androidpad.engine.bean;

public class Comminfo {

	/**
	 * 回复数
	 */
	public int replycount;

	/**
	 * 点赞数
	 */
	public int flowercount;

	/**
	 * 顶数（我看过）
	 */
	public int favourcount;
	/**
	 * 我的点评数
	 */
	public int reviewcount;
}
