/*
 * Lets the user recommend a book to one or more classes with a text message. On the first view it
 * adds one checkbox per entry in GloableParams.classInfos, and ticking or unticking one adds or
 * removes that class in checkList. A CONFIRM_RECOMMEND event tagged with this class name, arriving
 * while the fragment is visible, checks the message and the selection, then sends the class
 * recommendation request. The CLASS_RECOMMEND reply shows a toast, and on success posts
 * CLOSE_BOOK_DETAIL to BookDetailMainFragment.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.RecommendActionFactory;
import cn.mibetia.androidpad.buissutil.ClassInfoParser;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.HWCheckBox;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendClassFragment extends BaseFragment {

	/**
	 * Holds the last created instance; onDestroy clears it only when it is still this one.
	 */
	private static BookRecommendClassFragment dialog;
	public static final String TAG = BookRecommendClassFragment.class.getName();
	private View view;
	@ViewInject(R.id.book_recommend_content)
	EditText book_recommend_content;

	@ViewInject(R.id.recommend_class)
	LinearLayout recommend_class;

	@ViewInject(R.id.book_recommend_confirm)
	Button book_recommend_confirm;

	public static BookRecommendClassFragment create() {

		dialog = new BookRecommendClassFragment();

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		super.onCreate(savedInstanceState);

		// Cached so the checkboxes and checkList are built only once per view.
		if (view == null) {

			view = inflater.inflate(R.layout.book_alert_recommend_class_layout,
					container, false);
			ViewUtils.inject(this, view);
			guid = this.getArguments().getString("guid");
			initData();
		}

		return view;
	}

	/**
	 * 存放多选-选中的班级
	 */
	private List<ClassInfo> checkList;

	private String guid;

	private void initData() {
		checkList = new ArrayList<ClassInfo>();
		// The class list is read once, so classes added to it later get no checkbox in this view.
		int size = GloableParams.classInfos.size();
		for (int i = 0; i < size; i++) {
			LinearLayout cb = createCheckBox(GloableParams.classInfos, i);
			recommend_class.addView(cb);
		}
	}

	public void confirmRecommend(Action event) {
		// Every instance shares the same tag, so only a visible fragment reacts to the confirm
		// event.
		if(event.reqid == UIReqID.CONFIRM_RECOMMEND && this.isVisible()){
			// The text is trimmed first, so input made only of spaces counts as empty and is
			// refused.
			String content = book_recommend_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("推荐内容不能为空!");
			} else if (checkList.size() == 0) {
				showToast("您还没选择要推荐的班级!");
			} else {

				// Joins the class ids of the ticked entries, via getClassid, into one request
				// string.
				String classids = StringUtil.toString(checkList, "getClassid");
				String guids = StringUtil.toDQMString(guid);

				Action action = RecommendActionFactory.classRecommend(classids,
						guids, content, TAG);
				RequestManager.execute(action);

			}
		}
	}

	@Override
	public void onEventMainThread(Action event) {
		if (event.tag.equals(TAG)) {
			recommendBook(event);
			confirmRecommend(event);
		}

	}

	private void recommendBook(Action event) {
		if (event.reqid == ReqID.CLASS_RECOMMEND) {

			// error 0 means success. Error 131 is split by busierror into four messages, and any
			// other code shows no toast.
			if (event.error == 0) {

				showToast("推荐成功！");
				Action action = ResponseFactory.create(
						UIReqID.CLOSE_BOOK_DETAIL, null,
						BookDetailMainFragment.class.getName());
				Controller.eventBus.post(action);
			}
			else if (event.error == 131) {
				if (event.busierror == 1100) {
					showToast("只能推荐给您所属的班级！");
				} else if (event.busierror == 13) {
					showToast("图书已下架");
				} else if (event.busierror == 14) {
					showToast("您的操作被禁止，请与管理员联系！");
				} else if (event.busierror == 15) {
					showToast("您输入的文字过长！");
				}
			}
		}
	}

	/**
	 * The returned checkbox is added to a LinearLayout by initData, and its listener keeps
	 * checkList in step with its checked state.
	 */
	private HWCheckBox createCheckBox(List<ClassInfo> list, int i) {
		final ClassInfo ci = list.get(i);
		HWCheckBox check = new HWCheckBox(context);
		check.setText(ClassInfoParser.parser(ci));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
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
	public void onDestroy() {
		// Clearing the cached view makes a recreated view rebuild its checkboxes and start with an
		// empty checkList.
		view = null;
		if (dialog == this) {
			dialog = null;
		}
		super.onDestroy();
	}

}
