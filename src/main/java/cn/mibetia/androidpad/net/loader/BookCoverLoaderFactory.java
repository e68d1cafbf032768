/*
 * Sets a book cover as a view's background, using the bitmap in CacheManager.coverCache when
 * present. On a miss an NLoader built over the shared filter list runs the listener's request,
 * which executes a GET_BOOK_IMAGE_POST action and shows the default cover meanwhile. Its
 * onResponse caches and shows the returned bitmap. params is both the cache key and the tag
 * NLoader matches against the response.
 */
package cn.mibetia.androidpad.net.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import java.util.LinkedList;

public class BookCoverLoaderFactory {
	private static final String TAG = BookCoverLoaderFactory.class.getName();
	private static LinkedList<OnResponseListener> filter;

	static {
		filter = new LinkedList<OnResponseListener>();
	}

	/**
	 * Empties the shared list of listeners still waiting for a response.
	 */
	public static void clear() {
		filter.clear();
	}

	public static void createLoader(final String params, final View iv) {
		Bitmap bm = CacheManager.coverCache.get(params);
		if (bm == null) {
			NLoader loader = new NLoader(filter);
			loader.send(new OnResponseListener() {

				@Override
				public void request() {
					Action action = BookDataActionFactory
							.createGetBookImagePostAction(params, params);
					RequestManager.execute(action);
					iv.setBackgroundDrawable(iv.getResources().getDrawable(
							R.drawable.defaultcover));
				}

				@Override
				public void onResponse(Action event) {
					if (event.reqid == ReqID.GET_BOOK_IMAGE_POST) {
						Bitmap bm = (Bitmap) event.t;
						CacheManager.coverCache.put(params, bm);
						iv.setBackgroundDrawable(new BitmapDrawable(bm));
					}
				}
			}, params);

		} else {
			iv.setBackgroundDrawable(new BitmapDrawable(bm));
			Logger.i(TAG, params);
		}
	}

}
