/*
 * Shows a dialog in which a teacher picks classes and books and sends a recommendation with a
 * required text. When the view is created, it requests the books for the tag id in the arguments
 * and adds one check box per class from GloableParams.classInfos. The book grid is filled only
 * when the matching Action reply arrives, and every returned book starts out selected. The class
 * boxes and the grid rows edit two selection lists, checkList and userBooksCheckList, which
 * recommendConfirm reads to build the request. A CLASS_RECOMMEND reply shows a toast and closes
 * the dialog, and onDismiss removes the fragment from its manager.
 */
package cn.mibetia.androidpad.fragment.shelf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.RecommendActionFactory;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.buissutil.ClassInfoParser;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.fragment.DialogFragment;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.HWCheckBox;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalrenex.widget.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐图书
 */
public class BookRecommendFragment extends DialogFragment {

	/**
	 * Every request this dialog sends carries this tag, so onEventMainThread can pick out the
	 * replies meant for it.
	 */
	public static final String TAG = BookRecommendFragment.class.getName();

	// 推荐给该老师所带班级学生提示
	@ViewInject(R.id.recommend_student_title)
	TextView recommend_student_title;

	/**
	 * initData appends one check box per class to this container.
	 */
	@ViewInject(R.id.recommend_class)
	LinearLayout recommend_class;

	/**
	 * This grid gets its adapter only after the tag's books arrive, so until then it is empty.
	 */
	@ViewInject(R.id.recommend_student_gv)
	GridView recommend_student_gv;

	@ViewInject(R.id.book_alert_close)
	Button book_alert_close;

	@ViewInject(R.id.book_recommend_confirm)
	Button book_recommend_confirm;

	@ViewInject(R.id.recommend_student_content)
	EditText recommend_student_content;

	/**
	 * The inflated root is kept across onCreateView calls so that inflation and injection run
	 * once; onDestroy clears it.
	 */
	private View view;

	// 选中的班级
	private ArrayList<ClassInfo> checkList;

	// 该标签下学生的图书列表
	private List<UserBook> userBooks;

	// 选中的图书
	private List<UserBook> userBooksCheckList;

	/**
	 * This id is read in send from the "userTagId" argument, so the caller must supply that key.
	 */
	private int userTagId;

	public static BookRecommendFragment create() {
		return new BookRecommendFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set first, because createCheckBox and the grid adapter build views with
		// it.
		context = getActivity();
		super.onCreate(savedInstanceState);

		// This asks for a dialog without a title; onCreateDialog also removes the title feature
		// from the window.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		if (view == null) {
			view = inflater
					.inflate(
							R.layout.book_alert_recommend_mutil_book_layout,
							container, false);
			ViewUtils.inject(this, view);
		}

		// The request is sent on every onCreateView call, even when the view is reused, and the
		// grid stays empty until the reply comes back.
		send();
		// Both selection lists are created here, and getUserBookByTag adds to userBooksCheckList,
		// so the lists must exist before that reply is handled.
		initData();

