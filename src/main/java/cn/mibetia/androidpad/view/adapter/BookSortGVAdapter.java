/*
 * Grid adapter for the child categories of one parent category: each cell shows the child's name
 * and book count, plus an image fetched per category id through the shared image loader. Tapping
 * the image replaces the contents of the bs_vp container with a BookSortThemeFragment. That
 * fragment gets the child's id and a "parent:child" label. Rows come from the parent's list, and a
 * null list shows an empty grid.
 */
package cn.mibetia.androidpad.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.Type;
import cn.mibetia.androidpad.fragment.bookstore.BookSortThemeFragment;
import cn.mibetia.androidpad.util.AnimateFirstDisplayListener;
import cn.mibetia.lexin.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalrenex.FragmentUtils;

import java.util.List;

/****************************************************************
 * title:  首页书库分类的适配器，显示分类书名，图片
 *****************************************************************/
public class BookSortGVAdapter extends BaseAdapter {
    private List<Type> types;//图书分类的集合
    private Context context;
    /**
     * Shared by all instances: nothing while loading, a default drawable for an empty URL or a
     * failed load, memory and disk caching, and corners rounded with radius 20 px.
     */
    private static DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageOnLoading(null)
            .showImageForEmptyUri(R.drawable.sort_image_default)
            .showImageOnFail(R.drawable.sort_image_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20))
            .build();

    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private FragmentManager fragmentManager;

    public class ViewHolder {
        public ImageView iv_book_iamge;
        public TextView tv_sort_child;
    }

    /**
     * Parent category; only its name is used, as the prefix of the label passed to the theme
     * fragment.
     */
    private Type type;


    public BookSortGVAdapter(Context context, Type type, FragmentManager fragmentManager) {
        this.context = context;
        // May be null; getCount then returns 0 so getItem and getView are never asked for a row.
        types = type.getList();
        this.type = type;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already carries its ViewHolder as its tag, which avoids repeated
        // findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.book_sort_gv_item, null);
            holder.iv_book_iamge = (ImageView) convertView.findViewById(R.id.iv_book_iamge);
            holder.tv_sort_child = (TextView) convertView.findViewById(R.id.tv_sort_child);
            convertView.setTag(holder);
        }
        Type type = types.get(position);
        final int id = type.getId();
        final Type typesort = type;
        // Example: a child named "A" with a count of 12 is shown as "A(12本)".
        holder.tv_sort_child.setText(type.getName() + "(" + type.getCount() + "本)");
        getImage(id, holder.iv_book_iamge, typesort);
        return convertView;
    }

    /**
     * 获取图片
     *
     * @param id，分类id
     * @param imageView，图书对应imageview
     * @param typesort，图书id，name，数量
     */
    private void getImage(final int id, ImageView imageView, final Type typesort) {
        final String picUrl = "http://img.bookstore.example/i.ashx?reqid=2904"
                + "&typeid=" + id;
        GloableParams.imageloader.displayImage(picUrl, imageView, option,
                animateFirstListener);
        // The listener is set again on every bind, so a recycled cell opens the category it now
        // shows.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BookSortThemeFragment fragSort = new BookSortThemeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("typeid", id);
                // type here is the adapter's parent field, not getView's local; parent "X" and
                // child "Y" give "X:Y".
                bundle.putString("text", type.getName() + ":"
                        + typesort.getName());
                fragSort.setArguments(bundle);
                // context must be a FragmentActivity, or this cast throws ClassCastException.
                FragmentUtils fm = new FragmentUtils((FragmentActivity) context);
                fm.replaceFragment(R.id.bs_vp, fragSort);
            }
        });
    }

    protected void replaceFragment(int container, Fragment fragment) {
        // Skips the transaction when the fragment is already visible; commit() is applied
        // asynchronously.
        if (!fragment.isVisible()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(container, fragment).commit();
        }
    }
}
