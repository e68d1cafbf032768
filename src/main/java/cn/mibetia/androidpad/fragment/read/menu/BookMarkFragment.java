/*
 * Bookmark panel. When its view is first built, it reads the guid and requests the local bookmarks
 * by time, tagged with its own TAG. The reply arrives in onEventMainThread, which shows the
 * bookmark count and installs a BookMarkAdapter over the returned list. A retained instance plus a
 * cached view means the request is sent once per instance.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.factory.BookMarkActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookMark;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.List;

public class BookMarkFragment extends BaseFragment{
	private Activity context;
	private View view;
	private ListView read_menu_bookmark_lv;
	public static final String TAG = BookMarkFragment.class.getName();
	private List<BookMark> bmList;
	private String guid;
	public static BookMarkFragment newInstance(){
		return new BookMarkFragment();
	}
	private TextView read_menu_bookmark_tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, so the cached view and the
		// bookmark list survive them.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.read_menu_bookmark, null);
			read_menu_bookmark_tv = (TextView) view.findViewById(R.id.read_menu_bookmark_tv);
			read_menu_bookmark_lv = (ListView) view.findViewById(R.id.read_menu_bookmark_lv);
			Bundle bundle = getArguments();
			ViewStub mViewStub = (ViewStub) view
					.findViewById(R.id.read_menu_sign_empty);
			// The ListView shows the stub while it has no adapter or an empty one, so the
			// placeholder appears until bookmarks arrive and after the last one is deleted.
			read_menu_bookmark_lv.setEmptyView(mViewStub);
			guid = bundle.getString("guid");
			// Placeholder only. The reply replaces it with the returned list.
			bmList = new ArrayList<BookMark>();
			send();
		}
		return view;
	}
	private void send() {
		Action action = BookMarkActionFactory.getLocalBookMarkByTimeAction(guid,TAG);
		RequestManager.execute(action);
	}

	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		// All subscribers receive the same events, so only replies carrying this fragment's tag
		// and the bookmarks request id are handled.
		if(TAG.equals(event.tag)){
			if(event.reqid == EngineID.GET_BOOKMARKS_BY_TIME){
				bmList = (List<BookMark>) event.t;
				if(bmList != null){
					// The count text is built from the start and end strings around the number of
					// bookmarks, which is shown in red.
					Spanned string = StringUtil.getString(R.string.bookmark_s_countStart, R.string.bookmark_s_countEnd, bmList.size(), context, Color.RED);
					read_menu_bookmark_tv.setText(string);
					BookMarkAdapter bmAdapter = new BookMarkAdapter(context,bmList);
					read_menu_bookmark_lv.setAdapter(bmAdapter);
				}else{
					// A null result shows the no-bookmarks text and installs no adapter, so the
					// empty view stays visible.
					read_menu_bookmark_tv.setText(R.string.bookmark_s_noCount);
				}
			}
		}
		
	}
}
