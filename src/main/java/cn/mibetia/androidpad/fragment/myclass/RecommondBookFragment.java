/*
 * Lists the book recommendations made to one class. Each row shows the recommending teacher, the
 * note, the time and a nested grid of the recommended books. initView requests page 1 of up to 20
 * recommendations, and pull-to-refresh repeats that same request. The GET_CLASS_RECOMMEND reply
 * replaces commendInfos and ends both the refresh and the loading dialog. Each getView call builds
 * a RecommendBookAdapter for the row's grid and records it in bookAdapters so onDestroy can
 * unregister them all from Controller.eventBus. Grid heights come from the static
 * RecommendBookAdapter.viewHeight, keyed by row position.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.RecommendActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.CommendBook;
import cn.mibetia.androidpad.db.bean.CommendData;
import cn.mibetia.androidpad.db.bean.CommendInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.net.ImageLoaderSingle;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.adapter.RecommendBookAdapter;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;
import com.jalrenex.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommondBookFragment extends BaseFragment {

	private int classid;
	private ImageLoaderSingle loaderImage;
	private View view;
	private CommendAdapter adapter;
	private List<CommendInfo> commendInfos;
	private PullToRefreshListView lv_commend;
	/**
	 * Holds the whole GET_CLASS_RECOMMEND payload; only its "commends" list is read.
	 */
	private Map<String, Object> commMap;
	private UserInfoUtils util;
	private List<CommendBook> commendBooks;
	ArrayList<BookData> bookInfos = new ArrayList<BookData>();
	/**
	 * Every book grid adapter this screen made; each is on the event bus until the screen ends.
	 */
	private List<RecommendBookAdapter> bookAdapters = new ArrayList<RecommendBookAdapter>();

	private String TAG = RecommondBookFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.recmommond_book, null);
			/** 当View第一次加载的时候，要清空集合的内容 */
			RecommendBookAdapter.viewHeight.clear();
			// viewHeight is static and keyed by row position, so values kept from an earlier
			// screen would otherwise size this screen's grids.
			RecommendBookAdapter.itemCount.clear();
			initView();
		} else {
			// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;
	}

	private void initView() {
		Bundle bundle = getArguments();
		classid = bundle.getInt("classID");
		// context is set from the hosting activity before the dialog, the head loader and the
		// adapters use it.
		context = getActivity();
		// The loading dialog stays open until the GET_CLASS_RECOMMEND reply closes it.
		PromptManager.showTransParentDialog(context);
		lv_commend = (PullToRefreshListView) view
				.findViewById(R.id.class_lv_recommend);
		lv_commend.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads page 1 rather than adding further pages.
				initData();
			}
		});
		adapter = new CommendAdapter();
		lv_commend.setAdapter(adapter);
		util = UserInfoUtils.getInstance(context, lv_commend);
		initData();
	}

	private void initData() {
		UserInfo userinfo = GloableParams.userinfo;
		// Asks for page 1 with 20 recommendations. The reply comes back through onEventMainThread
		// tagged with TAG.
		Action action = RecommendActionFactory.getClassRecommends(classid, 1,
				20, TAG);
		RequestManager.execute(action);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action action) {
		super.onEventMainThread(action);
		if (action.tag.equals(TAG)) {
			Action getBooksAction;
			switch (action.reqid) {
			case ReqID.GET_TEACHER_LIST:
				List<UserInfo> users = (List<UserInfo>) action.t;
				// Takes the first user in the reply as the teacher and requests 20 of that
				// teacher's books for the class id echoed back in the action's params.
				getBooksAction = RecommendActionFactory
						.getTeacherRecommendBooks(users.get(0).getShelfno(), 1,
								20, Integer.valueOf(
										action.params.get("classid"))
										.intValue(), TAG);
				RequestManager.execute(getBooksAction);
				break;
			case ReqID.GET_CLASS_RECOMMEND:
				PromptManager.closeTransParentDialog();
				// commendInfos is replaced as a whole, so a refresh discards the earlier list.
				commMap = (Map<String, Object>) action.t;
				commendInfos = (List<CommendInfo>) commMap.get("commends");

				// Ends the pull-to-refresh state whether this reply came from the first load or
				// from a refresh.
				lv_commend.onRefreshComplete();

				adapter.notifyDataSetChanged();

				break;
			case ReqID.GET_TEACHER_RECOMMEND_BOOKS:
				Map<String, Object> map = (Map<String, Object>) action.t;
				int total = (Integer) map.get("total");
				commendBooks = (List<CommendBook>) map.get("books");
				// Sends one book-data request per recommended book, each carrying a single guid
				// wrapped by toDQMStringArray.
				for (int i = 0; i < commendBooks.size(); i++) {
					CommendBook commendBook = commendBooks.get(i);
					String guids = StringUtil
							.toDQMStringArray(new String[] { commendBook
									.getGuid() });
					Action actions = BookDataActionFactory
							.createGetBookDataAction(guids, TAG);
					RequestManager.execute(actions);

				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters every grid adapter that getView created, so none keeps receiving bus events
		// after the screen is gone.
		for (RecommendBookAdapter bookAdapter : bookAdapters) {
			Controller.eventBus.unregister(bookAdapter);
		}
	}

	public class CommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (commendInfos != null && commendInfos.size() > 0) ? commendInfos
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retview;
			final ViewHolder holder;
			// Reuses the recycled row's holder; the child views are looked up only when a row is
			// freshly inflated.
			if (convertView != null) {
				retview = convertView;
				holder = (ViewHolder) retview.getTag();
			} else {
				holder = new ViewHolder();

				retview = View
						.inflate(context, R.layout.class_recommend_item, null);
				holder.user_head = (ImageView) retview
						.findViewById(R.id.user_head);
				holder.user_nickname = (TextView) retview
						.findViewById(R.id.user_nickname);
				holder.recommend_book_count = (TextView) retview
						.findViewById(R.id.recommend_book_count);
				holder.recommend_time = (TextView) retview
						.findViewById(R.id.recommend_time);
				holder.recommend_tv_content = (SapnnableTextView) retview
						.findViewById(R.id.recommend_tv_content);

				holder.gv_recommonnd_book = (GridView) retview
						.findViewById(R.id.gv_recommonnd_book);
				retview.setTag(holder);
			}
			final CommendInfo commendInfo = commendInfos.get(position);

			final UserInfo user = commendInfo.getUser();
			CommendData commendData = commendInfo.getCommend();
			holder.user_nickname.setText(user.getName() + "(老师)");
			// The count is the length of the recommendation's book array, so three books give
			// 推荐了这3本书给你.
			holder.recommend_book_count.setText("推荐了这" + commendData.getBooks().length+"本书给你");
			holder.recommend_time.setText(TimeUtil.getTime(commendData.getTime()));
			holder.recommend_tv_content.setText("推荐附言：" + commendData.getText());

			holder.user_head.setTag(user.getShelfno());
			util.getUserHead(user, user.getSex(), holder.user_head, 2);

			// Tapping the head opens that teacher's detail screen, with the shelfno passed as an
			// extra.
			holder.user_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MycenterFriendsDetailActivity.class);
					intent.putExtra("shelfno", user.getShelfno());
					startActivity(intent);
				}
			});

			// A new grid adapter is made on every getView call, recycled rows included, and each
			// is added to bookAdapters for onDestroy.
			RecommendBookAdapter bookAdapter = new RecommendBookAdapter(
					context, classid, commendData.getBooks(), position,
					holder.gv_recommonnd_book, getFragmentManager());
			bookAdapters.add(bookAdapter);
			holder.gv_recommonnd_book.setAdapter(bookAdapter);

			// When a height is already stored for this row position, it is applied to the grid;
			// otherwise the grid keeps its layout height.
			if (RecommendBookAdapter.viewHeight.containsKey(position)) {
				ViewGroup.LayoutParams params = holder.gv_recommonnd_book
						.getLayoutParams();
				params.height = RecommendBookAdapter.viewHeight.get(position);
				holder.gv_recommonnd_book.setLayoutParams(params);
			}
			return retview;
		}
	}

	public static class ViewHolder {
		public TextView user_nickname;
		public ImageView user_head;
		public SapnnableTextView recommend_tv_content;
		public GridView gv_recommonnd_book;
		public TextView recommend_book_count;
		public TextView recommend_time;
	}
}
