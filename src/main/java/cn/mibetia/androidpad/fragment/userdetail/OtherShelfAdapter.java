/*
 * Shows another user's shelf as an expandable list in which each tag is a group and the books for
 * that tag come from the SparseArray, keyed by the tag's id. getChild ignores childPosition and
 * returns the whole book list, so one child view holds a grid adapter over all of that tag's
 * books. The group label pairs the tag name with that list's size. The FragmentManager is only
 * passed on to each grid adapter built in getChildView. BookGridView is measured with an AT_MOST
 * height so that it takes its full content height inside the scrolling list.
 */
package cn.mibetia.androidpad.fragment.userdetail;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人书架：每个标签是一组，组内的书以一个网格(OtherShelfGridViewAdapter)显示。
 * A group has one child, the grid, or none when the tag holds no book.
 */
public class OtherShelfAdapter extends BaseExpandableListAdapter {

	/**
	 * The order of this list defines the group positions.
	 */
	private List<UserTag> tags;
	/**
	 * Keyed by UserTag.getId(); a tag with no entry gets null here, and every method treats that
	 * as a tag with zero books.
	 */
	private SparseArray<ArrayList<UserBook>> books;
	private FragmentManager fragmentManager;

	public OtherShelfAdapter(List<UserTag> tags, SparseArray<ArrayList<UserBook>> books,
			FragmentManager fragmentManager) {
		this.tags = tags;
		this.books = books;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getGroupCount() {
		return tags.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any child index gives the same lookup, because getChild looks up by group only.
		List<UserBook> list = getChild(groupPosition, 0);
		// A tag with no entry or an empty list has 0 children, so expanding it shows nothing; any
		// other tag has exactly 1 child, the grid.
		return list == null || list.isEmpty() ? 0 : 1;
	}

	@Override
	public UserTag getGroup(int groupPosition) {
		return tags.get(groupPosition);
	}

	@Override
	public ArrayList<UserBook> getChild(int groupPosition, int childPosition) {
		// Returns the same list for every childPosition; it may be null when the tag's id has no
		// entry.
		return books.get(tags.get(groupPosition).getId());
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions are used as ids, and hasStableIds is false, so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// This framework layout's root is a single TextView, which makes the cast below hold.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		UserTag tag = getGroup(groupPosition);
		// A null list counts as 0 books, so a tag named Novels with three books shows Novels（3）.
		List<UserBook> list = getChild(groupPosition, 0);
		// 标签名（书数）
		((TextView) convertView).setText(tag.getName() + "（" + (list == null ? 0 : list.size()) + "）");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of other_shelf_child_item is cast to GridView below, so it must be a
			// GridView or a subclass such as BookGridView. A new grid adapter is set on every
			// bind, including recycled views, so the grid always shows the current group's books.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.other_shelf_child_item, parent, false);
		}
		((GridView) convertView).setAdapter(new OtherShelfGridViewAdapter(getChild(groupPosition,
				childPosition), fragmentManager));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The grid row itself can never be selected as an expandable-list child.
		return false;
	}

	/**
	 * Grid that is as tall as all its rows, since the list around it does the scrolling.
	 */
	public static class BookGridView extends GridView {

		public BookGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
			// largest size it can carry. With AT_MOST, the grid measures the height of every row
			// instead of a single row.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST));
		}
	}
}
