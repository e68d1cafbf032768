// Stand-in for the pull-to-refresh container RefreshableView: a vertical LinearLayout with a header above its content;
// pulling the content down from its top grows the header, and a release past the threshold calls the RefreshListener.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RefreshableView extends LinearLayout {
	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private final TextView header;
	private final int threshold, slop;
	private RefreshListener listener;
	private boolean refreshing;
	private float downY;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	/** Ends the refresh the listener was called for: the header closes. */
	public void finishRefresh() {
		refreshing = false;
		setHeader(0);
	}

	private void setHeader(int height) {
		header.getLayoutParams().height = height;
		header.setText(refreshing ? "正在刷新..." : height >= threshold ? "松开刷新" : "下拉刷新");
		header.requestLayout();
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		return !refreshing && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > slop && contentAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		int pulled = Math.max(0, (int) (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			setHeader(pulled);
			break;
		case MotionEvent.ACTION_UP:
			refreshing = pulled >= threshold && listener != null;
			setHeader(refreshing ? threshold : 0);
			if (refreshing)
				listener.onRefresh(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			setHeader(0);
			break;
		}
		return true;
	}
}
