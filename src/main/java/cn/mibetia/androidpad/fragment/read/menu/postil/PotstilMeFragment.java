/*
 * Lists the current user's own annotations for a book, read from local storage. onCreateView
 * inflates and injects the layout, hides the add entry and dispatches a local-list Action tagged
 * with TAG. The reply arrives in onEventMainThread, which replaces postils, writes the count line
 * and attaches a new adapter. Rows are PostilDynamic items, and tapping one opens
 * MycenterReplyDetailSource with that annotation's id.
 */
package cn.mibetia.androidpad.fragment.read.menu.postil;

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

/**
 * 读取个人批注
 * @ClassName: PotstilMeFragment
 */
public class PotstilMeFragment extends BaseFragment {
	public static final String TAG = PotstilMeFragment.class.getName();

	/** 记录个人批注 */
	private @ViewInject(R.id.read_menu_discuss_tv_count)
	TextView read_menu_discuss_tv_count;
	/** 加载列表 */
	private @ViewInject(R.id.read_menu_discuss_lv)
	ListView read_menu_discuss_lv;
	/** 添加批注入口，此处隐藏 */
	private @ViewInject(R.id.read_menu_add_comment)
	TextView read_menu_add_comment;

	private PostilMeAdapter adapter;
	private String guid;
	private View view;
	/**
	 * Replaced wholesale by each reply; the adapter reads this field directly, so it always shows
	 * the latest list.
	 */
	private List<Postil> postils;

	/**
	 * 
	 * @return 返回该实例对象
	 */
	public static PotstilMeFragment newInstance() {
		return new PotstilMeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives configuration changes while its views are rebuilt in
		// onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts empty so the count is zero until the local request replies.
		postils = new ArrayList<Postil>();
		guid = getArguments().getString("guid");
		view = LayoutInflater.from(context).inflate(
				R.layout.read_menu_discuss_me, null);
		ViewUtils.inject(this, view);
		ViewStub mViewStub = (ViewStub) view
				.findViewById(R.id.read_menu_pos_empty);
		// The ViewStub is used as the list's empty view, so it shows whenever the adapter reports
		// zero rows or no adapter is set yet.
		read_menu_discuss_lv.setEmptyView(mViewStub);
		read_menu_add_comment.setVisibility(View.INVISIBLE);
		// Tagged with TAG so that only this fragment's onEventMainThread accepts the reply.
		Action getPostilAction = UserNoteActionFactory.getLocalPostilList(guid,
				TAG);
		RequestManager.execute(getPostilAction);
		read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// getItem returns the annotation id boxed as Integer, so it is cast back; rowId is
				// not used because getItemId always returns 0.
				int id = (Integer) adapter.getItem(position);
				Intent intent = new Intent(context,
						MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		return view;
	}

	class PostilMeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postils.size();
		}

		@Override
		public Object getItem(int position) {
			return postils.get(position).id;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A PostilDynamic is created and has its book info hidden only when a new view is
			// made; recycled views reuse the holder kept in the tag.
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

	@Override
	public void onEventMainThread(Action event) {
		// Events carrying another tag, or another request id, are ignored.
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			// 读取到本书自己的批注
			case EngineID.GET_USER_LOCAL_POSTILS:
				// The cast is unchecked; the list is taken as the reply gives it, and a fresh
				// adapter is built for it.
				postils = (List<Postil>) event.t;
				// The count sentence is built from the prefix, the list size and the suffix with
				// Color.RED; three notes give 您在本书共添加了 3 条批注.
				Spanned string = StringUtil.getString("您在本书共添加了",
						"条批注", postils.size(), context, Color.RED);
				read_menu_discuss_tv_count.setText(string);
				adapter = new PostilMeAdapter();
				read_menu_discuss_lv.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
