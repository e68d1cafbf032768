/*
 * BaseAdapter base whose two getView overloads both return null until a subclass overrides them;
 * one overload also takes orientation, width and height.
 */
package com.jalrenex.dragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ScaleLayoutAdapter extends BaseAdapter {

	public View getView(int position, View convertView, ViewGroup parent, boolean isPortrait, int widthSize, int heightSize) {
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
