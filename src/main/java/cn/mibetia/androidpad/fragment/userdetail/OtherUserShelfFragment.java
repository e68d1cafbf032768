/*
 * Shows another user's shelf as an expandable list of tags, each group holding that tag's books.
 * View creation reads "shelfno" from the arguments and requests the tag list: from local storage
 * when it matches GloableParams.SHELFNO, and from the server otherwise. Replies arrive in
 * onEventMainThread. A tag reply requests the books and seeds an empty list per tag id in books. A
 * book reply sorts each book into its tag's list and sets OtherShelfAdapter. Because of this, the
 * tag reply must fill the shared tags and books fields before the book reply is handled.
 */
package cn.mibetia.androidpad.fragment.userdetail;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OtherUserShelfFragment extends BaseFragment {

    private View view;

    @ViewInject(R.id.other_shlef_el)
    private ExpandableListView other_shlef_el;

    private List<UserTag> tags = new ArrayList<UserTag>();

    private SparseArray<ArrayList<UserBook>> books = new SparseArray<ArrayList<UserBook>>();

    private String shelfno;

    private static final String TAG = OtherUserShelfFragment.class.getName();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.other_user_shelf_layout, container, false);
        ViewUtils.inject(this, view);
        init();
        send();
        return view;
    }

    private void send() {
        if(GloableParams.SHELFNO.equals(shelfno)) {
            Action action = ShelfActionFactory.getLocalTag(TAG);
            RequestManager.execute(action);
        } else {
            Action action = ShelfActionFactory.getTag(shelfno, TAG);
            RequestManager.execute(action);
        }
    }

    private void init() {
        // The fragment must be created with an arguments Bundle. Without one, this throws before
        // any request is sent.
        shelfno = getArguments().getString("shelfno");
        context = getActivity();
    }

    @Override
    public void onEventMainThread(Action event) {
        super.onEventMainThread(event);
        // Only replies tagged with this fragment's TAG are handled. Each of the four handlers
        // checks its own request id and ignores other events.
        if (event.tag.equals(TAG)) {
            getTags(event);
            getBooks(event);
            
            getLocalTags(event);
            getLocalBooks(event);
        }
    }

    private void getLocalBooks(Action event) {
        if (event.reqid == EngineID.GET_LOCAL_USER_BOOK) {
            List<UserBook> ub = (List<UserBook>) event.t;
            for (int i = 0; i < ub.size(); i++) {
                // A book whose tag has no seeded group gets null here and is dropped. For example,
                // with groups 0 and 5, a book tagged 7 is not shown.
                ArrayList<UserBook> arrayList = books.get(ub.get(i).getTag());
                if (arrayList != null) {
                    arrayList.add(ub.get(i));
                }
            }
            other_shlef_el.setAdapter(new OtherShelfAdapter(tags, books,getFragmentManager()));
            // The adapter is still set when the reply is empty, and then a notice says this user
            // has no shelves.
            if (ub.size() == 0) {
                showToast("此人没有任何书架！");
            }
        }
    }
    
    private void getLocalTags(Action event) {
        if(event.reqid == EngineID.GET_LOCAL_TAG) {
            tags  = (List<UserTag>) event.t;
            Action action = ShelfActionFactory.getLocalUserBook(shelfno, TAG);
            RequestManager.execute(action);
            for (int i = 0; i < tags.size(); i++) {
                // Local books carry the tag's local id, so the groups are keyed by it.
                tags.get(i).setId(tags.get(i).getLocalid());
                books.put(tags.get(i).getId(), new ArrayList<UserBook>());
            }
        }
    }

    private void getTags(Action event) {
        if (event.reqid == ReqID.GET_TAG) {
            // Groups are built only when error is 0. Error 131 with business error 300 shows a
            // notice that students cannot view a teacher's shelf. Any other error leaves the list
            // without an adapter and shows no notice.
            if (event.error == 0) {
                tags = (List<UserTag>) event.t;
                Action action = ShelfActionFactory.getUserBook(shelfno, TAG);
                RequestManager.execute(action);
                // The uncategorised group, with id 0, goes first so books whose tag is 0 have a
                // group to land in.
                tags.add(0, new UserTag(0, "未分类"));
                for (int i = 0; i < tags.size(); i++) {
                    books.put(tags.get(i).getId(), new ArrayList<UserBook>());
                }
            } else if (event.error == 131 && event.busierror == 300) {
                showToast("学生无法观看老师的书架！");
            }
        }
    }

    private void getBooks(Action event) {
        if (event.reqid == ReqID.GET_USER_BOOK) {

            List<UserBook> ub = (List<UserBook>) event.t;
            for (int i = 0; i < ub.size(); i++) {
                // Same sorting as the local path. A book whose tag id was not seeded from the tag
                // reply is skipped.
                ArrayList<UserBook> arrayList = books.get(ub.get(i).getTag());
                if (arrayList != null) {
                    arrayList.add(ub.get(i));
                }
            }
            other_shlef_el.setAdapter(new OtherShelfAdapter(tags, books,getFragmentManager()));
            if (ub.size() == 0) {
                showToast("此人没有任何书架！");
            }
        }
    }
}
