package cn.mibetia.androidpad.cache;

import cn.mibetia.androidpad.db.bean.FontType;

import java.util.concurrent.ConcurrentSkipListMap;

public class ByteCache{
	@SuppressWarnings("unused")
	private static final String TAG=ByteCache.class.getName();
	/**
	 * Skip-list map keeps font objects ordered by id and allows concurrent access; putting an
	 * existing id replaces the earlier object.
	 */
	private ConcurrentSkipListMap<Integer, FontType> cache = new ConcurrentSkipListMap<Integer, FontType>();

	/**
	 * 字型对象的缓存
	 * 
	 * @param id
	 *            字型的编号
	 * @param o
	 *            字型对象
	 */
	public synchronized void put(int id, FontType o) {
		cache.put(id, o);
	}
	

	/**
	 *返回一个字型对象
	 * 
	 * @param id
	 *            字型编号
	 * @return 字型对象
	 */
	public synchronized FontType get(int id) {
		return cache.get(id);
	}

	public void destory() {

	}
}
