/*
 * Puts 10005 keys into a platform LruCache capped at 1000 entries and logs its size; since each
 * entry counts as 1, eviction holds it at 1000.
 */
package cn.mibetia.androidpad.cache;

import android.test.AndroidTestCase;

import cn.mibetia.androidpad.log.Logger;

public class CacheTest extends AndroidTestCase {
	private static final String TAG="CacheTest";
	public void test(){
		android.util.LruCache<String,Integer> lru=new android.util.LruCache<String,Integer>(1000);
		for (int i = 0; i <10005; i++) {
			lru.put("i"+i, i);
		}
		Logger.i(TAG, "Lru size is "+lru.size());
	}
}
