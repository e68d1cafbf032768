/*
 * A ranking page with six text options, each of which shows one shared BookSortRankItemFragment in
 * bs_vp. Every click puts a different integer under "type" in the arguments. Views are injected
 * and listeners attached in onCreateView, which inflates a new view every time it runs. Because of
 * that, the item fragment is also recreated with each new view.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BookStoreRankingFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = BookStoreRankingFragment.class.getName();
    @ViewInject(R.id.recommend_read)
    private TextView recommend_read;
    @ViewInject(R.id.hot_read)
    private TextView hot_read;
    @ViewInject(R.id.postil_read)
    private TextView postil_read;
    @ViewInject(R.id.collect_read)
    private TextView collect_read;
    @ViewInject(R.id.grade_read)
    private TextView grade_read;
    @ViewInject(R.id.comment_read)
    private TextView comment_read;
    private View view;
    private BookSortRankItemFragment itemFragment;

    public static BookStoreRankingFragment newInstance() {
        return new BookStoreRankingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.bookstore_ranking_layout, container, false);
        ViewUtils.inject(this, view);
        // One item fragment serves all six options. It is replaced only when this fragment's view
        // is created again.
        itemFragment = new BookSortRankItemFragment();
        // Listeners are set after ViewUtils.inject has filled the fields; setting them earlier
        // would dereference null views.
        hot_read.setOnClickListener(this);
        comment_read.setOnClickListener(this);
        postil_read.setOnClickListener(this);
        grade_read.setOnClickListener(this);
        collect_read.setOnClickListener(this);
        recommend_read.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A fresh Bundle is built on each click, so a type code from an earlier click never
        // survives. Option to code: collect 1, postil 2, comment 3, recommend 10, hot 11, grade
        // 12.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.hot_read:
                bundle.putInt("type", 11);
                break;
            case R.id.comment_read:
                bundle.putInt("type", 3);
                break;
            case R.id.postil_read:
                bundle.putInt("type", 2);
                break;
            case R.id.collect_read:
                bundle.putInt("type", 1);
                break;
            case R.id.grade_read:
                bundle.putInt("type", 12);
                break;
            case R.id.recommend_read:
                bundle.putInt("type", 10);
                break;
        }
        // The arguments of the same instance are replaced each time before it is put into bs_vp.
        itemFragment.setArguments(bundle);
        replaceFragment(R.id.bs_vp, itemFragment);
    }
}
