/*
 * A book store screen with three text tabs (recommend, classification, ranking), each of which
 * puts one of three child fragments into the bs_vp container. Each click restyles the tabs: the
 * clicked tab gets its own drawable and the selected text color, and the other two get a solid
 * sky-blue background and the unselected color. The root view and the three child fragments are
 * created only once, so later tab clicks and later onCreateView calls reuse the same instances.
 * The search button instead puts a fresh search fragment into the larger ll_container. Events
 * tagged with this class's name and request id BOOKSTORE_SORT set the text of the sort label.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BookStoreFragment extends BaseFragment {
    public static final String TAG = BookStoreFragment.class.getName();

    @ViewInject(R.id.bookstore_classis_type)
    private TextView bookstore_classis_type;

    @ViewInject(R.id.bs_btn_classification)
    private TextView bs_btn_classification;

    @ViewInject(R.id.bs_btn_recommend)
    private TextView bs_btn_recommend;
    @ViewInject(R.id.bs_btn_ranking)
    private TextView bs_btn_ranking;
    @ViewInject(R.id.bs_btn_search)
    private ImageButton bs_btn_search;
    @ViewInject(R.id.bs_btn_announcement)
    private ImageButton bs_btn_announcement;
    private TextView checkRb;
    private BookStoreThemeFragment themeFragment;

    private BookSortFragment bookSortFragment;

    private BookStoreRankingFragment bookStoreRankingFragment;

    public static final int RECOMMEND = 1;
    public static final int CLASSIFICATION = 2;
    public static final int RANKING = 3;
    public static final int SEACH = 4;
    public static final int ANNOUNCEMENT = 5;

    /**
     * Both colors are read once in initData. Selected tabs use sky_blue text and unselected tabs
     * use text_while.
     */
    private int textUnSelectColor, textSelectColor;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached, so when the fragment's view is requested again, the same
        // tree, injected fields and child fragments are returned and initData does not run twice.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_book_store, container, false);
            // Injection has to come before initData, because initData and the click handlers read
            // the injected TextViews.
            ViewUtils.inject(this, view);
            initData();
        }
        return view;
    }

    private void initData() {
        checkRb = bs_btn_recommend;

        // context was assigned at the start of onCreateView, which is the only caller of initData,
        // so resource lookups here have a context.
        textSelectColor = context.getResources().getColor(R.color.sky_blue);
        textUnSelectColor = context.getResources().getColor(R.color.text_while);
        themeFragment = BookStoreThemeFragment.newInstance();
        bookSortFragment = new BookSortFragment();
        bookStoreRankingFragment = BookStoreRankingFragment.newInstance();

        // The recommend page is the first one shown, which matches the recommend tab's selected
        // look in the layout.
        replaceFragment(R.id.bs_vp, themeFragment, this);
    }

    @OnClick(R.id.bs_btn_recommend)
    public void switchRecommend(View v) {
        // INVISIBLE hides the sort label but keeps its space, whereas the classification tab uses
        // GONE and removes the label from the layout.
        bookstore_classis_type.setVisibility(View.INVISIBLE);
        bs_btn_classification.setBackgroundColor(context.getResources().getColor(
                R.color.sky_blue));
        bs_btn_classification.setTextColor(textUnSelectColor);
        bs_btn_ranking.setBackgroundColor(context.getResources().getColor(R.color.sky_blue));
        bs_btn_ranking.setTextColor(textUnSelectColor);
        // The tab being selected takes a drawable background, while the other two are reset to a
        // plain colour, so only the clicked tab looks selected.
        bs_btn_recommend.setBackgroundResource(R.drawable.bookstore_switch_recommend_bg);
        bs_btn_recommend.setTextColor(textSelectColor);

        replaceFragment(R.id.bs_vp, themeFragment, this);
    }

    @OnClick(R.id.bs_btn_classification)
    public void switchClassification(View v) {
        bookstore_classis_type.setVisibility(View.GONE);
        bs_btn_recommend.setBackgroundColor(context.getResources().getColor(R.color.sky_blue));
        bs_btn_recommend.setTextColor(textUnSelectColor);
        bs_btn_ranking.setBackgroundColor(context.getResources().getColor(R.color.sky_blue));
        bs_btn_ranking.setTextColor(textUnSelectColor);
        bs_btn_classification.setBackgroundResource(R.drawable.bookstore_switch_classisy_bg);
        bs_btn_classification.setTextColor(textSelectColor);

        replaceFragment(R.id.bs_vp, bookSortFragment, this);
    }

    @OnClick(R.id.bs_btn_ranking)
    public void switchRanking(View v) {
        bookstore_classis_type.setVisibility(View.INVISIBLE);
        bs_btn_classification.setBackgroundColor(context.getResources().getColor(
                R.color.sky_blue));
        bs_btn_classification.setTextColor(textUnSelectColor);
        bs_btn_recommend.setBackgroundColor(context.getResources().getColor(R.color.sky_blue));
        bs_btn_recommend.setTextColor(textUnSelectColor);
        bs_btn_ranking.setBackgroundResource((R.drawable.bookstore_switch_ranking_bg));
        bs_btn_ranking.setTextColor(textSelectColor);

        replaceFragment(R.id.bs_vp, bookStoreRankingFragment, this);
    }

    @OnClick(R.id.bs_btn_search)
    public void switchSearch(View v) {
        // This targets ll_container rather than bs_vp, so the search page covers the tab bar too.
        // A new search fragment is built on every click.
        replaceFragment(R.id.ll_container, new BookStoreSeachFragment(), this);
    }

    @OnClick(R.id.bs_btn_announcement)
    public void switchAnnouncement(View v) {
    }

    @Override
    public void onEventMainThread(Action event) {
        super.onEventMainThread(event);
        // Events carrying another fragment's tag are passed only to the base handler.
        if (event.tag.equals(TAG)) {
            changeCliassisType(event);
        }
    }

    private void changeCliassisType(Action event) {
        if (event.reqid == UIReqID.BOOKSTORE_SORT) {
            // event.t has to hold an Integer for this request id. Codes 2 to 6 each choose a
            // label, for example 4 gives "评分", and any other code leaves the current text
            // unchanged.
            int sort = (Integer) event.t;
            switch (sort) {
                case 2:
                    bookstore_classis_type.setText("最新");
                    break;
                case 3:
                    bookstore_classis_type.setText("收藏");
                    break;
                case 4:
                    bookstore_classis_type.setText("评分");
                    break;
                case 5:
                    bookstore_classis_type.setText("书评");
                    break;
                case 6:
                    bookstore_classis_type.setText("热读");
                    break;
                default:
                    break;
            }
        }
    }

}
