/*
 * Lists the current user's reviews of the book named by the "guid" argument and lets them add one.
 * onCreateView inflates the layout, injects the annotated fields and fires a local-comments
 * request tagged with TAG. onEventMainThread takes the matching result, shows the count and
 * attaches a PostilMeAdapter that renders each Comment through CommentDynamic. Tapping a row opens
 * MycenterReplyDetailSource with that comment's id, and the add prompt opens CreateCommentDialog.
 */
package cn.mibetia.androidpad.fragment.read.menu.discuss;

import android.content.Intent;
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
import cn.mibetia.androidpad.db.bean.Comment;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommentMeFragment extends BaseFragment {
	public static final String TAG = CommentMeFragment.class.getName();

	@ViewInject(R.id.read_menu_discuss_lv)
	private ListView read_menu_discuss_lv;

	/** 批注条数 */
	@ViewInject(R.id.read_menu_discuss_tv_count)
	private TextView read_menu_discuss_tv_count;
	
	private String guid;
	private View view;
	/** 添加书评提示，点击即显示输入框 */
	@ViewInject(R.id.read_menu_add_comment)
	private TextView read_menu_add_comment;
	/**
	 * Replaced wholesale by each result, and reset to an empty list on every onCreateView.
	 */
	private List<Comment> postils;
	/**
	 * Stays null until the first result arrives, so until then the list has no adapter.
	 */
	private PostilMeAdapter adapter;

	public static CommentMeFragment newInstance() {
		return new CommentMeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across activity re-creation, but onCreateView still rebuilds the
		// view and reloads the list.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		postils = new ArrayList<Comment>();
		guid = getArguments().getString("guid");
		view = LayoutInflater.from(context).inflate(
				R.layout.read_menu_discuss_me, null);
		// Fills the @ViewInject fields from view; it must run before any of them is used below.
		ViewUtils.inject(this, view);
		ViewStub mViewStub = (ViewStub) view
				.findViewById(R.id.read_menu_dis_empty);
		// The stub is shown whenever the list has no rows.
		read_menu_discuss_lv.setEmptyView(mViewStub);

		read_menu_add_comment.setVisibility(View.VISIBLE);
		// The result comes back through onEventMainThread, which matches it by TAG.
		Action getPostilAction = UserNoteActionFactory.getLocalDiscussList(
				guid, TAG);
		RequestManager.execute(getPostilAction);
		read_menu_add_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateCommentDialog dialog = new CreateCommentDialog(context,
						guid);
				dialog.show();
			}
		});
		read_menu_discuss_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// getItem returns the comment id, hence the Integer cast; the id goes to the
				// detail activity as the extra "id".
				int id=(Integer)adapter.getItem(position);
				Intent intent=new Intent(context,MycenterReplyDetailSource.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onEventMainThread(Action event) {
		// Events tagged for other receivers are ignored.
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {

			case EngineID.GET_USER_LOCAL_COMMENTS:
				postils = (List<Comment>) event.t;
				// The count is passed with opaque red 0xFFFF0000; for example, 3 comments put 3
				// between the two phrases.
				Spanned string = StringUtil.getString("您在本书共添加了", "条书评",
						(postils.size()), context, 0xFFFF0000);
				read_menu_discuss_tv_count.setText(string);
				// A fresh adapter is built over the new list on each result.
				adapter=new PostilMeAdapter();
				read_menu_discuss_lv.setAdapter(adapter);
				break;
			default:
			}
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a CommentDynamic proxy is created once per row view, with its
			// book info hidden, and kept as the view's tag; later binds only call setData.
			if (convertView == null) {
				CommentDynamic iviewProxy = new CommentDynamic();
				convertView = iviewProxy.createView(context);
				iviewProxy.hideBookInfo();
				convertView.setTag(iviewProxy);
			}

			CommentDynamic pvp = (CommentDynamic) convertView.getTag();
			Comment dynamic = postils.get(position);
			pvp.setData(dynamic);
			return convertView;
		}
		
	}
}
