/*
 * Lists a book's comment entries as integer ids loaded fifteen at a time, and opens a reply detail
 * screen for a tapped row. onCreateView reads the guid and optional classid, attaches scroll and
 * click listeners and sends the first request from the inner adapter. Responses tagged with this
 * class reach onEventMainThread, which extends the list, records that no data remains, or steps
 * the page start back. A scroll that comes to rest on the last loaded row triggers the next page.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.read.menu.discuss.CommentDynamic;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BookAlsertCommentFragment extends BaseFragment {
	
	
	/**
	 * Sent with every request and compared in onEventMainThread, so responses meant for other
	 * requesters are ignored.
	 */
	public static final String TAG = BookAlsertCommentFragment.class.getName();
	
	@ViewInject(R.id.read_menu_discuss_lv)
	private ListView read_menu_discuss_lv;
	

	private View view;
	private String guid;
	private int classid;
	private PostilOtherAdapter adapter;
	/**
	 * Rows come straight from this list, so a row position is an index into it.
	 */
	private List<Integer> itemIds;
	/**
	 * loading covers the time between a request and its response; noMore stays true after an empty
	 * page until reset clears it.
	 */
	private boolean loading;
	private boolean noMore;

	public static BookAlsertCommentFragment newInstance() {
		return new BookAlsertCommentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are required here; without a "classid" key the field keeps its default 0.
		guid = getArguments().getString("guid");
		if (getArguments().containsKey("classid")) {
			classid = getArguments().getInt("classid");
		}
		view = LayoutInflater.from(context).inflate(
				R.layout.book_alert_discuss_me, null);
		// Binds the annotated list field to the inflated view; the calls below would fail without
		// it.
		ViewUtils.inject(this, view);
		
		ViewStub mViewStub = (ViewStub) view
				.findViewById(R.id.read_menu_dis_empty);
		// This stub appears while no ids are loaded, which is also the case before the first
		// response.
		read_menu_discuss_lv.setEmptyView(mViewStub);
		read_menu_discuss_lv
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// When scrolling stops with the last loaded row visible, the next page
							// is requested, unless one is pending or an empty page was returned.
							if (!loading && !noMore && read_menu_discuss_lv.getLastVisiblePosition()+1 == itemIds.size()) {
								// For example, after two pages (30 ids), a stop with row 29 last
								// visible gives 29 + 1 == 30 and requests the page from 31.
								adapter.requestBookData();
							}
							break;

						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
		
		
		read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// getItem returns the Integer id, which is unboxed and passed on as the "id"
				// extra.
				int id = (Integer) adapter.getItem(position);
				Intent intent=new Intent(context, MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
				
			}
		});
		
		adapter = new PostilOtherAdapter();
        // The list is assigned before the adapter is attached and the first request is sent, and
        // the listeners fire only later.
        itemIds = new ArrayList<Integer>();

        read_menu_discuss_lv.setAdapter(adapter);
        adapter.startRequestData();
        return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
     * 返回请求回来的数据
     *
     * @param event
     */
    @Override
    public void onEventMainThread(Action event) {
        if (TAG.equals(event.tag) && event.reqid == ReqID.GET_BOOK_DYNAMIC) {
        	// Cleared first, so even after a failure the next scroll stop may request again.
        	loading = false;
        	if (event.error != 0) {
        		// The page failed: step back so the next stop asks for it again.
        		adapter.begin -= adapter.count;
        	} else if (event.t == null || ((List<Integer>)event.t).isEmpty()) {
        		// A null payload is handled the same as an empty one and ends further paging.
        		noMore = true;
        	} else {
        		itemIds.addAll((List<Integer>)event.t);
        	}
            // Always called, so new rows or the empty view appear after every response.
            adapter.notifyDataSetChanged();
        }
    }
    
    
    class PostilOtherAdapter extends BaseAdapter {
        /**
         * Requests start at 1 and move forward by count, which gives pages at 1, 16, 31 and so on.
         */
        protected int begin = 1;
        protected int count = 15;

        public PostilOtherAdapter() {

        }

        @Override
        public int getCount() {
            return itemIds == null ? 0 : itemIds.size();
        }

        @Override
        public Object getItem(int position) {
            return itemIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return itemIds.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Only freshly created rows build a CommentDynamic and hide its book info; recycled
        	// rows keep that holder from their tag and just get the new id.
        	if (convertView == null) {
        		CommentDynamic pvp = new CommentDynamic();
        		convertView = pvp.createView(context);
				pvp.hideBookInfo();
        		convertView.setTag(pvp);
        	}
        	CommentDynamic pvp = (CommentDynamic)convertView.getTag();
        	pvp.setData(itemIds.get(position));
            Logger.i(TAG, "PostilAllViewProxy" + position);
            return convertView;
        }

        public void reset(){
            itemIds.clear();
            begin = 1;
            noMore = false;
        }

        public void requestBookData() {
            // begin moves forward before the request is built, and a failed response moves it back
            // by the same count.
            begin += count;
            startRequestData();
        }

        public void startRequestData() {
            // The flag is raised before sending to block duplicate page requests, and the TAG
            // argument routes the reply to onEventMainThread.
            loading = true;
            Action getCommentAction = DynamicActionFactory.getBookDynamic(guid, 21, 0, begin, count, classid, TAG);
            RequestManager.execute(getCommentAction);
        }
    }

}
