/*
 * Shows a book's postil entries as a paged list of integer ids, fifteen per page, and opens a
 * reply detail screen when a row is tapped. onCreateView reads the book guid and optional classid,
 * wires up the list and sends the first request through the inner adapter. Results arrive in
 * onEventMainThread, which appends ids, marks the end of the data or rolls back the page start,
 * then clears the loading flag. Stopping a scroll on the last loaded row asks the adapter for the
 * next page.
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
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.fragment.read.menu.postil.PostilDynamic;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BookAlertPotstilFragment extends BaseFragment {
	
	
	/**
	 * Serves both as the request tag and as the filter in onEventMainThread, so only responses to
	 * this class's requests are handled.
	 */
	public static final String TAG = BookAlertPotstilFragment.class.getName();
	
	@ViewInject(R.id.read_menu_discuss_lv)
	private ListView read_menu_discuss_lv;
	

	private View view;
	private String guid;
	private int classid;
	private PostilOtherAdapter adapter;
	/**
	 * Holds the loaded ids in arrival order; the adapter reads it directly, so each row's position
	 * equals its index here.
	 */
	private List<Integer> itemIds;
	/**
	 * loading is true from sending a request until its response arrives; noMore becomes true after
	 * an empty or null page and stays so until reset.
	 */
	private boolean loading;
	private boolean noMore;

	public static BookAlertPotstilFragment newInstance() {
		return new BookAlertPotstilFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be set by the caller; classid stays 0 when the key is absent.
		guid = getArguments().getString("guid");
		if (getArguments().containsKey("classid")) {
			classid = getArguments().getInt("classid");
		}
		view = LayoutInflater.from(context).inflate(
				R.layout.book_alert_discuss_me, null);
		// Fills read_menu_discuss_lv from the inflated layout, so every use of the list below
		// depends on this running first.
		ViewUtils.inject(this, view);
		
		ViewStub mViewStub = (ViewStub) view
				.findViewById(R.id.read_menu_pos_empty);
		// The stub shows whenever the adapter reports zero rows, including before the first page
		// arrives.
		read_menu_discuss_lv.setEmptyView(mViewStub);
		read_menu_discuss_lv
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Each time scrolling stops with the last row on screen, begin
							// advances by one page. No page is requested while one is pending
							// or after an empty page was returned.
							if (!loading && !noMore && read_menu_discuss_lv.getLastVisiblePosition()+1 == itemIds.size()) {
								// For example, with 15 ids loaded and row 14 the last one visible,
								// 14 + 1 equals 15, so the page starting at 16 is requested.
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
				// The item is the boxed id itself, which is unboxed for the detail screen's "id"
				// extra.
				int id = (Integer) adapter.getItem(position);
				Intent intent=new Intent(context, MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
				
			}
		});
		
		adapter = new PostilOtherAdapter();
        // The listeners run only after this method returns, so they always see this list.
        itemIds = new ArrayList<Integer>();

        read_menu_discuss_lv.setAdapter(adapter);
        adapter.startRequestData();
        return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DynamicItemView.onDestory();
	}
	
	/**
     * 返回请求回来的数据
     *
     * @param event
     */
    @Override
    public void onEventMainThread(Action event) {
        if (TAG.equals(event.tag) && event.reqid == ReqID.GET_BOOK_DYNAMIC) {
        	// Cleared before the result is checked, so a failed page does not block later
        	// requests.
        	loading = false;
        	if (event.error != 0) {
        		// The page failed: step back so the next stop asks for it again.
        		adapter.begin -= adapter.count;
        	} else if (event.t == null || ((List<Integer>)event.t).isEmpty()) {
        		// A null result counts as empty, and the scroll listener stops requesting.
        		noMore = true;
        	} else {
        		itemIds.addAll((List<Integer>)event.t);
        	}
            // Runs in every case, so the list or its empty view reflects the new state.
            adapter.notifyDataSetChanged();
        }
    }
    
    
    class PostilOtherAdapter extends BaseAdapter {
        /**
         * begin is the start position sent with each request and count is the page size, so pages
         * start at 1, 16, 31 and so on.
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
        	// A new row view gets a PostilDynamic in its tag and has its book info hidden once; a
        	// recycled view reuses that holder and only receives new data.
        	if (convertView == null) {
        		PostilDynamic pvp = new PostilDynamic();
        		convertView = pvp.createView(context);
				pvp.hideBookInfo();
        		convertView.setTag(pvp);
        	}
        	PostilDynamic pvp = (PostilDynamic)convertView.getTag();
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
            // The start advances before sending, and onEventMainThread undoes this on failure: a
            // failed request for 31 sets begin back to 16, so the next stop asks for 31 again.
            begin += count;
            startRequestData();
        }

        public void startRequestData() {
            // Set before executing so the scroll listener cannot send a second request while this
            // one is pending.
            loading = true;
            Action getPostilAction = DynamicActionFactory.getBookDynamic(guid, 20, 0, begin, count, classid, TAG);
            RequestManager.execute(getPostilAction);
        }
    }

}
