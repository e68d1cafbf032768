/*
 * Keeps ImageViews in an access-ordered LinkedHashMap keyed by an Integer id or by the hashCode of
 * a path string, and tracks an estimate of the bytes held by their background bitmaps. After each
 * put, checkSize drops entries from the least recently accessed end until the total is at or below
 * limit. The map and limit are static and shared by all instances, while each instance has its own
 * size counter.
 */
package cn.mibetia.androidpad.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageView缓存，这里使用的是LRU算法
 * 注：方法中的try-catch块中围的太大
 * 
 */
@Deprecated
public class ImageViewCache {
	private static final String TAG=ImageViewCache.class.getName();
	// Hashmap for ImageView
	private static Map<Integer, ImageView> cache = Collections.synchronizedMap(new LinkedHashMap<Integer, ImageView>(10, 1.5f, true));// Last argument true for LRU ordering
	// Cache max size
	private static long limit = 1000 * 10000;
	// Current cache size
	private long size = 0;

	public ImageViewCache() {
	}
	
	/**
	 * 根据地址删除缓存
	 * 
	 * @param url
	 */
	public void remove(String url) {
		try {
			// Path keys are reduced to String.hashCode, so two paths with equal hashes share one
			// slot; a null url throws a NullPointerException that is caught and ignored.
			if (cache.containsKey(url.hashCode())) {
				cache.remove(url.hashCode());
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	/**
	 * 通过id获取缓存
	 * 
	 * @param id
	 * @return ImageView
	 */
	public ImageView get(Integer id) {
		ImageView view = null;
		try {
			if (!cache.containsKey(id))
				view = null;
			// With access ordering, this lookup also moves the entry to the most recently used
			// end.
			view = cache.get(id);
		} catch (NullPointerException e) {
			
		}
		return view;
	}
	
	/**
	 * 将ImageView放入缓存
	 * 
	 * @param id
	 * @param view
	 */
	public void put(Integer id, ImageView view) {
		try {
			// Replacing an existing key first subtracts the old view's bytes, so size counts only
			// views still stored.
			if (cache.containsKey(id))
				size -= getSizeInBytes(cache.get(id));
			cache.put(id, view);
			size += getSizeInBytes(view);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * 通过address获取缓存
	 * 
	 * @param path
	 * @return ImageView
	 */
	public ImageView get(String path) {
		ImageView view = null;
		try {
			if (!cache.containsKey(path.hashCode()))
				view = null;
			view = cache.get(path.hashCode());
		} catch (NullPointerException e) {
			
		}
		return view;
	}
	
	/**
	 * 将ImageView放入缓存
	 * 
	 * @param path
	 * @param view
	 */
	public void put(String path, ImageView view) {
		try {
			if (cache.containsKey(path.hashCode()))
				size -= getSizeInBytes(cache.get(path.hashCode()));
			cache.put(path.hashCode(), view);
			size += getSizeInBytes(view);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}
	
	/**
	 * 检查缓存中图片的大小
	 * 
	 */
	private void checkSize() {
		Log.i(TAG, "cache size=" + size + " length=" + cache.size());
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<Integer, ImageView>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, ImageView> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				if (size <= limit)
					break;
			}
		}
	}

	public void clear() {
		cache.clear();
	}

	/**
	 * 获取ImageView的大小
	 * @param imageView
	 * @return long
	 */
	long getSizeInBytes(ImageView imageView) {
		long size = 0;
		if (imageView != null) {
			// The cast requires the background to be a BitmapDrawable; any other drawable throws a
			// ClassCastException, which put catches and prints.
			BitmapDrawable bd = (BitmapDrawable) imageView.getBackground();
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null) {
					// Bytes are rowBytes times height; a 200x300 ARGB_8888 bitmap gives 800 × 300
					// = 240,000.
					size = bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		}
		return size;
	}
}
