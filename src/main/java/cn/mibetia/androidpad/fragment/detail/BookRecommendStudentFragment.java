/*
 * Lists the classes in GloableParams.classInfos as checkboxes. Checking a class loads its
 * students, from the map cache or through a GET_STUDENT_LIST request, into users, which feeds a
 * grid of student checkboxes. Ticked students gather in checkUserList. When the parent posts
 * CONFIRM_RECOMMEND, the entered text and the chosen students are sent as a BOOK_RECOMMEND
 * request. The reply shows a toast and, on success, posts CLOSE_BOOK_DETAIL. Only events whose tag
 * equals TAG are handled, and each of the three handlers sees every such event and filters by
 * reqid.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.RecommendActionFactory;
import cn.mibetia.androidpad.buissutil.ClassInfoParser;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.HWCheckBox;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendStudentFragment extends BaseFragment {

	public static final String TAG = BookRecommendStudentFragment.class
			.getName();
	/**
	 * Holds the instance most recently made by create(). onDestroy clears it only when it still
	 * points at the instance being destroyed.
	 */
	private static BookRecommendStudentFragment dialog;

	public static BookRecommendStudentFragment create() {
		BookRecommendStudentFragment ca = new BookRecommendStudentFragment();
		dialog = ca;
		return ca;
	}

	private View view;
	@ViewInject(R.id.book_recommend_confirm)
	Button book_recommend_confirm;
	@ViewInject(R.id.recommend_class)
	LinearLayout recommend_class;
	@ViewInject(R.id.recommend_student_gv)
	GridView recommend_student_gv;
	@ViewInject(R.id.recommend_content_choose_all)
	Button recommend_content_choose_all;
	@ViewInject(R.id.recommend_student_content)
	EditText recommend_student_content;

	/**
	 * Classes currently checked. A student list that arrives later is shown only if its class is
	 * still in this list.
	 */
	private List<ClassInfo> checkList;
	/**
	 * Students the user has picked. Their values are what confirmRecommend sends.
	 */
	private List<UserInfo> checkUserList;
	private List<ClassInfo> list;
	private List<UserInfo> users = new ArrayList<>();
	private StudentGridViewAdapter adapter;
	/**
	 * Cache of student lists keyed by classid, filled by the first reply for each class. Checking
	 * the class again reuses the cached list instead of sending a request.
	 */
	private SparseArray<List<UserInfo>> map = new SparseArray<List<UserInfo>>();
	/**
	 * "Choose all" flag. While it is true, each student checkbox the adapter builds is checked and
	 * added to checkUserList.
	 */
	private boolean isTure;
	private String guid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.book_alert_recommend_student_layout,
					container, false);
			ViewUtils.inject(this, view);
			checkList = new ArrayList<ClassInfo>();
			checkUserList = new ArrayList<UserInfo>();
			users = new ArrayList<UserInfo>();
			init();
			adapter = new StudentGridViewAdapter();
			recommend_student_gv.setAdapter(adapter);
		}
		return view;
	}

	private void init() {
		this.guid = this.getArguments().getString("guid");
		// One class checkbox per entry. The index is passed so createCheckBox can look up that
		// class.
		for (int i = 0; i < GloableParams.classInfos.size(); i++) {
			HWCheckBox cb = createCheckBox(GloableParams.classInfos, i);
			recommend_class.addView(cb);
		}
		recommend_content_choose_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the flag off clears every pick, including students ticked one by one.
				// Turning it on only sets the flag, and students are added as the adapter redraws
				// their checkboxes.
				if (isTure) {
					isTure = false;
					checkUserList.clear();
					recommend_content_choose_all.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.togger_false));
				} else {
					isTure = true;
					recommend_content_choose_all.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.togger_true));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void confirmRecommend(Action event) {
		// The visibility check keeps a hidden instance from acting on a confirm event.
		if (event.reqid == UIReqID.CONFIRM_RECOMMEND
				&& this.isVisible()) {
			String text = recommend_student_content.getText().toString()
					.trim();
			// Empty text is checked before the student selection, so with neither filled in only
			// the text message shows.
			if (TextUtils.isEmpty(text)) {
				this.showToast("推荐内容不能为空!");
			} else if (checkUserList.size() == 0) {
				this.showToast("您还没选择要推荐的学生!");
			} else {
				// The picks are joined by StringUtil.toDQMString using the method name
				// "getShelfno".
				String users = StringUtil.toDQMString(checkUserList,
						"getShelfno");
				Action action = RecommendActionFactory.bookRecommend(users,
						guid, text, TAG);
				RequestManager.execute(action);
			}
		}
	}

	@Override
	public void onEventMainThread(Action event) {
		if (event.tag.equals(TAG)) {
			recommendBook(event);
			getStudentByClassid(event);
			confirmRecommend(event);
		}
	}

	private void getStudentByClassid(Action event) {
		if (event.reqid == ReqID.GET_STUDENT_LIST) {
			@SuppressWarnings("unchecked")
			List<UserInfo> user = (List<UserInfo>) event.t;
			// The class id is read back from the request's params. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			int classid = Integer.valueOf(event.params.get("classid"));
			List<UserInfo> list = map.get(classid);
			// Only the first reply for a class is cached and shown, so duplicate replies are
			// ignored. If the class was unchecked before its reply arrived, the list is cached but
			// not added to users.
			if (list ==null) {
				map.put(classid, user);
				for (ClassInfo ci : checkList) {
					if (ci.getClassid() == classid) {
						users.addAll(user);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	private void recommendBook(Action event) {
		if (event.reqid == ReqID.BOOK_RECOMMEND) {
			// Error 0 is success. Any other value except 131 shows nothing.
			if (event.error == 0) {
				this.showToast("推荐成功！");
				// 推荐成功后关闭推荐窗体
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.CLOSE_BOOK_DETAIL, null,
						BookDetailMainFragment.class.getName()));
			} else if (event.error == 131) {
				// Under error 131, busierror picks one of four messages; any other busierror value
				// shows no toast.
				if (event.busierror == 1100) {
					this.showToast("只能推荐给您所属的班级！");
				} else if (event.busierror == 13) {
					this.showToast("图书已下架");
				} else if (event.busierror == 14) {
					this.showToast("您的操作被禁止，请与管理员联系！");
				} else if (event.busierror == 15) {
					this.showToast("您输入的文字过长！");
				}
			}
		}
	}

	private HWCheckBox createCheckBox(List<ClassInfo> list,final int i) {
		HWCheckBox check = new HWCheckBox(context);
		final ClassInfo ci = list.get(i);
		check.setText(ClassInfoParser.parser(ci));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With a cached list the students are appended at once. Otherwise the request's
				// reply is handled in getStudentByClassid.
				if (isChecked) {
					checkList.add(ci);
					List<UserInfo> list = map.get(ci.getClassid());
					if (list==null) {
						Action action = LoginActionFactory.getStudentList(ci.getClassid(), "", TAG);
						RequestManager.execute(action);
					} else {
						users.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Unchecking removes each of the class's students from both the grid and the
					// picks. If the class's reply has not arrived yet, there is nothing in map to
					// remove.
					checkList.remove(ci);
					int classid = ci.getClassid();
					List<UserInfo> list = map.get(classid);
					if (list!=null) {
						for (int i = 0; i < list.size(); i++) {
							users.remove(list.get(i));
							checkUserList.remove(list.get(i));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		return check;
	}

	@Override
	public void onDestroy() {
		view = null;
		if (dialog == this) {
			dialog = null;
		}
		super.onDestroy();
	}

	class StudentGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The grid size follows users, which grows and shrinks as classes are checked.
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new checkbox is built on every call and convertView is not reused. Its checked
			// state comes from isTure or from checkUserList, so a redraw keeps single picks.
			return createCheckBox(users.get(pos));
		}

		/**
		 * The listener keeps checkUserList in step with each tick, and the contains test stops
		 * duplicates.
		 */
		private HWCheckBox createCheckBox(final UserInfo ui) {
			HWCheckBox check = new HWCheckBox(context);
			check.setText(ui.getName());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!checkUserList.contains(ui)) {
							checkUserList.add(ui);
						}
					} else {
						checkUserList.remove(ui);
					}
				}
			});
			// The listener is attached before setChecked, so both it and this branch may add ui.
			// The contains guards keep checkUserList free of duplicates.
			if (isTure) {
				check.setChecked(true);
				if (!checkUserList.contains(ui)) {
					checkUserList.add(ui);
				}
			} else {
				check.setChecked(checkUserList.contains(ui));
			}
			return check;
		}
	}
}
