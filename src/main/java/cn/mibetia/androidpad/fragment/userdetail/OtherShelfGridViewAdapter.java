/*
 * Fills a grid with one cell per UserBook in the supplied list, showing the book's cover and name.
 * Each cover is loaded by the book's guid. Tapping a cover opens BookDetailMainFragment as a
 * dialog through the supplied FragmentManager, passing that guid under the "guid" argument. The
 * list is held as given, so the count follows whatever it holds when the grid asks.
 */
package cn.mibetia.androidpad.fragment.userdetail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.lexin.R;

import com.jalrenex.widget.holder.ViewHolder;

import java.util.List;

public class OtherShelfGridViewAdapter extends BaseAdapter {

    private List<UserBook> list;

    /**
     * Used as the fragment tag when the detail dialog is shown.
     */
    private String TAG = OtherShelfGridViewAdapter.class.getName();

    private FragmentManager fragmentManager;

    public OtherShelfGridViewAdapter(List<UserBook> list, FragmentManager fragmentManager) {
        super();
        this.list = list;
        this.fragmentManager = fragmentManager;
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
        // Only a null convertView inflates a new layout. A recycled cell keeps its layout, and the
        // image, name and click listener below are set again on every bind, so data from an
        // earlier position is replaced.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.other_shelf_book_view, null);
        }
        final UserBook userBook = list.get(position);
        ImageView iv_book_img = ViewHolder.get(convertView, R.id.iv_book_img);
        TextView tv_book_name = ViewHolder.get(convertView, R.id.tv_book_name);
        BookCoverLoaderFactory.createLoader(userBook.getGuid(), iv_book_img);
        tv_book_name.setText(userBook.getName());
        iv_book_img.setOnClickListener(new View.OnClickListener() {
            // Held by this listener only. Each bind installs a fresh listener, so the guard below
            // covers only taps made since this cell was last bound.
            BookDetailMainFragment dialog;

            @Override
            public void onClick(View v) {
                // A new dialog opens only if this listener has not shown one yet or the last one
                // is no longer visible, so repeated taps do not stack dialogs.
                if (dialog == null || !dialog.isVisible()) {
                    dialog = BookDetailMainFragment.create();
                    Bundle args = new Bundle();
                    args.putString("guid", userBook.getGuid());
                    dialog.setArguments(args);
                    dialog.show(fragmentManager, TAG);
                }
            }
        });
        return convertView;
    }
}
