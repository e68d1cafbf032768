/*
 * Lists the books of one category, given by the "typeid" argument and titled with the "text"
 * argument, ordered by a sort code chosen through five tabs. The adapter's startRequestBookData
 * leads to a GET_TYPE_BOOK response; its SortBook list goes to the adapter and its guids feed a
 * GET_BOOK_DATA request, whose result becomes a guid-to-BookData map that redraws the grid.
 * Swipe-to-refresh marks the adapter to clear and starts over, tab clicks restyle the tabs and
 * restart the query, and scrolling to the last item asks for more. Back navigation returns to
 * BookSortFragment.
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
import cn.mibetia.androidpad.db.bean.SortBook;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.adapter.BookStoreFreeAdapter;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BookSortThemeFragment extends BaseFragment implements View.OnClickListener {
    
    private View view;
    private ImageView sort_book_back;
    private GridView gv_sort_book;
    private TextView tv_sort_text,tv_collect,tv_shuping,tv_pingfen,tv_redu,tv_new;
    private int typeID;
    /**
     * Starts at 6, the code the tv_redu tab sets, so the first load matches that tab.
     */
    private int sort =6;
    private BookStoreFreeAdapter freeAdapter;
    private SwipeRefreshLayout class_rl_layout;
    private String TAG = UUID.randomUUID().toString();
    private Drawable drawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.book_sort_theme_layout, null);
        initView();
        setListener();
        return view;
    }

    /**
     * Both the back image and the title put a new BookSortFragment into bs_vp.
     */
    private void setListener() {
        sort_book_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.bs_vp, new BookSortFragment());
            }
        });
        tv_sort_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.bs_vp, new BookSortFragment());
            }
        });
        class_rl_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setClear marks the next result as a fresh list, which makes onEventMainThread
                // scroll the grid to the top; resetBegin is called before the same type and sort
                // are requested again.
                freeAdapter.setClear(true);
                freeAdapter.resetBegin();
                freeAdapter.startRequestBookData(typeID,sort, TAG);
            }
        });
        gv_sort_book.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                    switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires when scrolling stops with the last row visible; for example 30
                        // books loaded and a last visible index of 29 gives 29 + 1 == 30. Only the
                        // tag is passed.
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
        tv_shuping.setOnClickListener(this);
        tv_redu.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_pingfen.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
    }
    
    private void initView(){
        context = getActivity();
        // Arguments must be present; a missing "typeid" reads as 0 and a missing "text" as null.
        Bundle bundle = getArguments();
        typeID = bundle.getInt("typeid");
        String text = bundle.getString("text");
        sort_book_back = (ImageView) view.findViewById(R.id.sort_book_back);
        tv_sort_text = (TextView) view.findViewById(R.id.tv_sort_text);
        tv_shuping = (TextView) view.findViewById(R.id.tv_shuping);
        tv_redu = (TextView) view.findViewById(R.id.tv_redu);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
        tv_pingfen = (TextView) view.findViewById(R.id.tv_pingfen);
        tv_collect = (TextView) view.findViewById(R.id.tv_collect);
        tv_sort_text.setText(text);
        class_rl_layout = (SwipeRefreshLayout) view.findViewById(R.id.class_rl_layout);
        gv_sort_book = (GridView) view.findViewById(R.id.gv_sort_book);
        freeAdapter = new BookStoreFreeAdapter(context);
        gv_sort_book.setAdapter(freeAdapter);
        // The first request goes out with the default sort before any tab is touched.
        freeAdapter.startRequestBookData(typeID,sort, TAG);
        // Kept for reuse as the underline of the selected tab.
        drawable = context.getResources().getDrawable(R.drawable.theme_select_banner);
    }
    
    @Override
        public void onEventMainThread(Action event) {
        // Only events tagged with this instance's random TAG are handled.
        if(event.tag.equals(TAG)) {
            switch (event.reqid) {
            case ReqID.GET_TYPE_BOOK:
                // 0 marks success; other errors show a toast, stop the spinner and close the
                // dialog.
                if (event.error == 0) {
                    PromptManager.closeTransParentDialog();
                    ArrayList<SortBook> guidList = (ArrayList<SortBook>) event.t;
                    // After a refresh, jump back to the first item before the new list is
                    // installed.
                    if(freeAdapter.isClear()) {
                        gv_sort_book.setSelection(0);
                    }
                    freeAdapter.setGuidList(guidList);
                    List<String> guids = new ArrayList<String>();
                    for (int i = 0; i < guidList.size(); i++) {
                        guids.add(guidList.get(i).getGuid());
                    }
                    gv_sort_book.setEmptyView(null);
                    // StringUtil.toDQMString builds the detail request from each SortBook's
                    // getGuid result.
                    Action action = BookDataActionFactory.createGetBookDataAction(StringUtil.toDQMString(guidList, "getGuid"), TAG);
                    RequestManager.execute(action);
                } else {
                    // 600404 has its own message; every other error code uses the generic one.
                    showToast(event.error == 600404 ? "网络连接中断！" : "加载失败！");
                    class_rl_layout.setRefreshing(false);
                    PromptManager.closeTransParentDialog();
                }
                break;
            case ReqID.GET_BOOK_DATA:
                if (event.error == 0) {
                    List<BookData> books = (List<BookData>) event.t;
                    // Keyed by guid for lookup from the adapter; a duplicate guid keeps the later
                    // entry.
                    Map<String, BookData> map = new HashMap<String, BookData>();
                    for (int i = 0; i < books.size(); i++) {
                        BookData bookData = books.get(i);
                        map.put(bookData.getGuid(), bookData);
                    }
                    freeAdapter.setNameMap(map);
                    freeAdapter.notifyDataSetChanged();
                    // The spinner stops only once the details arrive.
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
     * Maps each tab to its sort code: tv_redu 6, tv_new 1, tv_pingfen 4, tv_shuping 5, tv_collect
     * 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_redu:
            sort =6;
            changeSortType(tv_redu);
            break;
        case R.id.tv_new:
            sort = 1 ;
            changeSortType(tv_new);
            break;
        case R.id.tv_pingfen:
            sort = 4;
            changeSortType(tv_pingfen);
            break;
        case R.id.tv_shuping:
            sort = 5;
            changeSortType(tv_shuping);
            break;
        case R.id.tv_collect:
            sort = 3;
            changeSortType(tv_collect);
            break;
        default:
            break;
        }
        
    }

    /**
     * Resets all five tabs to the default colour and size 20, enlarges and colours the chosen one,
     * reloads with the new sort, then clears every underline and draws one under the chosen tab,
     * so only one tab looks selected.
     */
    private void changeSortType(TextView sort_tv) {
        tv_redu.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        tv_new.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        tv_pingfen.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        tv_shuping.setTextColor(context.getResources().getColor(R.color.tv_class_name));
        tv_collect.setTextColor(context.getResources().getColor(R.color.tv_class_name));
             
        tv_redu.setTextSize(20);
        tv_new.setTextSize(20);
        tv_pingfen.setTextSize(20);
        tv_shuping.setTextSize(20);
        tv_collect.setTextSize(20);
        sort_tv.setTextSize(22);
        sort_tv.setTextColor(context.getResources().getColor(R.color.dark_green));
        // The request uses the sort value that onClick set just before this call.
        freeAdapter.startRequestBookData(typeID,sort, TAG);
        
        tv_redu.setCompoundDrawables(null, null, null, null);
        tv_new.setCompoundDrawables(null, null, null, null);
        tv_pingfen.setCompoundDrawables(null, null, null, null);
        tv_shuping.setCompoundDrawables(null, null, null, null);
        tv_collect.setCompoundDrawables(null, null, null, null);
        
        // Bounds must be set before setCompoundDrawables; the underline spans the tab's width,
        // e.g. (0, 0, 150, minimum height) for a 150 px tab.
        drawable.setBounds(0, 0, sort_tv.getWidth(), drawable.getMinimumHeight());
        sort_tv.setCompoundDrawables(null, null, null, drawable);
        
    }
}
