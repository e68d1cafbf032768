/*
 * Holds one search reply: the total count, the highlight words and the SeachBook list.
 */
package cn.mibetia.androidpad.engine.bean;

import java.util.List;

public class SeachResponse {

	/**
	 * 搜索一共返回的数量
	 */
	public int resultnum;
	/**
	 * 高亮的词组，由于要考虑排名问题，这里作为一个单独的参数
	 */
	public String[] hlwords;

	public List<SeachBook> books;

}
