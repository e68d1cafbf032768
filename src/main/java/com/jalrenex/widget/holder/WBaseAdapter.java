/*
 * Splits getView so getChildView runs only when no recycled row is passed in, and setChildData
 * runs for every row, new or reused. getItem returns null and ids equal positions; subclasses
 * still supply getCount.
 */
package com.jalrenex.widget.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * getView 分两步：没有可复用的 View 时由 getChildView 创建，再由 setChildData 填数据
 */
public abstract class WBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getChildView(position, convertView, parent);
		}
		setChildData(position, convertView, parent);
		return convertView;
	}

	public abstract View getChildView(int position, View convertView, ViewGroup parent);

	public abstract void setChildData(int position, View convertView, ViewGroup parent);
}
