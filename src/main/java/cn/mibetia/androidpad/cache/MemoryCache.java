/*
 * Keeps Bitmaps in an in-memory LRU map shared through one lazily created instance, keyed by an
 * Integer id or by a path's hashCode. The limit is one eighth of the VM's maximum heap and is set
 * when the instance is built. Each put adds the bitmap's byte count, and checkSize then evicts
 * from the least recently accessed end until the total fits. Instance methods lock the instance,
 * while the static clear locks the class, empties the map and resets the counter.
 */
package cn.mibetia.androidpad.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存，这里使用的是LRU算法
 * 注：方法中的try-catch块中围的太大
 * 
 */
public class MemoryCache {
	@SuppressWarnings("unused")
	private static final String TAG=MemoryCache.class.getName();
	private static MemoryCache coverCache;
	// Hashmap for bitmap
	private static Map<Integer, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<Integer, Bitmap>(10, 1.5f, true));// Last argument true for LRU ordering
	// Cache max size: 最大可用内存的八分之一
	private static long limit;
	// Current cache size
	private long size = 0;

	private MemoryCache() {
		// Example: a maxMemory of 256 MB gives a limit of 32 MB; the field is static but is
		// assigned only here, when the single instance is created.
		limit = Runtime.getRuntime().maxMemory() / 8;
	}
	
	/**
	 * 返回MemoryCache的单例
	 * 
	 * @return
	 */
	public static MemoryCache getSingleInstance() {
		if (coverCache == null) {
			coverCache = new MemoryCache();
		}
		return coverCache;
	}
	
	/**
	 * 根据地址删除缓存
	 * 
	 * @param url
	 */
	public synchronized void remove(String url) {
		try {
			if (cache.containsKey(url.hashCode())) {
				// cache.remove returns the removed bitmap, so its bytes come off the running
				// total; a null url throws a NullPointerException that is caught and ignored.
				size -= getSizeInBytes(cache.remove(url.hashCode()));
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	/**
	 * 通过id获取缓存,并且将缓存置为最高
	 * 
	 * @param id
	 * @return Bitmap
	 */
	public synchronized Bitmap get(Integer id) {
		Bitmap bitmap = null;
		try {
			if (!cache.containsKey(id))
				bitmap = null;
			// The access-ordered map moves the entry read here to the most recently used end,
			// which is what the javadoc means by raising it.
			bitmap = cache.get(id);
		} catch (NullPointerException e) {
			
		}
		return bitmap;
	}
	
	/**
	 * 将Bitmap放入缓存
	 * 
	 * @param id
	 * @param bitmap
	 */
	public synchronized void put(Integer id, Bitmap bitmap) {
		try {
			// Overwriting a key first subtracts the old bitmap's bytes, so replacing an image does
			// not count it twice.
			if (cache.containsKey(id))
				size -= getSizeInBytes(cache.get(id));
			cache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * 通过address获取缓存
	 * 
	 * @param path
	 * @return Bitmap
	 */
	public synchronized Bitmap get(String path) {
		Bitmap bitmap = null;
		try {
			if (!cache.containsKey(path.hashCode()))
				bitmap = null;
			bitmap = cache.get(path.hashCode());
		} catch (NullPointerException e) {
			
		}
		return bitmap;
	}
	
	/**
	 * 将Bitmap放入缓存
	 * 
	 * @param path
	 * @param bitmap
	 */
	public synchronized void put(String path, Bitmap bitmap) {
		try {
			if (cache.containsKey(path.hashCode()))
				size -= getSizeInBytes(cache.get(path.hashCode()));
			cache.put(path.hashCode(), bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}
	
	/**
	 * 检查缓存中图片的大小
	 * 
	 */
	private synchronized void checkSize() {
		// Example: limit 32,000,000, size 33,000,000, oldest entries of 600,000 and 500,000 bytes:
		// the first removal leaves 32,400,000, still over, and the second leaves 31,900,000, which
		// stops the loop.
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<Integer, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				Bitmap value=entry.getValue();
				iter.remove();
				if (size <= limit){
					break;
				}
				
			}
		}
	}

	/**
	 * Resets the counter only when the instance exists, since size lives on that instance.
	 */
	public synchronized static void clear() {
		cache.clear();
		if (coverCache != null)
			coverCache.size = 0;
	}

	/**
	 * 获取Bitmap的大小
	 * 
	 * @param bitmap
	 * @return long
	 */
	long getSizeInBytes(Bitmap bitmap) {
		// A null bitmap counts as 0 bytes, so putting null leaves the total unchanged.
		long size = 0;
		if (bitmap != null) 
			size = bitmap.getRowBytes() * bitmap.getHeight();
		return size;
	}
	
	
}
