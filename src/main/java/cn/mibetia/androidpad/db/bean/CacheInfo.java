/*
 * Plain holder of a guid with two int counts, count and bsize, printed by toString.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 书籍缓存信息
 * 
 * 
 */

public class CacheInfo {

	public String guid;

	public int count;

	public int bsize;

	@Override
	public String toString() {
		return "CacheInfo [guid=" + guid + ", count=" + count + ", bsize="
				+ bsize + "]";
	}

}
