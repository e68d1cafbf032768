/*
 * Draws a fixed strip of 20 equal zones beside the reading page, each zone pbHeight/20 high.
 * annotationCounts maps 1-based zone numbers to a pair of own and others' annotation counts. Each
 * zone button shows the total, is colored by whose annotations it holds, and on tap posts
 * SHOW_ANNOTATION_BY_ZONE to the event bus for BookFragment with the zone number and own count.
 */
package cn.mibetia.androidpad.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.lexin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责阅读界面注释条的实现
 */
public class ReadBookAnnotationZoneAdapter extends BaseAdapter {

	private int pbHeight;
	/**
	 * Keys are zone numbers 1 to 20; values hold [0] own count and [1] others' count.
	 */
	private SparseArray<int[]> annotationCounts;
	private Context context;

	public ReadBookAnnotationZoneAdapter(int pbHeight,
			SparseArray<int[]> annotationCounts, Context context) {
		this.pbHeight = pbHeight;
		this.annotationCounts = annotationCounts;
		this.context = context;
	}

	/**
	 * Replaces the map by reference; nothing here refreshes the list.
	 */
	public void setBookDynamic(SparseArray<int[]> bookDynamic) {
		this.annotationCounts = bookDynamic;
	}

	@Override
	public int getCount() {
		if (annotationCounts != null) {
			if (annotationCounts.size() > 0) {
				// Always 20 rows once any zone has data, and none for a null or empty map.
				return 20;
			}
		}
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated every call; convertView is not reused.
		LinearLayout view = (LinearLayout) View.inflate(context,
				R.layout.read_annotation_list_item, null);
		Button book_activity_annotation = (Button) view
				.findViewById(R.id.book_activity_annotation);
		// 设置view的高度为pb高度/20
		int itemHeight = pbHeight / 20;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, itemHeight);
		view.setLayoutParams(params);
		// 该区的注释数量：[0] 自己的，[1] 他人的
		int[] counts = annotationCounts.get(position + 1);
		if (counts != null) {
			final int myId = counts[0];
			int otherId = counts[1];
			// A zone with both counts zero still gets text and a listener but stays invisible.
			if (myId == 0 && otherId == 0) {
				book_activity_annotation.setVisibility(View.INVISIBLE);
			}
			if (otherId != 0) {
				book_activity_annotation
						.setBackgroundResource(R.drawable.btn_blue_corner);
			}
			// Checked after the others' count so yellow wins when both are nonzero.
			if (myId != 0) {
				book_activity_annotation
						.setBackgroundResource(R.drawable.btn_yellow_corner);
			}

			int count = myId + otherId;
			String countText = String.valueOf(count);
			book_activity_annotation.setText(new StringBuilder(countText)
					.toString());
			book_activity_annotation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Integer> map = new HashMap<String, Integer>();
					// Zone is sent 1-based, matching the map keys.
					map.put("zone", position + 1);
					map.put("mycount", myId);
					Action event = ResponseFactory.create(UIReqID.SHOW_ANNOTATION_BY_ZONE,
							map, BookFragment.class.getName());
					Controller.eventBus.post(event);
				}
			});
		} else {
			book_activity_annotation.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
