/*
 * Keeps the paged results of one search query and draws each result row. requestBookData(ss, tag)
 * starts a new query only when the text has changed: it empties the list, sets begin to 1 and
 * count to 20, and sends the request. requestBookData(tag) moves begin forward one page and asks
 * for more. The search fragment passes replies in through isQuery and setList, and calls
 * resetPosition after a network failure. Each row shows the title with the query words
 * highlighted, the authors joined together, a summary and a cover. The button and the cover each
 * open a detail dialog.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.SeachActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.engine.bean.SeachBook;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.jalrenex.widget.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookStoreSeachAdapter extends BaseAdapter {
    private static final String TAG = BookStoreSeachAdapter.class.getName();
    private List<SeachBook> list;
    /**
     * begin is the start offset of the last page requested, and it starts at 1. count is the page
     * size: 50 at construction, but set to 20 by every new query.
     */
    private int begin = 1, count = 50;
    /**
     * An empty string means no query yet, and requestBookData(tag) sends nothing while it stays
     * empty.
     */
    private String ss = "";
    private FragmentManager fragmentManager;

    public BookStoreSeachAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        list = new ArrayList<SeachBook>();
    }

    @Override
    public int getCount() {
        return list.size();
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

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bookstore_seach_result_item, null);
        }
        // 书的封面
        ImageView ivBookImg = ViewHolder.get(convertView, R.id.iv_book_img);
        // 书名
        TextView seachTvBookname = ViewHolder.get(convertView, R.id.seach_tv_bookname);
        // 作者
        TextView seachTvAuthors = ViewHolder.get(convertView, R.id.seach_tv_authors);
        // 简介
        TextView seachTvSummary = ViewHolder.get(convertView, R.id.seach_tv_summary);
        // 阅读
        Button seach_btnRead = ViewHolder.get(convertView, R.id.seach_btn_read);

        final SeachBook sb = list.get(position);


        // The query is split on single spaces and each word becomes a highlight term, so "ab cd"
        // gives ["ab", "cd"]. Two spaces in a row give an empty term.
        String[] split = ss.trim().split(" ");

        Spanned changeColor = StringUtil.changeColor(sb.name, split, parent.getContext()
                .getResources().getColor(R.color.red3));

        seachTvBookname.setText(changeColor);

        String[] authors = sb.authors;
        StringBuilder s = new StringBuilder();

        // Authors are joined with no separator, so {"A", "B"} shows as "AB".
        for (int i = 0; i < authors.length; i++) {
            s.append(authors[i]);
        }

        seachTvAuthors.setText(s.toString());

        // The summary is not set here; the guid and the summary view go to a new BookSourceLoader
        // for each row that is bound.
        BookSourceLoader loader = new BookSourceLoader();

        loader.setParams(sb.guid, seachTvSummary);

        seach_btnRead.setOnClickListener(new View.OnClickListener() {

            // Each listener keeps its own dialog reference. A click opens a new detail dialog only
            // when that reference is null or not visible, so repeated taps while it is shown open
            // no second copy.
            BookDetailMainFragment dialog;

            @Override
            public void onClick(View v) {
                if (dialog == null || !dialog.isVisible()) {
                    dialog = BookDetailMainFragment.create();
                    Bundle args = new Bundle();
                    args.putString("guid", sb.guid);
                    dialog.setArguments(args);
                    dialog.show(fragmentManager, TAG);
                }
            }
        });
        // The cover gets a separate listener with its own dialog field, so the cover guard and the
        // button guard are independent of each other.
        ivBookImg.setOnClickListener(new View.OnClickListener() {
            BookDetailMainFragment dialog;

            @Override
            public void onClick(View v) {
                if (dialog == null || !dialog.isVisible()) {
                    dialog = BookDetailMainFragment.create();
                    Bundle args = new Bundle();
                    args.putString("guid", sb.guid);
                    dialog.setArguments(args);
                    dialog.show(fragmentManager, TAG);
                }
            }
        });
        // The cover is handed to the loader factory with the book's guid and this row's ImageView.
        BookCoverLoaderFactory.createLoader(sb.guid, ivBookImg);
        return convertView;

    }

    /**
     * Requests the next page of results for the current search string.
     */
    public void requestBookData(String tag) {
        // The offset moves forward one page before the request. With begin 1 and count 20, the
        // next page starts at 21.
        begin = begin + count;
        if (!TextUtils.isEmpty(ss)) {
            Action action = SeachActionFactory.createGetBookSeachAction(ss, begin, count, tag);
            RequestManager.execute(action);
        }
    }

    /**
     * Starts a new search when the search string has changed.
     */
    public void requestBookData(String ss, String tag) {
        // Sending the same text again does nothing, so pressing Enter twice does not reset the
        // list or the offset.
        if (!this.ss.equals(ss)) {
            // 清空list集合
            list = null;
            // A new empty list, together with notifyDataSetChanged, clears the rows on screen
            // before the first reply comes in.
            list = new ArrayList<SeachBook>();
            notifyDataSetChanged();
            begin = 1;
            count = 20;
            this.ss = ss;
            if (!TextUtils.isEmpty(ss)) {
                Action action = SeachActionFactory.createGetBookSeachAction(ss, begin, count,
                        tag);
                RequestManager.execute(action);
            }
        }
    }

    /**
     * Whether a reply's search string is the current query, so that a page of an earlier query is
     * not taken into this one's list and offset.
     */
    public boolean isQuery(String ss) {
        // A reply for an earlier query fails this check, so its page does not land in the current
        // list or change the offset.
        return this.ss.equals(ss);
    }

    /**
     * @return the list
     */
    public List<SeachBook> getList() {
        return list;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<SeachBook> list) {
        // An empty page moves begin back one page, so the next scroll asks for the same offset
        // again. For example, with begin 41 and count 20 it goes back to 21, and the next scroll
        // asks for 41 again. Non-empty pages are appended, and the caller is expected to call
        // notifyDataSetChanged.
        if (list.size() == 0) {
            begin = begin - count;
        } else {
            this.list.addAll(list);
        }
    }

    public void resetPosition() {
        // Undoes the step made by requestBookData(tag), so the page that failed is requested again
        // on the next scroll.
        begin = begin - count;
    }

}