		return view;
	}

	/**
	 * 请求学生所读图书
	 */
	private void send() {
		userTagId = getArguments().getInt("userTagId");
		Action getTag = ShelfActionFactory.getUserBookByTag(userTagId, TAG);
		RequestManager.execute(getTag);
	}

	/**
	 * 绘制视图
	 */
	private void initData() {

		userBooksCheckList = new ArrayList<UserBook>();
		checkList = new ArrayList<ClassInfo>();

		// Each class in the global list gets one box; if the list has no classes, nothing is added
		// and confirm will always stop at the class check.
		for (int i = 0; i < GloableParams.classInfos.size(); i++) {
			HWCheckBox cb = createCheckBox(GloableParams.classInfos, i);
			recommend_class.addView(cb);
		}
	}

	/**
	 * 关闭推荐界面
	 */
	@OnClick(value = R.id.book_alert_close)
	public void closeAlert(View v) {
		dismiss();
	}

	/**
	 * 确认推荐
	 */
	@OnClick(value = R.id.book_recommend_confirm)
	public void recommendConfirm(View v) {
		// The checks run in order: network, text, class, book. The first one that fails shows its
		// toast, and no request is sent.
		if(GloableParams.isConnect){
			// 班级推荐
			String recommend_des = recommend_student_content.getText()
					.toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty.
			if(TextUtils.isEmpty(recommend_des)){
				showToast("推荐内容不能为空!");
				return ;
			}else if(checkList.size() == 0){
				showToast("您还没选择要推荐的班级!");
				return ;
			}else if(userBooksCheckList.size() == 0){
				showToast("您还没选择要推荐的图书!");
				return;
			}else{
				// Each selected class and book is turned into a string through the named getter,
				// and the results are joined for the request.
				String classids = StringUtil.toString(checkList, "getClassid");
				String guids = StringUtil.toDQMString(userBooksCheckList,"getGuid");
				Action action = RecommendActionFactory.classRecommend(classids,
						guids, recommend_des, TAG);
				// 推荐图书
				RequestManager.execute(action);
			}
		}else{
			showToast("联网才能推荐哦！");
		}
		
	}

	/**
	 * 复选框
	 * 
	 * @param list
	 * @param i
	 * @return
	 */
	private HWCheckBox createCheckBox(List<ClassInfo> list, int i) {
		// 老师所具有的班级
		HWCheckBox check = (HWCheckBox) new HWCheckBox(context);
		// The ClassInfo is final so the listener can add or remove this exact object.
		final ClassInfo ci = list.get(i);
		check.setText(ClassInfoParser.parser(ci));

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The box state is mirrored into checkList; remove depends on ClassInfo equality
				// to find the entry.
				if (isChecked) {
					checkList.add(ci);
				} else {
					checkList.remove(ci);
				}
			}
		});
		return check;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// 去除标题
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onEventMainThread(Action event) {
		// Only replies tagged with TAG are handled, and each handler then checks its own request
		// id.
		if (event.tag.equals(TAG)) {
			getUserBookByTag(event);
			recommend(event);
		}
	}

	/**
	 * 推荐书籍
	 * 
	 * @param event
	 */
	private void recommend(Action event) {
		// Success is inferred only from a reply with this id arriving; the reply's content is not
		// inspected.
		if (event.reqid == ReqID.CLASS_RECOMMEND) {
			PromptManager.showToast(context, "推荐成功！");
			dismiss();
		}
	}

	/**
	 * 获取针对某一标签学生的书籍
	 * 
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	private void getUserBookByTag(Action event) {
		if (event.reqid == EngineID.GET_USER_BOOL_BY_TAG) {
			// The reply payload is cast to a list of books without a type check.
			userBooks = (List<UserBook>) event.t;
			// Every fetched book starts selected, so confirming without touching the grid
			// recommends all of them.
			userBooksCheckList.addAll(userBooks);
			recommend_student_gv.setAdapter(new UserBookAdapter());
		}
	}

	/**
	 * This adapter reads userBooks for its rows and uses userBooksCheckList as the selection state
	 * of each row.
	 */
	class UserBookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userBooks.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are reused, and their child views are looked up again through ViewHolder
			// on each bind.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.book_alert_recommend_user_book_layout, null);
			}
			ImageView book_alert_recommend_iv = ViewHolder.get(convertView,
					R.id.book_alert_recommend_iv);
			final TextView book_alert_recommend_check = ViewHolder.get(
					convertView, R.id.book_alert_recommend_check);
			final UserBook userBook = userBooks.get(position);

			BookCoverLoaderFactory.createLoader(userBook.getGuid(),
					book_alert_recommend_iv);

			// A new listener is set on every bind, so the toggle state and the check drawable are
			// taken from userBooksCheckList each time a row view is bound.
			book_alert_recommend_check.setBackgroundDrawable(context.getResources().getDrawable(
					userBooksCheckList.contains(userBook) ? R.drawable.book_alert_check_checked
							: R.drawable.book_alert_check_unchecked));
			convertView.setOnClickListener(new View.OnClickListener() {

				// This flag holds what the next click will do: true means the click adds the book.
				// For a book that is already selected it starts as false, so the first click
				// deselects it and the second selects it again.
				private boolean isChecked = !userBooksCheckList.contains(userBook);

				@Override
				public void onClick(View v) {
					if (isChecked) {
						userBooksCheckList.add(userBook);
						book_alert_recommend_check.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.book_alert_check_checked));

					} else {
						userBooksCheckList.remove(userBook);
						book_alert_recommend_check.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.book_alert_check_unchecked));

					}
					// The flag is flipped after each click, so clicks alternate between adding and
					// removing.
					isChecked = !isChecked;
				}
			});
			return convertView;
		}

	}

	/**
	 * The fragment removes itself so the manager does not keep it after the dialog closes. A
	 * dismissal as the view is destroyed is left to the fragment manager.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (isResumed()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy() {
		// Clearing the view lets a later instance inflate a fresh layout; the fragment leaves the
		// bus only if it is still registered.
		view = null;
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		super.onDestroy();
	}
}
