/*
 * Shows a book ranking chosen by the "type" argument, narrowed by a time window held in soar (0,
 * 7, 30 or 90, set by four tabs). Loading takes two requests: the adapter's requestBookData leads
 * to a BOOK_RANK response whose BookRank list is handed to the adapter and whose guids feed a
 * GET_BOOK_DATA request. That second response becomes a guid-to-BookData map that redraws the
 * grid. Swipe-to-refresh and tab clicks restart the query, while reaching the last item when
 * scrolling stops asks the adapter for more, and every result path stops the refresh spinner.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.engine.bean.BookRank;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.adapter.BookStoreRankingGridViewAdapter;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BookSortRankItemFragment extends BaseFragment implements View.OnClickListener {
    
    private View view;
    private ImageView sort_book_back;
    private GridView gv_sort_book;
    private TextView tv_sort_text,time_all,time_season,time_month,time_week;
    private BookStoreRankingGridViewAdapter freeAdapter;
    private SwipeRefreshLayout class_rl_layout;
    /**
     * type comes from the arguments; soar starts at 0, the value the all-time tab sets.
     */
    private int type,soar;
    private String TAG = UUID.randomUUID().toString();
    private Drawable drawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bookstore_rank_item, null);
        initView();
        setListener();
        return view;
    }

    private void setListener() {
        sort_book_back.setOnClickListener(new BackOnClickListener());
        tv_sort_text.setOnClickListener(new BackOnClickListener());
        class_rl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // resetBegin is called on the adapter before the request is repeated with the
                // current type and window.
                freeAdapter.resetBegin();
                freeAdapter.requestBookData(type,soar, TAG);
            }
        });
        gv_sort_book.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                    switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only once scrolling settles with the last row in view: with 20
                        // ranks loaded, a last visible index of 19 gives 19 + 1 == 20. The
                        // one-argument overload passes only the tag.
                        if(gv_sort_book.getLastVisiblePosition() + 1 == freeAdapter.getGuidList().size()) {
                            freeAdapter.requestBookData(TAG);
                        }
                        break;
                    }
                }
                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2,
                            int arg3) {
                }
            });
        time_all.setOnClickListener(this);
        time_week.setOnClickListener(this);
        time_month.setOnClickListener(this);
        time_season.setOnClickListener(this);
    }
    
    private void initView(){
        context = getActivity();
        // Requires arguments to be set; a missing "type" key reads as 0, which no title case
        // matches, so the title stays empty.
        type = getArguments().getInt("type");
        sort_book_back = (ImageView) view.findViewById(R.id.sort_book_back);
        time_season = (TextView) view.findViewById(R.id.time_season);
        time_month = (TextView) view.findViewById(R.id.time_month);
        time_week = (TextView) view.findViewById(R.id.time_week);
        time_all = (TextView) view.findViewById(R.id.time_all);
        tv_sort_text = (TextView) view.findViewById(R.id.tv_sort_text);
        class_rl_layout = (SwipeRefreshLayout) view.findViewById(R.id.class_rl_layout);
        gv_sort_book = (GridView) view.findViewById(R.id.gv_sort_book);
        freeAdapter = new BookStoreRankingGridViewAdapter(context);
        gv_sort_book.setAdapter(freeAdapter);
        freeAdapter.requestBookData(type,soar, TAG);
        setTitleText(type);
        // Loaded once and reused as the underline of whichever tab is selected.
        drawable = context.getResources().getDrawable(R.drawable.theme_select_banner);
    }
    
    /**
     * Maps the six known type codes to a title string; any other code leaves the title blank.
     */
    private void setTitleText(int type){
        String text = "";
        switch (type) {
        case 1:
            text = "收藏排行";
            break;
        case 2:
            text = "批注排行";
            break;
        case 3:
            text = "书评排行";
            break;
        case 10:
            text = "老师推荐排行";
            break;
        case 11:
            text = "热读排行";
            break;
        case 12:
            text = "评分排行";
            break;
        default:
            break;
        }
        tv_sort_text.setText(text);
    }
    
    @Override
    public void onEventMainThread(Action event) {
        // Only events tagged with this instance's random TAG are handled.
        if(event.tag.equals(TAG)) {
            switch (event.reqid) {
            case ReqID.BOOK_RANK:
                // An error of 0 means success; anything else ends loading with a toast.
                if (event.error == 0) {
                    PromptManager.closeTransParentDialog();
                    // The adapter receives the ranks before their book details exist; the detail
                    // request is keyed by their guids.
                    ArrayList<BookRank> guidList = (ArrayList<BookRank>) event.t;
                    freeAdapter.setBrList(guidList);
                    List<String> guids = new ArrayList<String>();
                    for (int i = 0; i < guidList.size(); i++) {
                        guids.add(guidList.get(i).getGuid());
                    }
                    gv_sort_book.setEmptyView(null);
                    // StringUtil.toDQMString builds the request string from each rank's getGuid
                    // result.
                    Action action = BookDataActionFactory.createGetBookDataAction(StringUtil.toDQMString(guidList, "getGuid"), TAG);
                    RequestManager.execute(action);
                } else {
                    // Error 600404 picks its own message; all other failures share the generic
                    // one.
                    showToast(event.error == 600404 ? "网络连接中断！" : "加载失败！");
                    class_rl_layout.setRefreshing(false);
                    PromptManager.closeTransParentDialog();
                }
                break;
            case ReqID.GET_BOOK_DATA:
                if (event.error == 0) {
                    List<BookData> books = (List<BookData>) event.t;
                    // Keyed by guid so the adapter can find each rank's details; a repeated guid
                    // keeps the later BookData.
                    Map<String, BookData> map = new HashMap<String, BookData>();
                    for (int i = 0; i < books.size(); i++) {
                        BookData bookData = books.get(i);
                        map.put(bookData.getGuid(), bookData);
                    }
                    freeAdapter.setNameMap(map);
                    freeAdapter.notifyDataSetChanged();
                    // The spinner stops only after the details arrive, not after the rank list.
                    class_rl_layout.setRefreshing(false);
                } else {
                    showToast("加载失败！");
                    class_rl_layout.setRefreshing(false);
                    PromptManager.closeTransParentDialog();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Used by both the back image and the title; replaces the content of bs_vp with the ranking
     * overview.
     */
    private class BackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            replaceFragment(R.id.bs_vp, new BookStoreRankingFragment());
        }
    }

    /**
     * Each tab sets soar to a day count, for example the week tab sets 7, then restyles the tabs
     * and reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.time_all:
            soar = 0;
            changeSortType(time_all);
            break;
        case R.id.time_week:
            soar = 7;
            changeSortType(time_week);
            break;
        case R.id.time_month:
            soar = 30;
            changeSortType(time_month);
            break;
        case R.id.time_season:
            soar = 90;
            changeSortType(time_season);
            break;
        default:
            break;
        }
        
    }

    /**
     * All four tabs are reset to the default colour, size 20 and no drawable before the chosen one
     * gets size 22, dark green and the underline, so exactly one tab is highlighted.
     */
    private void changeSortType(TextView sort_tv) {
        time_all.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        time_week.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        time_month.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        time_season.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        
        time_season.setTextSize(20);
        time_month.setTextSize(20);
        time_week.setTextSize(20);
        time_all.setTextSize(20);
        sort_tv.setTextSize(22);
        
        time_all.setCompoundDrawables(null, null, null, null);
        time_week.setCompoundDrawables(null, null, null, null);
        time_season.setCompoundDrawables(null, null, null, null);
        time_month.setCompoundDrawables(null, null, null, null);
        
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // first; a 120 px wide tab gets bounds (0, 0, 120, minimum height).
        drawable.setBounds(0, 0, sort_tv.getWidth(), drawable.getMinimumHeight());
        sort_tv.setCompoundDrawables(null, null, null, drawable);
        sort_tv.setTextColor(context.getResources().getColor(R.color.dark_green));
        // The reload uses the soar value that onClick has just set.
        freeAdapter.requestBookData(type,soar, TAG);
        
    }
}
