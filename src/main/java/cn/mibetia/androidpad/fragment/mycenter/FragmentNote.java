/*
 * Shows a user's dynamics feed as a paged list of integer ids with five category tabs; the feed is
 * the user's own, or a friend's when the static isFriendNote flag is set. Tab clicks, scrolling to
 * the end and pull-to-refresh all call getDynamciList, which sends a request tagged with this
 * instance's TAG. The reply arrives in onEventMainThread, which advances that category's begin
 * counter and adds the ids to the category's cached list through executeTypeID. listAll is pointed
 * at the cache on screen, and MycenterNoteAdapter reads it. clickType records the active tab so
 * reloads hit the right category, and moveLine slides an indicator under the chosen tab.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.fragment.item.FragmentNoteItemView;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.animoto.android.views.RefreshableView;
import com.jalrenex.img.LoadImageAsyncUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 个人中心动态
 */
public class FragmentNote extends BaseFragment implements View.OnClickListener {

    /**
     * A fresh random id per instance; requests carry it as their tag and onEventMainThread ignores
     * replies whose tag differs, so several instances don't consume each other's results.
     */
    protected String TAG = UUID.randomUUID().toString();
    /**
     * Static, so it is shared by every FragmentNote; it picks the layout, where the shelf number
     * comes from, the replacement container and whether the flower tab may be hidden.
     */
    public static boolean isFriendNote = false;
    private MycenterNoteAdapter noteAdapter;

    private View view = null;
    private LinearLayout ll_note_show;
    private RefreshableView pull_refresh;
    private ListView pullRefreshLv;
    private Context context;
    private Button bt_all_dynamic, bt_pizhu, bt_shuping, bt_news, bt_note;

    private ImageView iv_move_line;
    private Integer lastToPositionX;
    private int clickPosition;
    private int currrposition;
    private Button clickView;
    /**
     * begin and the begin* counters below are 1-based start offsets, one per category; each reply
     * adds its id count, so after a first page of 20 ids begin goes from 1 to 21, and a pull
     * refresh resets the active one to 1.
     */
    private int begin = 1;
    /**
     * listAll is the list the adapter reads; it is reassigned to one of the per-category caches
     * below, not copied, so later changes to that cache show up directly.
     */
    List<Integer> listAll = new ArrayList<Integer>();
    List<Integer> listDefault = new ArrayList<Integer>();
    List<Integer> listNews = new ArrayList<Integer>();
    List<Integer> listShuPing = new ArrayList<Integer>();
    List<Integer> listPiZhu = new ArrayList<Integer>();
    List<Integer> listFlower = new ArrayList<Integer>();

