/*
 * Lists the postils the current user added at one reading location, identified by guid, pageno and
 * zone from the arguments. onCreateView starts a local postil request tagged with this class name.
 * The list is filled only when the matching event reaches onEventMainThread. That handler replaces
 * the postil list, writes the count line and installs a new adapter. Tapping a row opens
 * MycenterReplyDetailSource with that postil's id.
 */
package cn.mibetia.androidpad.fragment.read.menu.zone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.Postil;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PotstilZoneMeFragment extends BaseFragment {
    public static final String TAG = PotstilZoneMeFragment.class.getName();

    /**
     * Reads the enclosing fragment's postils list on every call, so its contents change as soon as
     * that field is reassigned.
     */
    class PostilMeAdapter extends BaseAdapter {



        @Override
        public int getCount() {
            return postils.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the postil id rather than the postil. The click listener unboxes this value
            // as an Integer.
            return postils.get(position).id;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row builds a PostilDynamic, hides its book info once and stores the view proxy
            // in the tag. A recycled row reuses that proxy and only rebinds its data.
            if (convertView == null) {
                PostilDynamic pvp = new PostilDynamic();
                convertView = pvp.createView(context);
                pvp.hideBookInfo();
                convertView.setTag(pvp);
            }
            PostilDynamic pvp = (PostilDynamic) convertView.getTag();
            pvp.setData(postils.get(position));
            return convertView;
        }
    }

    private View view;
    private String guid;
    private int zone;
    private int pageno;
    @ViewInject(R.id.read_menu_discuss_lv)
    private ListView read_menu_discuss_lv;
    @ViewInject(R.id.read_menu_add_comment)
    private TextView read_menu_add_comment;
    @ViewInject(R.id.read_menu_discuss_tv_count)
    private TextView read_menu_discuss_tv_count;
    private PostilMeAdapter adapter;
    private List<Postil> postils;
    public static PotstilZoneMeFragment newInstance() {
        return new PotstilZoneMeFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes. onCreateView still resets the
        // list and repeats the request each time its view is rebuilt.
        setRetainInstance(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Starts empty. The adapter that reads this list is installed only when the result event
        // arrives.
        postils = new ArrayList<Postil>();
        guid = getArguments().getString("guid");
        zone = getArguments().getInt("zone");
        pageno = getArguments().getInt("pageno");
        view = LayoutInflater.from(context).inflate(R.layout.read_menu_discuss_me, null);
        ViewUtils.inject(this,view);
        ViewStub mViewStub = (ViewStub) view.findViewById(R.id.read_menu_pos_empty);
        // The ViewStub is shown while the list has no adapter or the adapter reports zero rows.
        read_menu_discuss_lv.setEmptyView(mViewStub);
        // INVISIBLE hides the add-comment control but keeps its space in the layout.
        read_menu_add_comment.setVisibility(View.INVISIBLE);
        // The TAG passed here comes back in event.tag. That is how onEventMainThread ignores
        // events meant for other screens.
        Action getPostilAction = UserNoteActionFactory.getLocalPostilZoneList(guid, pageno, zone, TAG);
        RequestManager.execute(getPostilAction);

        read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
                int id = (Integer) adapter.getItem(position);
                Intent intent = new Intent(context, MycenterReplyDetailSource.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        return view;
    }


    /**
     * Handles only GET_USER_LOCAL_ZONE_POSTILS events carrying this class's tag. event.t must be a
     * List of Postil, or the cast fails when the list is read.
     */
    @Override
    public void onEventMainThread(Action event) {
        // 此处通过TAG进行区分
        if (TAG.equals(event.tag)) {
            switch (event.reqid) {
            case EngineID.GET_USER_LOCAL_ZONE_POSTILS:
                postils = (List<Postil>) event.t;
                // For example, a result of 4 postils shows the count 4 in red between the two text
                // parts.
                Spanned string = StringUtil.getString("您在此处共添加了", "条批注", postils.size(), context, Color.RED);
                read_menu_discuss_tv_count.setText(string);
                adapter = new PostilMeAdapter();
                read_menu_discuss_lv.setAdapter(adapter);
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
