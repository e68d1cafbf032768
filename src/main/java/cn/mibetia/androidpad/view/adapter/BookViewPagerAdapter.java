/*
 * Supplies one PageLayout per PDF page to a ScaleLayout. Each getView binds the book guid and
 * 1-based page number, reinitialises the overlay views, sizes the page and sends a draw request
 * through RequestManager. The page fills the parent in portrait and is pageHeight tall in
 * landscape. Recycled pages reuse their holder, and isOrientationChange keeps the orientation of
 * the previous call to decide whether a recycled page keeps its old bitmap.
 */
package cn.mibetia.androidpad.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.DrawDataActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.view.widget.read.DragButton;
import cn.mibetia.androidpad.view.widget.read.HImageView;
import cn.mibetia.androidpad.view.widget.read.HightLightView;
import cn.mibetia.androidpad.view.widget.read.PageLayout;
import cn.mibetia.androidpad.view.widget.read.PostilListView;
import cn.mibetia.androidpad.view.widget.read.SelectView;
import cn.mibetia.androidpad.view.widget.read.SignView;
import cn.mibetia.lexin.R;

import com.jalrenex.dragment.ScaleLayoutAdapter;
import com.jalrenex.scaleLayout.ScaleLayout;

public class BookViewPagerAdapter extends ScaleLayoutAdapter {
	private Context context;
	// 当前书的guid
	private String guid;
	// 当前书的总页数
	private int totalPdfPage;
	// 横屏时每页的高度
	private int pageHeight;
	/**
	 * Holds the isPortrait value of the previous getView call, not whether the orientation
	 * changed.
	 */
	private boolean isOrientationChange;
	private ScaleLayout scaleLayout;

	public BookViewPagerAdapter(Context context, String guid,
			int totalPdfPage, int pageHeight, ScaleLayout scaleLayout) {
		this.context = context;
		this.guid = guid;
		this.totalPdfPage = totalPdfPage;
		this.pageHeight = pageHeight;
		this.scaleLayout = scaleLayout;
	}

	@Override
	public int getCount() {
		return totalPdfPage;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			boolean isPortrait, int widthSize, int heightSize) {
		ViewHolder holder = null;
		Logger.i(TAG, "position" + position);
		PageLayout view;
		if (convertView == null) {
			view = (PageLayout) View.inflate(context,
					R.layout.read_book_image, null);
			holder = new ViewHolder();
			holder.iv = (HImageView) view.findViewById(R.id.book_iv);
			holder.book_heightlight = (HightLightView) view
					.findViewById(R.id.book_heightlight);
			holder.book_sign = (SignView) view.findViewById(R.id.book_sign);
			holder.book_select = (SelectView) view
					.findViewById(R.id.book_select);
			holder.read_pb_center = (ProgressBar) view
					.findViewById(R.id.read_pb_center);
			holder.read_annotation_lv = (PostilListView) view
					.findViewById(R.id.read_annotation_lv);
			holder.drag_top = (DragButton) view
					.findViewById(R.id.drag_up);
			holder.drag_bottom = (DragButton) view
					.findViewById(R.id.drag_down);

			// The select overlay gets the ScaleLayout given to the constructor when the page is
			// first created.
			holder.book_select.setSclaeLayout(scaleLayout);
			view.setTag(holder);
			Logger.i(TAG, "new create view" + position);
		} else {
			view = (PageLayout) convertView;
			holder = (ViewHolder) view.getTag();
			// if the background will change, you should recycle the previous
			// bitmap.
			BitmapDrawable bd = (BitmapDrawable) holder.iv.getDrawable();
			holder.iv.recycleTemp();
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null) {
					// Same orientation as the last call (true and true) clears the image; a
					// changed orientation sets the previous bitmap back on it.
					if (isOrientationChange == isPortrait) {
						holder.iv.setImageBitmap(null);
					} else {
						holder.iv.setImageBitmap(bitmap);
					}
				}
			}
			// The progress bar is shown again because this view now waits for a new draw request.
			holder.read_pb_center.setVisibility(View.VISIBLE);
		}

		// 给scalLayout加上观察者
		ScaleLayout scaleLayout = (ScaleLayout) parent;
		scaleLayout.addObserver(holder.iv);
		view.setGuid(guid);
		view.setPageno(position + 1);
		holder.iv.initData();
		holder.book_heightlight.initData();
		holder.book_sign.initData();
		holder.book_select.initData();
		holder.read_annotation_lv.initData();
		// Portrait uses heightSize; landscape replaces it with pageHeight, so the request size
		// matches the layout set below.
		int width = widthSize;
		int height = heightSize;

		if (isPortrait) {
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			height = pageHeight;
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, pageHeight));
		}

		// The last argument joins the PageLayout class name, guid and page number, e.g. guid g at
		// position 4 ends in g5.
		Action action = DrawDataActionFactory.createGetPageAction(guid, width,
				height, position + 1, PageLayout.class.getName() + guid
						+ (position + 1));
		Logger.i(TAG, "WIDTH IS NULL" + width);
		RequestManager.execute(action);
		Logger.i(TAG, "book_read" + action.toString());
		Logger.i(TAG, "Send draw request " + (position + 1));

		// Recorded after the request so the next recycled view compares against this orientation.
		isOrientationChange = isPortrait;
		return view;
	}

	static class ViewHolder {
		HImageView iv;
		HightLightView book_heightlight;
		SignView book_sign;
		SelectView book_select;
		ProgressBar read_pb_center;
		PostilListView read_annotation_lv;
		DragButton drag_top;
		DragButton drag_bottom;
	}

	private static final String TAG = BookViewPagerAdapter.class.getName();
}
