/*
 * Shows one teacher's recommended books for a class in a grid, filling each cell from several
 * independent replies. initView requests up to 100 recommendations for the teacher shelfno passed
 * as an argument. That reply stores commendBooks and sends one batched statistics request for all
 * their guids. getView then lazily requests book data and a resource brief for each guid, marking
 * each as pending with a null map entry. Every reply stores its result and redraws the grid.
 * viewMap, bookDataMap and bookStatMap are static, so results outlive the instance and a guid seen
 * before is not requested again.
 */
package cn.mibetia.androidpad.fragment.myclass;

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
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.action.factory.RecommendActionFactory;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.BookStat;
import cn.mibetia.androidpad.db.bean.CommendBook;
import cn.mibetia.androidpad.db.bean.CommendInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.net.ImageLoaderSingle;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.jalrenex.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommondBookTeacherFragment extends BaseFragment {

	private int classid;
	private ImageLoaderSingle loaderImage;
	private View view;
	private CommendAdapter adapter;
	private GridView gv_recommend;
	/**
	 * Keyed by guid; a null value means the resource request is still pending or came back null.
	 */
	private static Map<String, BookResource> viewMap = new HashMap<String, BookResource>();
	/**
	 * Public and static, keyed by guid. GET_BOOK_DATA must store its result under exactly the guid
	 * getView used, or the pending null entry is never replaced.
	 */
	public static Map<String, BookData> bookDataMap = new HashMap<String, BookData>();
	/**
	 * Filled only by BOOK_STATIS_INFO replies and never cleared; putAll overwrites older counts
	 * for the same guid.
	 */
	private static Map<String, BookStat> bookStatMap = new HashMap<String, BookStat>();
	private List<CommendInfo> commendInfos;
	private Map<String, Object> commMap;
	private UserInfoUtils util;
	private List<CommendBook> commendBooks;
	ArrayList<BookData> bookInfos = new ArrayList<BookData>();

	private String TAG = RecommondBookTeacherFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.recmommond_book_teacher, null);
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
		// The teacher's shelfno comes as a String argument alongside the int classID.
		String teacherShelfno = bundle.getString("shelfno");
		context = getActivity();
		// The GET_TEACHER_RECOMMEND_BOOKS reply closes this dialog.
		PromptManager.showTransParentDialog(context);

		gv_recommend = (GridView) view.findViewById(R.id.class_gv_recommend);
		adapter = new CommendAdapter();
		gv_recommend.setAdapter(adapter);
		loaderImage = ImageLoaderSingle.getInstance(context, gv_recommend);

		// Requests page 1 with a size of 100, so only the first 100 recommendations can appear.
		Action action = RecommendActionFactory.getTeacherRecommendBooks(
				teacherShelfno, 1, 100, classid, TAG);
		RequestManager.execute(action);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action action) {
		super.onEventMainThread(action);
		if (action.tag.equals(TAG)) {
			Action getBooksAction;
			Map<String, BookStat> mapstat;
			switch (action.reqid) {
			case ReqID.GET_TEACHER_LIST:
				List<UserInfo> users = (List<UserInfo>) action.t;
				// Takes the first listed user as the teacher and asks for 20 of that teacher's
				// books for the classid echoed in the params.
				getBooksAction = RecommendActionFactory
						.getTeacherRecommendBooks(users.get(0).getShelfno(), 1,
								20, Integer.valueOf(
										action.params.get("classid"))
										.intValue(), TAG);
				RequestManager.execute(getBooksAction);
				break;
			case ReqID.GET_TEACHER_RECOMMEND_BOOKS:
				PromptManager.closeTransParentDialog();
				Map<String, Object> map = (Map<String, Object>) action.t;
				// A null reply leaves the grid as it was, though the dialog has already been
				// closed.
				if (map == null) {
					break;
				}
				int total = (Integer) map.get("total");
				commendBooks = (List<CommendBook>) map.get("books");

				// Statistics for all recommended books are requested at once, with the guids
				// serialised as a JSON array. An empty or missing list only shows a toast.
				if(commendBooks != null && commendBooks.size() > 0){
					List<String> guids  = new ArrayList<String>();
					for (int i = 0; i < commendBooks.size(); i++) {
						guids.add(commendBooks.get(i).getGuid());
					}
					Action  action1 = CommunityActionFactory.getBookStatisInfo(JSON.toJSONString(guids), TAG);
					RequestManager.execute(action1);
				}else{
					showToast("该老师还没有推荐图书！");
				}
				break;

			case ReqID.BOOK_STATIS_INFO:
				mapstat = (Map<String, BookStat>) action.t;
				if (mapstat == null) {
					break;
				}
				// Merges into the static map, so counts for guids from other teachers stay
				// available.
				bookStatMap.putAll(mapstat);
				adapter.notifyDataSetChanged();
				break;
			case ReqID.GET_BOOK_DATA:
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) action.t;
				String guid = action.params.get("guids");
				// 这里是解析后java中只有一个入参guid
				guid = guid.substring(2, guid.length() - 2);
				// A null or empty result leaves the pending null in place, so the cell stays blank
				// and no new request is sent for that guid.
				if (bookDatas != null && !bookDatas.isEmpty()) {
					bookDataMap.put(guid, bookDatas.get(0));
				}
				adapter.notifyDataSetChanged();
				break;
			case ReqID.GET_BOOK_RESOURCE:
				BookResource br = (BookResource) action.t;
				// The brief is stored under the guid even when it is null, which stops the cell
				// from requesting it again.
				viewMap.put(action.params.get("guid"), br);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public class CommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (commendBooks != null && commendBooks.size() > 0) ? commendBooks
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
			if (convertView != null) {
				retview = convertView;
				holder = (ViewHolder) retview.getTag();
			} else {
				holder = new ViewHolder();
				retview = View.inflate(context, R.layout.recommond_book_item,
						null);
				holder.iv_book_iamge = (ImageView) retview
						.findViewById(R.id.iv_book_iamge);
				holder.book_name = (TextView) retview
						.findViewById(R.id.book_name);
				holder.book_auther = (TextView) retview
						.findViewById(R.id.book_auther);
				holder.book_detail = (TextView) retview
						.findViewById(R.id.book_detail);
				holder.book_note_count = (TextView) retview.findViewById(R.id.book_note_count);
				holder.book_note_time  = (TextView) retview.findViewById(R.id.book_note_time);

				retview.setTag(holder);
			}
			final CommendBook commendBook = commendBooks.get(position);
			String guid = commendBook.getGuid();
			// Text fields are cleared first because a recycled cell may still show another book's
			// values.
			holder.book_note_count.setText("");
			holder.book_name.setText("");
			holder.book_auther.setText("");
			holder.book_detail.setText("");

			if(bookStatMap.containsKey(guid) && bookStatMap.get(guid) != null){
				BookStat stat = bookStatMap.get(guid);
				// The note count adds postils and comments, so 4 postils and 6 comments show
				// 读书笔记(10).
				holder.book_note_count.setText("读书笔记("+(stat.getPostil() + stat.getComment())+")");
			}

			holder.iv_book_iamge.setTag(guid);
			loaderImage.getImage(guid, holder.iv_book_iamge, 0);

			// a null entry marks a request that is already on its way
			if (!bookDataMap.containsKey(guid)) {
				bookDataMap.put(guid, null);
				String guids = StringUtil.toDQMStringArray(new String[] { guid });
				Action actions = BookDataActionFactory.createGetBookDataAction(
						guids, TAG);
				RequestManager.execute(actions);
			} else {
				BookData bookData = bookDataMap.get(guid);
				if (bookData != null) {
					holder.book_name.setText(bookData.getName());
					// Quotes and brackets are stripped from the authors text, so ["A","B"] becomes
					// A,B.
					String authors = bookData.getAuthors().replace("\"", "")
							.replace("[", "").replace("]", "");
					holder.book_auther.setText(authors);
				}

			}

			// Resource briefs use the same pending marker as book data: the null entry put before
			// the request stops later redraws from sending it twice.
			if (!viewMap.containsKey(guid)) {
				viewMap.put(guid, null);
				Action action = BookDataActionFactory
						.createGetBookResourceAction(guid, TAG);
				RequestManager.execute(action);
			} else {
				if (viewMap.get(guid) != null) {
					holder.book_detail.setText(viewMap.get(guid).getBrief());
				}

			}

			holder.book_note_time.setText(TimeUtil.getStrTime(commendBook.getTime()+""));
			holder.iv_book_iamge.setOnClickListener(new View.OnClickListener() {
				// Each cell's listener keeps its own dialog, so taps while that dialog is visible
				// do not open a second copy.
				BookDetailMainFragment dialog;

				@Override
				public void onClick(View v) {
					if (dialog == null || !dialog.isVisible()) {
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", commendBook.getGuid());
						dialog.setArguments(args);
						dialog.show(getFragmentManager(), TAG);
					}
				}
			});

			return retview;
		}
	}

	/**
	 * Holds one grid cell's views; it is stored as the cell's tag and reused when the cell is
	 * recycled.
	 */
	public class ViewHolder {

		public ImageView iv_book_iamge;
		public TextView book_name;
		public TextView book_auther;
		public TextView book_detail;

		public TextView book_note_count;
		public TextView book_note_time;

	}
}
