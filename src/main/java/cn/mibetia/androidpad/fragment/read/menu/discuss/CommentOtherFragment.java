/*
 * Shows the book's reviews as a list of dynamic ids loaded a page at a time. onCreateView wires
 * the listeners, creates the adapter and an empty id list, and requests the first page. Each
 * GET_BOOK_DYNAMIC result tagged with TAG is appended to dynamicIds and refreshes the list. When
 * scrolling stops with the last row in view, the adapter advances its offset and asks for the next
 * page. Each row is drawn by DynamicItemView from its id alone.
 */
package cn.mibetia.androidpad.fragment.read.menu.discuss;

import android.content.Intent;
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
 * 班批注
 *
 */
public class CommentOtherFragment extends BaseFragment{
	public static final String TAG = CommentOtherFragment.class.getName();
	@ViewInject(R.id.read_menu_discuss_lv)
	private ListView read_menu_discuss_lv;
	@ViewInject(R.id.read_menu_discuss_tv_count)
	private TextView read_menu_discuss_tv_count;
	/** 批注最新列表 */
	private PostilOtherAdapter adapter;
	private String guid;
	private View view;
	/**
	 * Ids loaded so far, in arrival order; shared by the adapter, the scroll listener and the
	 * event handler.
	 */
	private List<Integer> dynamicIds;

	public static CommentOtherFragment newInstance() {
		return new CommentOtherFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry "guid".
		guid = getArguments().getString("guid");
		view = LayoutInflater.from(context).inflate(R.layout.read_menu_discuss_me, null);
		ViewUtils.inject(this, view);
		ViewStub mViewStub = (ViewStub) view.findViewById(R.id.read_menu_dis_empty);
		read_menu_discuss_lv.setEmptyView(mViewStub);
		read_menu_discuss_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The last row is in view when the last visible position plus one equals the
					// loaded count, for example position 14 with 15 ids. Each such idle stop asks
					// for another page.
					if (read_menu_discuss_lv.getLastVisiblePosition() + 1 == dynamicIds
							.size()) {
						adapter.requestBookData();
						

					}
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// The item is the dynamic id, which goes to the detail activity as the extra "id".
				int id=(Integer)adapter.getItem(position);
				Intent intent=new Intent(context,MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		// The adapter and dynamicIds are both created before the first request, so the result has
		// a list to append to. Re-creating the view starts again from the first page.
		adapter = new PostilOtherAdapter();
		dynamicIds = new ArrayList<Integer>();
		read_menu_discuss_lv.setAdapter(adapter);
		adapter.startRequestData();
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(Action event) {
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_BOOK_DYNAMIC:// 请求圈子书评
				// Pages accumulate here, and the count text reports how many ids are loaded so
				// far, not a total.
				dynamicIds.addAll((List<Integer>) event.t);
				Spanned string = StringUtil.getString("本书共添加了", "条书评",
						(dynamicIds.size()), context, 0xFFFF0000);
				read_menu_discuss_tv_count.setText(string);
				adapter.notifyDataSetChanged();
				break;
			default:
			}
			
		}
	
	}


	class PostilOtherAdapter extends BaseAdapter {
		/**
		 * begin is the 1-based start position and count is the page size, so pages start at 1, 16,
		 * 31 and so on.
		 */
		protected int begin = 1;
		protected int count = 15;

		@Override
		public int getCount() {
			// The null guard covers calls made before dynamicIds is assigned.
			return dynamicIds != null ? dynamicIds.size() : 0;
		}

		public PostilOtherAdapter() {
		}

		@Override
		public Object getItem(int position) {
			return dynamicIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the dynamic id itself, widened to long.
			return dynamicIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				DynamicItemView iviewProxy = new DynamicItemView();
				convertView = iviewProxy.createView(context);
				iviewProxy.hideBookInfo();
				convertView.setTag(iviewProxy);
			}

			// Row views are recycled; the DynamicItemView proxy stored as the tag is rebound to
			// the id at this position.
			DynamicItemView pvp = (DynamicItemView) convertView.getTag();
			pvp.setData(dynamicIds.get(position));
			Logger.i(TAG, "PostilAllViewProxy" + position);
			return convertView;
		}

		public void reset() {
			dynamicIds.clear();
			begin = 1;
		}

		public void requestBookData() {
			// begin advances before the request, so the first call here asks for position 16.
			begin += count;
			startRequestData();
		}

		public void startRequestData() {
			// Sends guid with the current begin and count; the remaining arguments are fixed.
			Action getPostilAction = DynamicActionFactory.getBookDynamic(guid,
					21, 0, begin, count, 0, TAG);
			RequestManager.execute(getPostilAction);
		}
	}
	
}
