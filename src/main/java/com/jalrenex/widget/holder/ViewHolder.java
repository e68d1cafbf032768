/*
 * Caches each child found by id in a SparseArray kept as convertView's tag. convertView must carry
 * no other tag, or the cast throws ClassCastException. A child that was not found is looked up
 * again on each call.
 */
package com.jalrenex.widget.holder;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子 View 缓存：找到的子 View 存在 convertView 的 tag(SparseArray)里，复用时不再 findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
