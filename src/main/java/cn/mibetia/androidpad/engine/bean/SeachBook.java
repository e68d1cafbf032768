package cn.mibetia.androidpad.engine.bean;

/**
 * One search hit. authors is an array, so a book can list several authors.
 */
public class SeachBook {

	/**
	 * 书籍GUID
	 */
	public String guid;

	/**
	 * 价格
	 */
	public int price;

	/**
	 * 推荐
	 */
	public int recommend;

	/**
	 * 标题
	 */
	public String name;

	/**
	 * 作者
	 */
	public String[] authors;

	/**
	 * 出版社
	 */
	public String press;

	/**
	 * 上架时间
	 */
	public long oncasetime;

	/**
	 * 发布时间
	 */
	public long presstime;

	/**
	 * 购买次数
	 */
	public int buy;

	/**
	 * 阅读次数
	 */
	public int read;

	/**
	 * 收藏数
	 */
	public int collect;

	/**
	 * 传播次数
	 */
	public int times;

	/**
	 * 评论
	 */
	public int comment;

	/**
	 * hw价格
	 */
	public int hwprice;

	/**
	 * 简介
	 */
	public String text;

}
