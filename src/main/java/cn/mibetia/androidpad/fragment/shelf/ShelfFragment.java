/*
 * Shelf screen that shows the current tag's books in a draggable grid and keeps them fresh through
 * the event bus. send issues three local requests, for tags, for the books of currentTag and for
 * downloads. Their replies, tagged with TAG, replace the matching data and re-set the adapter.
 * Successful sync, collect and delete replies, and tag-change UI events, call send again. Dragging
 * a book reorders books and reports the full order of local ids, and tapping a book opens its
 * detail dialog.
 */
package cn.mibetia.androidpad.fragment.shelf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.ShelfTagManagerPopupWindow;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalrenex.drag.DragableGridView2;
import com.jalrenex.drag.OnRearrangeListener;
import com.jalrenex.phone.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架：按分类显示本地书架里的书
 */
public class ShelfFragment extends BaseFragment {
	/**
	 * This class name is used as the request tag, so only replies to this fragment's own requests
	 * get past the tag filter into the switch in onEventMainThread.
	 */
	public static final String TAG = ShelfFragment.class.getName();

	@ViewInject(R.id.shelf_tv_tag)
	private TextView shelf_tv_tag;
	@ViewInject(R.id.shelf_btn_recommend)
	private Button shelf_btn_recommend;
	@ViewInject(R.id.shelf_gv)
	private DragableGridView2 shelf_gv;

	private View view;
	private List<UserTag> tags = new ArrayList<UserTag>();
	private List<UserBook> books = new ArrayList<UserBook>();
	/**
	 * Downloads are keyed by guid, so each cell can find its own book's download entry.
	 */
	private Map<String, DownLoadInfo> downloadMap = new HashMap<String, DownLoadInfo>();
	// 当前显示的分类，0为未分类
	private UserTag currentTag = new UserTag(0, "未分类");
	private ShelfAdapter adapter;
	/**
	 * Cell height in pixels: 180dp converted for the screen density in initData.
	 */
	private int rowHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.shelf_fragment, container, false);
			ViewUtils.inject(this, view);
			initData();
		}
		// This runs on every view creation, including when the cached view is reused, so the shelf
		// reloads each time it is shown.
		send();
		return view;
	}

	private void initData() {
		// 老师可以把分类里的书推荐给班级
		if (GloableParams.userRole != GloableParams.UserRole.TEACHER
				&& GloableParams.userRole != GloableParams.UserRole.TEACHERFAMILY) {
			shelf_btn_recommend.setVisibility(View.GONE);
		}
		rowHeight = DensityUtil.dip2px(context, 180);
		shelf_gv.setDefaultHeight(rowHeight);
		adapter = new ShelfAdapter();
		shelf_gv.setAdapter(adapter);
		shelf_gv.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public boolean onRearrange(int from, int to) {
				// The dragged book is moved in the list first, so the ids below follow the new
				// order; for example, A, B, C dragged from 0 to 2 becomes B, C, A.
				books.add(to, books.remove(from));
				int[] ids = new int[books.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = books.get(i).getLocalid();
				}
				// Sends the local id of every book in the new order, not only the moved one.
				RequestManager.execute(ShelfActionFactory.modifyBookOrder(
						StringUtil.toStringByInt(ids), TAG));
				return true;
			}
		});
		shelf_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BookDetailMainFragment dialog = BookDetailMainFragment.create();
				Bundle args = new Bundle();
				// The position maps straight into books, because the adapter reads from the same
				// list.
				args.putString("guid", books.get(position).getGuid());
				dialog.setArguments(args);
				dialog.show(getFragmentManager(), TAG);
			}
		});
	}

	/**
	 * 读本地的分类、当前分类的书和下载列表
	 */
	private void send() {
		RequestManager.execute(ShelfActionFactory.getLocalTag(TAG));
		// This uses currentTag's local id, so a tag change must update currentTag before send is
		// called.
		RequestManager.execute(ShelfActionFactory.getUserBookByTag(currentTag.getLocalid(), TAG));
		RequestManager.execute(DownActionFactory.getDownloadList(TAG));
	}

	@OnClick(R.id.shelf_tv_tag)
	public void showTagManager(View v) {
		ShelfTagManagerPopupWindow.create(context, tags).showAsDropDown(v);
	}

	@OnClick(R.id.shelf_btn_download)
	public void showDownload(View v) {
		new DownloadPopwindow().getInstance(context).showAsDropDown(v);
	}

	@OnClick(R.id.shelf_btn_recommend)
	public void recommend(View v) {
		BookRecommendFragment fragment = BookRecommendFragment.create();
		Bundle args = new Bundle();
		args.putInt("userTagId", currentTag.getLocalid());
		fragment.setArguments(args);
		fragment.show(getFragmentManager(), TAG);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		// 登录后的书架同步、收藏和删除书之后刷新
		if ((event.reqid == ReqID.GET_TAG || event.reqid == ReqID.GET_USER_BOOK || event.reqid == ReqID.COLLECT_BOOK || event.reqid == ReqID.DEL_BOOK)
				&& event.error == 0) {
			// These replies belong to other requests and lack this fragment's tag, so they are
			// checked before the tag filter, and only successful ones (error 0) trigger a reload.
			send();
			return;
		}
		if (!TAG.equals(event.tag)) {
			return;
		}
		switch (event.reqid) {
		case EngineID.GET_LOCAL_TAG:
			tags = (List<UserTag>) event.t;
			// currentTag is swapped for the fresh object with the same local id so its name is up
			// to date; if none matches, the old object and name stay.
			for (UserTag ut : tags) {
				if (ut.getLocalid() == currentTag.getLocalid()) {
					currentTag = ut;
				}
			}
			shelf_tv_tag.setText(currentTag.getName());
			break;
		case EngineID.GET_USER_BOOL_BY_TAG:
			books = (List<UserBook>) event.t;
			// The same adapter is set again to refresh the grid after books has been replaced.
			shelf_gv.setAdapter(adapter);
			break;
		case EngineID.GET_DOWNLOADS:
			downloadMap.clear();
			// A later entry with the same guid overwrites an earlier one.
			for (DownLoadInfo info : (List<DownLoadInfo>) event.t) {
				downloadMap.put(info.guid, info);
			}
			shelf_gv.setAdapter(adapter);
			break;
		case UIReqID.UI_SHELF_TAG_CHANGE:
			// 选择了分类，或分类里的书有变化
			if (event.t != null) {
				// A null payload keeps the current tag and only reloads.
				currentTag = (UserTag) event.t;
			}
			send();
			break;
		case UIReqID.UI_SHELF_TAG_CHANGE_DEL:
			// 删除的是当前分类时回到未分类
			if (event.t != null && ((UserTag) event.t).getLocalid() == currentTag.getLocalid()) {
				// Deleting some other tag keeps the current one; the shelf reloads in both cases.
				currentTag = new UserTag(0, "未分类");
			}
			send();
			break;
		default:
			break;
		}
	}

	class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.shelf_book_item, null);
				// DragableGridView2 places its cells by FrameLayout margins of one row height
				convertView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, rowHeight));
				// Each new cell gets a BookView that serves both as its view holder in the tag and
				// as an attach-state listener on the cell.
				BookView bookView = new BookView();
				convertView.addOnAttachStateChangeListener(bookView);
				convertView.setTag(bookView);
			}
			UserBook userBook = books.get(position);
			((TextView) convertView.findViewById(R.id.shelf_book_name)).setText(userBook.getName());
			// BookView fills in the rest of the cell from the book and the shared download map.
			return ((BookView) convertView.getTag()).getView(convertView, userBook, downloadMap);
		}
	}
}
