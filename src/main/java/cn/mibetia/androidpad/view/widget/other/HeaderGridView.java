package cn.mibetia.androidpad.view.widget.other;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with a header view above the items, spanning the whole first row. addHeaderView must
 * come before setAdapter: the adapter is wrapped so that the first row holds the header in column
 * 0 and invisible placeholders of the header's height in the other columns.
 */
public class HeaderGridView extends GridView {

	private FrameLayout header;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		header = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 头部占满整行
				int w = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				if (w > 0) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		header.addView(v);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(header == null || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return columns() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < columns() ? null : adapter.getItem(position - columns());
		}

		@Override
		public long getItemId(int position) {
			return position < columns() ? -1 : adapter.getItemId(position - columns());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= columns() && adapter.isEnabled(position - columns());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
			// The placeholders take the one type after the wrapped adapter's own types.
			return position < columns() ? adapter.getViewTypeCount() : adapter
					.getItemViewType(position - columns());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return header;
			}
			if (position < columns()) {
				if (convertView == null) {
					// GridView takes a row's height from its last view, so it gets the header's.
					convertView = new View(getContext()) {
						@Override
						protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
							setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
									header.getMeasuredHeight());
						}
					};
					convertView.setVisibility(INVISIBLE);
				}
				return convertView;
			}
			return adapter.getView(position - columns(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
