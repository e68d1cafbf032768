/*
 * A full-screen activity that shows one image, loaded from the URL in the "picurl" intent extra,
 * with an animated loading indicator until the image arrives. Loading goes through the shared
 * loader and cache options in GloableParams. The nested listener swaps the indicator for the image
 * when loading completes. Any touch on the root layout closes the activity and recycles the image
 * view's drawing cache.
 */
package cn.mibetia.androidpad.view.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.lexin.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageShowDialog extends Activity {

	/**
	 * This instance's views. The listener is given its own references to them.
	 */
	private ImageView pro_image ;
	private ImageView iv_show_image ;
	private LinearLayout ll_image_show ;
	private String picurl ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_show_layout);
		ll_image_show = (LinearLayout) findViewById(R.id.ll_image_show);
		iv_show_image = (ImageView) findViewById(R.id.imageshow_iv_image);
		pro_image = (ImageView) findViewById(R.id.imageshow_progressbar);
		pro_image.setBackgroundResource(R.drawable.loading_image);
		AnimationDrawable draw = (AnimationDrawable) pro_image.getDrawable();
		draw.start();
		ll_image_show.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// finish only schedules the closing, so the cache cleanup below still runs on this
				// touch.
				finish();
				Bitmap drawingCache = iv_show_image.getDrawingCache();
				if (drawingCache != null) {
					drawingCache.recycle();
					System.gc();
				}
				return false;
			}
		});
		picurl = getIntent().getStringExtra("picurl");
		GloableParams.imageloader.displayImage(picurl, iv_show_image, GloableParams.cacheoption, new AnimateFirstDisplayListener(pro_image, iv_show_image));
		

	}

	/**
	 * As a static nested class it carries no hidden reference to the enclosing activity.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every listener instance, and access through it is
		 * synchronized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		boolean cacheFound;

		private final ImageView pro_image;
		private final ImageView iv_show_image;

		AnimateFirstDisplayListener(ImageView pro_image, ImageView iv_show_image) {
			this.pro_image = pro_image;
			this.iv_show_image = iv_show_image;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			List<String> memCache = MemoryCacheUtil.findCacheKeysForImageUri(imageUri,ImageLoader.getInstance().getMemoryCache());
			// Counts as cached when the memory cache holds any key for the URI or, failing that,
			// when a disc cache file for it exists.
			cacheFound = !memCache.isEmpty();
			if (!cacheFound) {
				File discCache = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
				if (discCache != null) {
					cacheFound = discCache.exists();
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			pro_image.setVisibility(View.GONE);
			iv_show_image.setVisibility(View.VISIBLE);
			// After the visibility swap, the image is displayed again for the URI through the
			// loader's default display call.
			ImageLoader.getInstance().displayImage(imageUri, iv_show_image);
		}

	}
	
}
