/*
 * Paged grid of book covers for one category and sort order. startRequestBookData sends a request
 * through RequestManager for count books starting at begin, and blocks touches with the
 * transparent dialog meanwhile. Results come back from outside through setGuidList (row order) and
 * setNameMap (book data by guid). getView joins the two, so a row with no data yet shows blank.
 * Changing category or sort sets clear, which empties the old data when the next page arrives.
 * begin moves forward by count per page and moves back when a page comes back empty.
 */
package cn.mibetia.androidpad.view.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.TypeTreeActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.SortBook;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城适配类   BookStoreFreeAdapter
 */

public class BookStoreFreeAdapter extends BaseAdapter {
    static class ViewHolder {
        ImageView ivBookImg;
        TextView tvBookName;
        LinearLayout llBookShadow;
    }

    private Map<String, BookData> nameMap;//图书guid与图书数据的对应
    /**
     * Row order of the grid; each entry's guid is the key into nameMap.
     */
    private List<SortBook> guidList;
    private Activity context;
    private int typeid = 0;//书库分类
    /**
     * 1-based start offset for the next request; with count 35, pages start at 1, 36, 71 and so
     * on.
     */
    private int begin = 1;//进行查询的开始位置
    private int count = 35;//查询时单次获取图书的数量
    private int sort;//图书排序方式
    /**
     * Forces startRequestBookData to send a request even when typeid and sort are unchanged.
     */
    private boolean isRefesh;//是否需要重新请求
    /**
     * Set when category or sort changes; the next setGuidList empties both collections before
     * adding rows.
     */
    private boolean clear;//是否清除集合
    private static final String TAG = BookStoreFreeAdapter.class.getName();
    private Drawable deverBmp;


    public BookStoreFreeAdapter(Activity context) {
        this.context = context;
        guidList = new ArrayList<SortBook>();
        nameMap = new HashMap<String, BookData>();
        deverBmp = context.getResources().getDrawable(R.drawable.defaultcover);
    }


    @Override
    public int getCount() {
        return guidList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Resets a recycled cell to the default cover so the previous book's cover isn't shown
            // while the new one loads.
            holder.ivBookImg.setBackgroundDrawable(deverBmp);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bookstore_book_view, null);
            holder = new ViewHolder();
            holder.ivBookImg = (ImageView) convertView.findViewById(R.id.iv_book_img);
            holder.tvBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
            holder.llBookShadow = (LinearLayout) convertView.findViewById(R.id.ll_book_shadow);
            convertView.setTag(holder);
        }
        String guid = guidList.get(position).getGuid();
        BookData bd = nameMap.get(guid);
        if (bd != null) {
            getBitmap(bd, holder.ivBookImg, holder.tvBookName, convertView);
        } else {
            holder.tvBookName.setText("");
            holder.ivBookImg.setOnClickListener(null);
        }
        return convertView;
    }

    public List<SortBook> getGuidList() {
        return guidList;
    }

    /**
     * 书城免费切页请求
     */
    public void requestBookData(String TAG) {
        // Next page: begin 1 becomes 36 with the default count of 35.
        begin += count;//下滑，翻页
        isRefesh = true;
        startRequestBookData(typeid, sort, TAG);
    }

    /**
     * 按书名，名字排序
     * 开始初次加载和刷新时
     */
    public void requestBookData(int sort, String TAG) {
        // Keeps the current category; if sort is also unchanged and no refresh is pending, no
        // request is sent.
        startRequestBookData(typeid, sort, TAG);
    }

    //请求分类图书
    public void startRequestBookData(int typeid, int sort, String tag) {
        long time = System.currentTimeMillis();
        Logger.i(TAG, time + "");
        // New category or sort: restart from offset 1 and have the next result replace the old
        // list.
        if (this.typeid != typeid || this.sort != sort) {//切换分类
            clear = true;//首先清除
            begin = 1;//从头开始查询
        }
        if ((this.typeid != typeid || this.sort != sort || isRefesh)) {
            isRefesh = false;
            // Must be closed with PromptManager.closeTransParentDialog once the response is
            // handled; otherwise the screen stays blocked.
            PromptManager.showTransParentDialog(context);
            this.sort = sort;
            this.typeid = typeid;
            Action action = TypeTreeActionFactory.getTypeTreeBook(typeid, "", sort, begin, count, tag);
            RequestManager.execute(action);
        }
    }

    private void getBitmap(final BookData bd, final ImageView iv, TextView tv, View view) {
        BookCoverLoaderFactory.createLoader(bd.getGuid(), iv);
        iv.setOnClickListener(new OnClickListener() {
            // Kept per listener, so taps while this cell's detail fragment is visible don't open a
            // second one.
            private BookDetailMainFragment dialog;

            @Override
            public void onClick(View v) {
                if (dialog == null || !dialog.isVisible()) {
                    dialog = BookDetailMainFragment.create();
                    Bundle args = new Bundle();
                    args.putString("guid", bd.getGuid());
                    dialog.setArguments(args);
                    // context must be a FragmentActivity for this cast.
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), TAG);
                }
            }
        });
        BookData bookData = nameMap.get(bd.getGuid());
        if (bookData != null) {
            String name = bookData.getName();
            tv.setText(name);
        }
    }

    public void setGuidList(List<SortBook> guidList) {
        // Old rows are dropped only when the new page arrives, so the grid keeps its old content
        // until then.
        if (clear) {//切换分类
            nameMap.clear();
            this.guidList.clear();
            clear = false;//重置
        }
        // An empty page undoes the advance (for example, 36 back to 1) so the next scroll requests
        // the same offset again.
        if (guidList.size() == 0) {//恢复数值，让用户可以继续向上抓取
            begin -= count;
        } else {
            this.guidList.addAll(guidList);
        }
    }

    public Map<String, BookData> getNameMap() {
        return nameMap;
    }

    public void setNameMap(Map<String, BookData> nameMap) {
        // Merges into the existing map; an incoming guid replaces any entry with the same guid.
        this.nameMap.putAll(nameMap);
    }

    /**
     * 重置回页数
     */
    public void resetPosition() {
        // Undoes one page advance, the same rollback setGuidList applies to an empty page.
        begin -= count;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public void resetBegin() {
        // Forces the next startRequestBookData to request from offset 1 even for the same
        // category; clear is not set, so existing rows stay unless setClear(true) is also called.
        begin = 1;
        isRefesh = true;
    }
}
