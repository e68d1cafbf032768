/*
 * Pages through everyone's annotations on a book as a list of ids fetched with a book-dynamic
 * request. onCreateView wires the scroll and click listeners, creates the adapter and an empty id
 * list, and requests the first page. Each GET_BOOK_DYNAMIC reply tagged with TAG is appended to
 * postilIds, and the adapter is notified. When scrolling stops with the last row visible, the
 * adapter moves begin forward by count and requests the next page. Rows are DynamicItemView items
 * bound by id, and a tap opens the detail screen for that id.
 */
package cn.mibetia.androidpad.fragment.read.menu.postil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取批注
 * @ClassName: PotstilOtherFragment
 */
public class PotstilOtherFragment extends BaseFragment {

	public static final String TAG = PotstilOtherFragment.class.getName();

	/**记录本书批注数*/
	private @ViewInject(R.id.read_menu_discuss_tv_count)
	TextView read_menu_discuss_tv_count;
	/**加载列表*/
	private @ViewInject(R.id.read_menu_discuss_lv)
	ListView read_menu_discuss_lv;
	private PostilOtherAdapter adapter;
	/**
	 * Grows across pages; only reset() clears it.
	 */
	private List<Integer> postilIds;
	private String guid;
	private View view;

	/**
	 * 
	 * @return 返回该实例对象
	 */
	public static PotstilOtherFragment newInstance() {
		return new PotstilOtherFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the instance, including begin and the collected ids, across configuration changes
		// while the views are rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		guid = getArguments().getString("guid");
		view = LayoutInflater.from(context).inflate(
				R.layout.read_menu_discuss_me, null);
		ViewUtils.inject(this, view);
		ViewStub mViewStub = (ViewStub) view
				.findViewById(R.id.read_menu_pos_empty);
		read_menu_discuss_lv.setEmptyView(mViewStub);
		read_menu_discuss_lv
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView listView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

					@Override
					public void onScrollStateChanged(AbsListView listView,
							int scrollState) {
						switch (scrollState) {
						// Loads more when the scroll settles with the last row visible: 15 ids
						// with the last visible index 14 gives 14 + 1 == 15. It fires on every
						// settle at the bottom, even if the last page added nothing; an empty list
						// gives -1 + 1 == 0 and fires too.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 滚动到最后一条时加载下一页
							if (read_menu_discuss_lv.getLastVisiblePosition() + 1 == postilIds
									.size()) {
								adapter.requestBookData();
							}
							break;

						default:
							break;
						}
					}
				});
		read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// getItem yields the boxed id, which is passed as the "id" extra to the detail
				// activity.
				int id=(Integer)adapter.getItem(position);
				Intent intent=new Intent(context,MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		// The adapter and postilIds exist before setAdapter and the first request, so getCount and
		// the listeners never run against an unset list.
		adapter = new PostilOtherAdapter();
		postilIds = new ArrayList<Integer>();
		read_menu_discuss_lv.setAdapter(adapter);
		adapter.startRequestData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls the static DynamicItemView.onDestory when this fragment is destroyed, which acts
		// on the class rather than on one row.
		DynamicItemView.onDestory();
	}

	@Override
	public void onEventMainThread(Action event) {
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_BOOK_DYNAMIC:
				// The header shows the "count" value from the reply's params, not
				// postilIds.size(), so it can differ from the number of rows loaded so far.
				String count = event.params.get("count");
				// Each page is appended to the ids already loaded; the cast is unchecked.
				postilIds.addAll((List<Integer>) event.t);
				Spanned string = StringUtil.getString("本书共添加了", "条批注",
						count, context, Color.RED);
				read_menu_discuss_tv_count.setText(string);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	class PostilOtherAdapter extends BaseAdapter {

		/**
		 * begin is a 1-based start offset and count is the page size, so successive requests start
		 * at 1, 16, 31 and so on.
		 */
		protected int begin = 1;
		protected int count = 15;

		public PostilOtherAdapter() {

		}

		@Override
		public Object getItem(int position) {
			return postilIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Unlike the "me" adapter, this one returns the annotation id as the row id.
			return postilIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				DynamicItemView pvp = new DynamicItemView();
				convertView = pvp.createView(context);
				pvp.hideBookInfo();
				convertView.setTag(pvp);
			}
			DynamicItemView pvp = (DynamicItemView) convertView.getTag();
			pvp.setData(postilIds.get(position));
			Logger.i(TAG, "PostilAllViewProxy"+position);
			return convertView;
		}

		/**
		 * Clears the ids and moves begin back to 1, so the next startRequestData asks for the
		 * first page again.
		 */
		public void reset() {
			postilIds.clear();
			begin = 1;
		}

		/**
		 * Moves begin forward before requesting: with begin at 1 and count at 15, the next request
		 * starts at 16.
		 */
		public void requestBookData() {
			begin += count;
			startRequestData();
		}

		@Override
		public int getCount() {
			// Returns 0 while postilIds is still null.
			return postilIds != null ? postilIds.size() : 0;
		}

		/**
		 * begin and count supply the paging, and TAG routes the reply back to this fragment's
		 * onEventMainThread.
		 */
		public void startRequestData() {
			Action getPostilAction = DynamicActionFactory.getBookDynamic(guid,
					20, 0, begin, count, 0, TAG);
			RequestManager.execute(getPostilAction);
		}
	}
}