    private int beginNews = 1, beginShuPing = 1, beginPiZhu = 1,
            beginFlowerDynamic = 1;
    /**
     * Page size sent with each request.
     */
    private int count = 20;
    private int type = 1;
    private String shelfnumber;
    private boolean isPullRefresh;
    private boolean isLoadingMore;
    int current = 0;
    private boolean isCheckButton;
    /**
     * Active tab code used by initCurrentViewData: 0 for all, 10, 20 and 21 as request types, and
     * 11 for the flower tab, which is requested as type 1 with hasflower 1.
     */
    private int clickType = 0;
    /**
     * Ids from the latest reply, read by executeTypeID.
     */
    private List<Integer> lists;
    FragmentNote fragNote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so returning to this fragment reuses it;
        // getNoNetView clears it to force a fresh inflate.
        if (view == null) {
            context = getActivity();
            if (!isFriendNote) {
                view = inflater.inflate(R.layout.mycenter_note, null);

            } else {
                view = inflater.inflate(R.layout.user_note, null);
            }
        }
        // Runs on every call, even with a reused view, and so also creates a new adapter; the all
        // tab is then requested from the current begin.
        initView();
        PromptManager.showTransParentDialog(context);
        getDynamciList(0, begin, 0);
        return view;
    }

    /**
     * 获取动态
     *
     * @param type 动态的类型
     * @param begin
     * @param hasflower 动态类型是否含有鲜花
     */
    private void getDynamciList(int type, int begin, int hasflower) {
        // A friend's shelf number comes from the fragment arguments under shelfno; the own feed
        // uses the logged-in user's.
        if (isFriendNote) {
            shelfnumber = getArguments().getString("shelfno");
        } else {
            shelfnumber = GloableParams.userinfo.getShelfno();
        }
        Action actions = DynamicActionFactory.getUserDynamic(shelfnumber, begin, count, type,
                hasflower,
                TAG);

        RequestManager.execute(actions);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(Action event) {

        // Any reply for this instance ends a pending load-more, failures included, so scrolling to
        // the end can retry.
        if (TAG.equals(event.tag)) {
            isLoadingMore = false;
        }
        if (event.context != null && TAG.equals(event.tag)) {
            if (event.t != null) {
                PromptManager.closeTransParentDialog();
                switch (event.reqid) {
                    case ReqID.GET_USER_DYNAMIC:
                        // The category is read back from the request parameters, not from
                        // clickType, so a late reply still lands in the list it was asked for.
                        type = Integer.valueOf(event.params.get("type"));
                        String hasflower = event.params.get("hasflower");
                        lists = (List<Integer>) event.t;
                        if (Integer.valueOf(type).intValue() == 0) {
                            if (lists.size() > 0) {
                                begin += lists.size();
                            }

                            executeTypeID(listDefault);

                        } else if (Integer.valueOf(type).intValue() == 1) {
                            // Type 1 is only handled when hasflower is 1, matching the flower tab;
                            // hasflower must be present in the parameters for this type.
                            if (hasflower.equals("1")) {
                                if (lists.size() > 0) {
                                    beginFlowerDynamic += lists.size();
                                }

                                executeTypeID(listFlower);

                            }

                        } else if (Integer.valueOf(type).intValue() == 10) {
                            if (lists.size() > 0) {
                                beginNews += lists.size();
                            }
                            executeTypeID(listNews);

                        } else if (Integer.valueOf(type).intValue() == 21) {
                            if (lists.size() > 0) {
                                beginShuPing += lists.size();
                            }
                            executeTypeID(listShuPing);

                        } else if (Integer.valueOf(type).intValue() == 20) {
                            if (lists.size() > 0) {
                                beginPiZhu += lists.size();
                            }
                            executeTypeID(listPiZhu);

                        }


                    default:
                        break;
                }
            } else {
                // A reply with no result is treated as an error and handed to getNoNetView.
                PromptManager.closeTransParentDialog();
                getNoNetView(event);
            }
        }
        // These two run for every event, whatever its tag, and only refresh the rows after a
        // favour or flower change.
        responseChangeFlower(event);
        responseChangeFavour(event);
    }

    private void responseChangeFavour(Action event) {
        if (event.reqid == ReqID.ZAN_DELE_ADD) {  //发表赞同功能
            noteAdapter.notifyDataSetChanged();

        }
    }

    private void responseChangeFlower(Action event) {
        if (event.reqid == ReqID.FLOWER_DELE_ADD) {  //设置送鲜花
            noteAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Merges the latest reply into one category cache. A pull refresh first clears the cache so
     * the reloaded page replaces it; otherwise ids are appended after those already held. An empty
     * reply adds nothing and shows a no-more-data toast. The cache then becomes listAll.
     */
    private synchronized void executeTypeID(List<Integer> listsCurrType) {
        PromptManager.closeTransParentDialog();
        if (isPullRefresh) {
            isPullRefresh = false;
            pull_refresh.finishRefresh();
            listsCurrType.clear();

        }

        if (lists.size() > 0) {
            listsCurrType.addAll(lists);

        } else {

            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
        }
        listAll = listsCurrType;
        notifyData();
    }

    private void notifyData() {
        // After a tab click the adapter is set again on the list view so the list is rebuilt for
        // the new category; the flag is cleared so later pages only notify.
        if (isCheckButton) {
            pull_refresh.finishRefresh();
            PromptManager.closeTransParentDialog();
            isCheckButton = false;
            pullRefreshLv.setAdapter(noteAdapter);

        }
        noteAdapter.notifyDataSetChanged();
    }

    private void getNoNetView(Action event) {
        // Only error code 600404 swaps the content; other failures leave the list as it was.
        if (event.error == 600404) {

            // Clearing the field makes the next onCreateView inflate a new layout.
            view = null;
            View view = View.inflate(context, R.layout.no_net_load_image, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            ll_note_show.removeAllViews();
            ll_note_show.addView(view);
            ll_note_show.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap replaces this fragment with a new one carrying the same arguments, in
                    // the container for the own or friend screen; keeping fragNote makes taps
                    // after the first do nothing.
                    if (fragNote == null) {
                        fragNote = new FragmentNote();
                        fragNote.setArguments(getArguments());

                        if (!isFriendNote) {
                            replaceFragment(R.id.mycenter_ll_container, fragNote, FragmentNote.this);

                        } else {
                            replaceFragment(R.id.mycenter_friends_detail_container,
                                    fragNote, FragmentNote.this);

                        }
                    }

                }
            });

        }
    }

    private void initView() {
        ll_note_show = (LinearLayout) view.findViewById(R.id.ll_note_show);
        pull_refresh = (RefreshableView) view.findViewById(R.id.note_refresh_root);
        pullRefreshLv = (ListView) view.findViewById(R.id.mycenter_lv_note);
        bt_all_dynamic = (Button) view.findViewById(R.id.bt_all_dynamic);
        bt_shuping = (Button) view.findViewById(R.id.bt_shuping);
        bt_pizhu = (Button) view.findViewById(R.id.bt_pizhu);
        bt_news = (Button) view.findViewById(R.id.bt_news);
        bt_note = (Button) view.findViewById(R.id.bt_note);
        iv_move_line = (ImageView) view.findViewById(R.id.iv_move_line);

        // 当图片和文字在一起
        CharSequence editableText = bt_note.getText();
        // 处理图片
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bt_flower_pressed_big);
        // Scales the flower image to 40 by 40 pixels: for an 80-pixel-high bitmap heightScale is
        // 40 / 80 = 0.5.
        final int rawHeigh = bitmap.getHeight();
        int rawWidth = bitmap.getWidth();
        final int newHeight = 40;
        int newWidth = 40;
        final float heightScale = ((float) newHeight) / rawHeigh;
        float widthScale = ((float) newWidth) / rawWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                rawHeigh, matrix, true);

        ImageSpan imagespan = new ImageSpan(context, newbitmap);
        SpannableString spannableString = new SpannableString(editableText);
        // The image replaces characters 2 to 4 of the button text, so that text needs at least
        // four characters or setSpan throws.
        spannableString.setSpan(imagespan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bt_note.setText(spannableString);

        bt_all_dynamic.setOnClickListener(this);
        bt_shuping.setOnClickListener(this);
        bt_pizhu.setOnClickListener(this);
        bt_news.setOnClickListener(this);
        bt_note.setOnClickListener(this);
        // The flower tab is hidden on a teacher's own feed, and on a friend's feed when the
        // friend's userType is 100.
        if (GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)) {
            if (!isFriendNote) {
                bt_note.setVisibility(View.INVISIBLE);

            }
        }

        if (isFriendNote && MycenterFriendsDetailActivity.userType == 100) {
            bt_note.setVisibility(View.INVISIBLE);
        }
        noteAdapter = new MycenterNoteAdapter();
        pullRefreshLv.setAdapter(noteAdapter);

        pullRefreshLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page once scrolling stops on the last row of listAll:
                        // with 20 rows, last visible index 19 equals 20 - 1. isLoadingMore blocks
                        // repeat requests until a reply with this tag arrives.
                        int lastVi = pullRefreshLv.getLastVisiblePosition();
                        if (lastVi == listAll.size() - 1 && !isLoadingMore) {
                            isLoadingMore = true;
                            initCurrentViewData();

                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        pull_refresh.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                isPullRefresh = true;
                // A refresh drops the dynamic cache, and initCurrentViewData resets the active
                // category's offset because isPullRefresh is now set.
                CacheManager.dynamicCache.clear();
                // The loader is used only for its callbacks: doInBackground sleeps 200 ms and
                // returns no bitmap, and afterGetImage then finishes the refresh header, apart
                // from when the data reply arrives.
                new LoadImageAsyncUtils() {

                    @Override
                    public Bitmap doInBackground(String path) {
                        try {
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void afterGetImage(Bitmap bitmap) {

                        pull_refresh.finishRefresh();

                    }
                }.loadImage("");

                initCurrentViewData();

            }
        });
    }

    /**
     * Requests the next page of the category clickType names, or on pull refresh its first page
     * from 1; an unknown clickType sends nothing.
     */
    protected void initCurrentViewData() {
        if (clickType == 0) {
            if (isPullRefresh) {
                begin = 1;

            }
            getDynamciList(0, begin, 0);

        } else if (clickType == 10) {

            if (isPullRefresh) {
                beginNews = 1;
            }
            getDynamciList(10, beginNews, 0);

        } else if (clickType == 21) {

            if (isPullRefresh) {
                beginShuPing = 1;
            }
            getDynamciList(21, beginShuPing, 0);

        } else if (clickType == 20) {

            if (isPullRefresh) {
                beginPiZhu = 1;
            }
            getDynamciList(20, beginPiZhu, 0);

        } else if (clickType == 11) {

            if (isPullRefresh) {
                beginFlowerDynamic = 1;
            }
            getDynamciList(1, beginFlowerDynamic, 1);

        }
    }

    /**
     * Shows listAll; each row is bound by a FragmentNoteItemView that also receives this adapter
     * and the list.
     */
    public class MycenterNoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return listAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row stores its FragmentNoteItemView in the view tag; a recycled RelativeLayout
            // row reuses that holder and is rebound to the new position.
            if (convertView == null) {
                FragmentNoteItemView itemView = new FragmentNoteItemView();
                convertView = itemView.createView(context);
                convertView.setTag(itemView);
                itemView.injectAdapter(this, listAll);
                itemView.setData(listAll.get(position));


            } else if (convertView instanceof RelativeLayout) {

                FragmentNoteItemView itemView = (FragmentNoteItemView) convertView.getTag();
                itemView.injectAdapter(this, listAll);
                itemView.setData(listAll.get(position));

            }
            Logger.i(TAG, "FragmentNoteItemView POSITION");

            return convertView;

        }

    }

    @Override
    public void onClick(View v) {
        // Each tab passes its cache, request type, current offset, hasflower flag, button and an
        // indicator position from 1 to 5.
        switch (v.getId()) {
            case R.id.bt_all_dynamic: //所有
                getClickDynamic(listDefault, 0, begin, 0, bt_all_dynamic, 1);
                break;
            case R.id.bt_shuping: // 书评
                getClickDynamic(listShuPing, 21, beginShuPing, 0, bt_shuping, 2);
                break;
            case R.id.bt_pizhu: // 批注
                getClickDynamic(listPiZhu, 20, beginPiZhu, 0, bt_pizhu, 3);
                break;
            case R.id.bt_note: // 鲜花
                getClickDynamic(listFlower, 1, beginFlowerDynamic, 1, bt_note, 5);
                break;
            case R.id.bt_news:
                getClickDynamic(listNews, 10, beginNews, 0, bt_news, 4);
                break;

            default:
                break;
        }

    }

    /**
     * 单击不同类型的动态
     *
     * @param lists     动态集合
     * @param type      动态类型
     * @param begin
     * @param hasflower 是否携带鲜花
     * @param view
     * @param position
     */
    private void getClickDynamic(List<Integer> lists, int type, int begin, int hasflower, Button view, int position) {
        // The indicator moves only when a tab other than the current one is chosen.
        if (view != null && position != currrposition) {

            moveLine(view, position);
        }
        isCheckButton = true;

        if (hasflower == 1) {
            clickType = 11;

        } else {
            clickType = type;
        }

        // An empty cache fetches the category from the network; a filled one is shown at once
        // without a request, and isCheckButton stays set until the next reply reaches notifyData.
        if (lists == null || lists.size() <= 0) {
            getDynamciList(type, begin, hasflower);

        } else {
            listAll = lists;
            PromptManager.closeTransParentDialog();
            pullRefreshLv.setAdapter(noteAdapter);
            noteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 移动滑动条
     *
     * @param clickView
     * @param position
     */
    private void moveLine(Button clickView, int position) {
        this.clickPosition = position;
        this.clickView = clickView;
        if (clickView != null) {
            int[] location = new int[2];
            int[] location2 = new int[2];
            clickView.getLocationOnScreen(location2);
            iv_move_line.getLocationOnScreen(location);
            // The start point is the previous target, because a fill-after TranslateAnimation only
            // changes how the line is drawn and its getLeft stays the same; on the first move it
            // is the line's own left. With that left at 0, picking a tab at 200 and then one at
            // 400 animates 0 to 200, then 200 to 400.
            int fromPositionX = lastToPositionX != null ? lastToPositionX : iv_move_line.getLeft();
            int toPositionX = clickView.getLeft();
            currrposition = position;
            // On a friend's feed the flower tab target is shifted right by the move_length
            // dimension.
            if (position == 5 && isFriendNote) {

                toPositionX += context.getResources().getDimension(R.dimen.move_length);

            }

            lastToPositionX = toPositionX;
            TranslateAnimation animation = new TranslateAnimation(fromPositionX, toPositionX, 0, 0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            iv_move_line.startAnimation(animation);
        }

    }

}
