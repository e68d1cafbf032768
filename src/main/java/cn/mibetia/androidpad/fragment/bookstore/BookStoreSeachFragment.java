/*
 * A search screen with an edit box, a result list and a cancel button, with the paging left to
 * BookStoreSeachAdapter. Pressing Enter with non-empty trimmed text starts a query. When scrolling
 * stops with the last row in view, the next page is requested. Replies come through
 * onEventMainThread, matched by this class's TAG, and go into the adapter or step its offset back.
 * Cancel closes the keyboard and puts a new BookStoreFragment back into ll_container. The edit box
 * takes focus at once, and the soft keyboard is shown 300 ms later.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.engine.bean.SeachResponse;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 入口：书城搜索<br>
 * 整体布局：搜索框+listview
 *
 */
public class BookStoreSeachFragment extends BaseFragment {
    public static final String TAG = BookStoreSeachFragment.class.getName();
    /**
    * 书名或作者名
    */
    @ViewInject(R.id.seach_ed)
    private EditText seach_ed;
    @ViewInject(R.id.seach_lv_result)
    private ListView seach_lv_result;
    @ViewInject(R.id.seach_cancel)
    private TextView seach_cancel;
    private View view;
    /**
     * Holds the last text submitted with Enter, after trimming.
     */
    private String ss;

    private BookStoreSeachAdapter sa;

    /**
     *
     * 搜索
     */
    public static BookStoreSeachFragment newInstance() {
        return new BookStoreSeachFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.bookstore_seach_layout, container, false);
        ViewUtils.inject(this, view);
        initData();
        return view;
    }

    private void initData() {
        // The adapter shows its detail dialogs with this fragment manager.
        sa = new BookStoreSeachAdapter(getFragmentManager());
        seach_lv_result.setAdapter(sa);
        seach_lv_result.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                //空闲状态(停稳)  
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The last row is visible when its position plus one equals the list size;
                        // for example, with 20 rows the last visible position is 19.
                        if ((seach_lv_result.getLastVisiblePosition() + 1) == sa.getList().size()) {
                            sa.requestBookData(TAG);
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }

        });
        // 文本框设置键盘监听
        seach_ed.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                //如果是按下
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //如果是键盘上面的回车键
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The text is trimmed, so text made only of spaces counts as empty and
                        // shows the toast.
                        ss = seach_ed.getText().toString().trim();
                        Logger.i(TAG, ss);
                        // 判断ss是否是空
                        if (ss.equals("")) {
                            PromptManager.showToast(context, R.string.seach_s_isNotConditon);
                        } else {
                            sa.requestBookData(ss, TAG);
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });

        seach_ed.setFocusable(true);
        seach_ed.setFocusableInTouchMode(true);
        seach_ed.requestFocus();
        // The Timer runs its task once, 300 ms after requestFocus, on the timer's own thread.
        // Cancelling inside run ends that thread after this single use.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) seach_ed.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(seach_ed, 0);
            }
        }, 300);
    }

    @OnClick(R.id.seach_cancel)
    public void onCancel(View v) {
        closeBoard(seach_ed);
        // A new store fragment is built here, so it starts again from its initial recommend tab.
        replaceFragment(R.id.ll_container, new BookStoreFragment());
    }

    @Override
    public void onEventMainThread(Action event) {
        super.onEventMainThread(event);
        // Comparing with TAG on the left means an event with a null tag is skipped rather than
        // dereferenced.
        if (TAG.equals(event.tag)) {
            // Only responses to this request id with this fragment's tag, for the current query,
            // are handled. On error 0, the books are appended and the list redraws.
            if (event.reqid == ReqID.BOOK_RETRIEVAL && sa.isQuery(event.params.get("ss"))) {
                if (event.error == 0) {
                    // A successful reply with no payload is ignored, and the offset keeps its step
                    // forward.
                    if (event.t != null) {
                        SeachResponse sr = (SeachResponse) event.t;
                        sa.setList(sr.books);
                        sa.notifyDataSetChanged();
                    }
                } else if (event.error == 600404) {
                    // Error 600404 shows the network-interrupt toast and steps the offset back, so
                    // the next scroll retries the same page. Other non-zero codes leave the offset
                    // as it is.
                    PromptManager.showToast(context, R.string.network_interrupt);
                    sa.resetPosition();
                }
            }
        }
    }
}
