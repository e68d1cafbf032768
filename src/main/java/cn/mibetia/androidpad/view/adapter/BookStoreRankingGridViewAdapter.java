/*
 * Shows a book ranking as a grid, paging through it in steps of 36 from a 1-based start index.
 * requestBookData sends a rank request through RequestManager for the current type, time range and
 * start. setBrList appends a returned page to brList, and setNameMap merges guid-to-book entries.
 * getView binds each cell's cover, name and top-three badge from these two collections, and a tap
 * on the cover opens a detail dialog for that guid. Changing type or time range, calling
 * resetBegin, or receiving an empty page moves the start index and decides what the next request
 * fetches.
 */
package cn.mibetia.androidpad.view.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.engine.bean.BookRank;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreRankingGridViewAdapter extends BaseAdapter {
	/**
	 * When set, the next getView calls notifyDataSetChanged once and clears it.
	 */
	private boolean flag = false;
	/**
	 * 1-based start of the page to request, advanced and rolled back by count, e.g. 1, 37, 73.
	 */
	private int begin = 1;

	private int count = 36;
	/**
	 * type and soar hold the last requested rank kind and day range; a call with different values
	 * starts a fresh list.
	 */
	private int type = READ_COLLECT;
	private int soar = TIME_ALL;
	public static final int READ_COLLECT = 1;
	public static final int READ_POSTIL = 2;
	public static final int READ_COMMENT = 3;
	public static final int TIME_ALL = 0;
	public static final int TIME_WEEK = 7;
	public static final int TIME_MONTH = 30;
	public static final int TIME_SEASON = 90;
	public static final int READ_HOT = 11;
	public static final int READ_RECOMMEND = 10;
	public static final int READ_GRADE = 12;
	private List<BookRank> brList;
	private Activity context;
	/**
	 * guid to BookData for names; setNameMap merges into it and never replaces it.
	 */
	private Map<String, BookData> nameMap;
	private Drawable deverBmp;

	public BookStoreRankingGridViewAdapter(Activity context) {
		this.context = context;
		this.brList = new ArrayList<BookRank>();
		this.nameMap = new HashMap<String, BookData>();
		deverBmp = context.getResources().getDrawable(
				R.drawable.defaultcover);
	}

	@Override
	public int getCount() {
		// Only the count is real here; getItem returns null and getItemId 0, so callers read rows
		// through getGuidList or getBrList.
		return this.brList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderC holder;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolderC) convertView.getTag();
			// A recycled cell gets the default cover first so the previous book's cover is not
			// left showing while the new one loads.
			holder.ivBookImg.setBackgroundDrawable(deverBmp);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.bookstore_rank_item_book_layout, null);
			holder = new ViewHolderC();
			holder.ivBookImg = (ImageView) view.findViewById(R.id.iv_book_img);
			holder.tvBookName = (TextView) view.findViewById(R.id.tv_book_name);
			holder.rank_decor = (ImageView) view.findViewById(R.id.rank_decor);
			view.setTag(holder);
		}

		if (flag) {
			notifyDataSetChanged();
			flag = false;
		}

		BookRank brData = brList.get(position);
		String guid = brData.getGuid();
		if (guid != null) {
			getBitmap(guid, holder.ivBookImg, holder.tvBookName);
		}
		if (position == 0) {
			if (parent.getChildCount() == position) {
				if (guid != null) {
					getBitmap(guid, holder.ivBookImg, holder.tvBookName);
				}
			}
		}

		// Positions 0, 1 and 2 get the first, second and third badges; all others hide it, which
		// recycled cells need.
		if (position == 0) {
			holder.rank_decor.setVisibility(View.VISIBLE);
			holder.rank_decor.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.rank_first));
		} else if (position == 1) {
			holder.rank_decor.setVisibility(View.VISIBLE);
			holder.rank_decor.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.rank_second));
		} else if (position == 2) {
			holder.rank_decor.setVisibility(View.VISIBLE);
			holder.rank_decor.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.rank_third));
		} else {
			holder.rank_decor.setVisibility(View.INVISIBLE);
		}

		holder.ivBookImg.setTag(guid);
		getBitmap(guid, holder.ivBookImg, holder.tvBookName);

		return view;
	}

	/**
	 * Starts the cover load, binds a click that opens the detail view for this guid, and sets the
	 * name if nameMap has it. If not, the text view is cleared.
	 */
	private void getBitmap(final String guid, final ImageView iv,
			final TextView tv) {
		// Starts the cover load into iv for this guid.
		BookCoverLoaderFactory.createLoader(guid, iv);
		iv.setOnClickListener(new View.OnClickListener() {
			// Kept per listener so repeated taps while the dialog is visible do not open a second
			// one.
			BookDetailMainFragment dialog;

			@Override
			public void onClick(View v) {
				if (dialog == null || !dialog.isVisible()) {
					dialog = BookDetailMainFragment.create();
					Bundle b = new Bundle();
					b.putString("guid", guid);
					dialog.setArguments(b);
					// Needs context to be a FragmentActivity, or the cast throws
					// ClassCastException.
					dialog.show(
							((FragmentActivity) context)
									.getSupportFragmentManager(), TAG);
				}
			}
		});
		BookData bookData = this.nameMap.get(guid);
		if (bookData != null) {
			String name = bookData.getName();
			tv.setText(name);
		} else {
			// Cleared because a recycled cell would otherwise keep the earlier book's name.
			tv.setText("");
		}
	}

	static class ViewHolderC {
		ImageView ivBookImg;
		ImageView rank_decor;
		TextView tvBookName;
	}

	/**
	 * Returns the live list; requestBookData replaces brList when type or range changes, so a
	 * reference held from before goes stale.
	 */
	public List<BookRank> getGuidList() {
		return this.brList;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Next page: begin moves up by count (1 to 37), and isRefesh forces the request with the
	 * current type and range.
	 */
	public void requestBookData(String source) {
		begin += count;
		isRefesh = true;
		this.requestBookData(type, soar, source);
	}

	/**
	 * Set to true first so the very first request is sent even with unchanged type and range.
	 */
	private boolean isRefesh = true;

	/**
	 * A request is sent on the first call, when the type or time range changes, or when a refresh
	 * is pending.
	 * Otherwise this call does nothing.
	 */
	public void requestBookData(int type, int soar, String source) {
		// A new type or range drops the loaded rows and restarts at 1.
		if (this.soar != soar || this.type != type) {
			this.brList = new ArrayList<BookRank>();
			begin = 1;
		}
		if (this.type != type || this.soar != soar || isRefesh) {
			isRefesh = false;
			PromptManager.showTransParentDialog(context);
			this.soar = soar;
			this.type = type;
			Action action = CommunityActionFactory.getBookRank(begin, count,
					type, soar, source);
			RequestManager.execute(action);
		}
	}

	public List<BookRank> getBrList() {
		return brList;
	}

	public void setBrList(List<BookRank> brList) {
		// An empty page means the end was reached; begin is rolled back by count (37 to 1) so the
		// next call asks for the same start again.
		if (brList.size() == 0) {// 加到最后了
			begin -= count;
		} else {
			this.brList.addAll(brList);
		}
	}

	/**
	 * Undoes one advance of begin by count.
	 */
	public void resetPosition() {
		this.begin -= count;
	}

	public Map<String, BookData> getNameMap() {
		return nameMap;
	}

	public void setNameMap(Map<String, BookData> nameMap) {
		this.nameMap.putAll(nameMap);
	}

	/**
	 * Clears the list in place, so held references stay valid, and forces the next request to
	 * fetch from 1.
	 */
	public void resetBegin() {
		begin = 1;
		brList.clear();
		isRefesh = true;
	}

	private static final String TAG = BookStoreRankingGridViewAdapter.class
			.getName();
}
