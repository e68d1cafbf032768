/*
 * Lists the ids of all postils at one reading location, identified by guid, pageno and zone from
 * the arguments. Each row is drawn by a DynamicItemView bound by id. onCreateView sets up the list
 * and asks the adapter to start the request. The TAG-filtered response in onEventMainThread
 * rebuilds postilIds from entries 0 and 1 of a SparseArray, writes the count line and refreshes
 * the adapter. When scrolling stops on the last row, the adapter sends the same request again.
 */
package cn.mibetia.androidpad.fragment.read.menu.zone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseArray;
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

public class PotstilZoneOtherFragment extends BaseFragment {

    public static final String TAG = PotstilZoneOtherFragment.class.getName();

    class PostilOtherAdapter extends BaseAdapter {

        /**
         * Paging cursor that starts at 1 and advances by count on each load-more: 1, then 16, then
         * 31. Neither begin nor count is passed to getBookZonePostilList.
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
            // Unlike the "me" list, the row id here is the postil id itself, widened to long.
            return postilIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row builds a DynamicItemView, hides its book info and keeps the proxy in the
            // tag. A recycled row only rebinds the id.
            if (convertView == null) {
                DynamicItemView pvp = new DynamicItemView();
                convertView = pvp.createView(context);
                pvp.hideBookInfo();
                convertView.setTag(pvp);
            }
            DynamicItemView pvp = (DynamicItemView) convertView.getTag();
            pvp.setData(postilIds.get(position));
            Logger.i(TAG, "PostilAllViewProxy" + position);
            return convertView;
        }

        /**
         * Clears the ids and rewinds begin to 1. It does not notify the list, so callers must call
         * notifyDataSetChanged themselves.
         */
        public void reset() {
            postilIds.clear();
            begin = 1;
        }

        /**
         * Moves begin forward, then sends the same location request again. The response replaces
         * postilIds instead of appending to it.
         */
        public void requestBookData() {
            begin += count;
            startRequestData();
        }

        @Override
        public int getCount() {
            // Reports zero rows while postilIds is still null.
            return postilIds != null ? postilIds.size() : 0;
        }

        public void startRequestData() {
            Action getPostilAction = DynamicActionFactory.getBookZonePostilList(guid, pageno, zone, TAG);
            RequestManager.execute(getPostilAction);
        }
    }

    private View view;
    private String guid;
    private int zone;
    private int pageno;
    @ViewInject(R.id.read_menu_discuss_lv)
    private ListView read_menu_discuss_lv;
    @ViewInject(R.id.read_menu_discuss_tv_count)
    private TextView read_menu_discuss_tv_count;
    private PostilOtherAdapter adapter;
    private List<Integer> postilIds;

    public static PotstilZoneOtherFragment newInstance() {
        return new PotstilZoneOtherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guid = getArguments().getString("guid");
        pageno = getArguments().getInt("pageno");
        zone = getArguments().getInt("zone");
        view = LayoutInflater.from(context).inflate(R.layout.read_menu_discuss_me, null);
        ViewUtils.inject(this, view);
        ViewStub mViewStub = (ViewStub) view.findViewById(R.id.read_menu_pos_empty);
        read_menu_discuss_lv.setEmptyView(mViewStub);

        read_menu_discuss_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 滚动到最后一项时加载更多
                    if (read_menu_discuss_lv.getLastVisiblePosition() + 1 == postilIds.size()) {
                        adapter.requestBookData();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
                int id = (Integer) adapter.getItem(position);
                Intent intent = new Intent(context, MycenterReplyDetailSource.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        // The adapter reads postilIds only when it is called, so creating it before the list
        // exists is harmless. Both must exist before the request below returns.
        adapter = new PostilOtherAdapter();
        postilIds = new ArrayList<Integer>();
        read_menu_discuss_lv.setAdapter(adapter);
        adapter.startRequestData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls DynamicItemView's static onDestory after the fragment's own destruction.
        DynamicItemView.onDestory();
    }

    /**
     * Handles only GET_POSTAIL_POSITION_LIST events carrying this class's tag. event.t must be a
     * SparseArray of id lists.
     */
    @Override
    public void onEventMainThread(Action event) {
        // 此处通过TAG进行区分
        if (TAG.equals(event.tag)) {
            switch (event.reqid) {
            case ReqID.GET_POSTAIL_POSITION_LIST:
                SparseArray<List<Integer>> posList = (SparseArray<List<Integer>>) event.t;
                // Clearing first makes each response replace the list. The entries under key 0
                // come before those under key 1, and both keys must be present, or addAll receives
                // null and throws.
                postilIds.clear();
                postilIds.addAll(posList.get(0));
                postilIds.addAll(posList.get(1));
                // 显示批注数目
                Spanned string = StringUtil.getString("此处共添加了", "条批注", postilIds.size(), context, Color.RED);
                read_menu_discuss_tv_count.setText(string);
                // Tells the ListView to redraw from the refilled postilIds; the adapter itself
                // stays the same object.
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

}
