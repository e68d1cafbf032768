/*
 * Pull-to-refresh wrapper around a GridView built from the same AttributeSet. Its edge checks let
 * a pull start only when the grid is scrolled fully to its first or last item, or has no child
 * views. setAdapter and setOnItemClickListener forward to the inner grid.
 */
package com.dravavex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh GridView: the grid is built from the same XML attributes (numColumns, spacing...).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		View first = mRefreshableView.getChildAt(0);
		// A grid with no child views counts as being at its start. Otherwise, position 0 must be
		// visible with its top not above the top padding.
		return first == null || mRefreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = mRefreshableView.getChildCount();
		View last = mRefreshableView.getChildAt(count - 1);
		// With no children, getChildAt(-1) returns null and the grid counts as being at its end.
		// Otherwise, the last adapter item must be visible with its bottom inside the padded area;
		// for example, with a height of 600 and bottom padding of 10, a bottom at 590 is ready and
		// one at 595 is not.
		return last == null || mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
