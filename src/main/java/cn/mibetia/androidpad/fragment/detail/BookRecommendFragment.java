/*
 * Runs a book recommend dialog with two tabs, class and student, and swaps the matching child
 * fragment into one container while recolouring the tab labels. Both child fragments receive the
 * same "guid" argument, copied from this fragment's own arguments. The confirm click sends no
 * request itself. It posts CONFIRM_RECOMMEND on Controller.eventBus, addressed by the class name
 * of the child that recommendAddress selects. Close and back post CLOSE_BOOK_DETAIL and
 * SKIP_DETAIL to BookDetailMainFragment.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BookRecommendFragment extends BaseFragment {

	public static final String TAG = BookRecommendFragment.class.getName();
	@ViewInject(R.id.book_alert_recommend_class)
	TextView book_alert_recommend_class;
	@ViewInject(R.id.book_alert_recommend_student)
	TextView book_alert_recommend_student;
	@ViewInject(R.id.book_recommend_alert_back)
	TextView book_recommend_alert_back;
	@ViewInject(R.id.book_recommend_alert_close)
	TextView book_recommend_alert_close;
	@ViewInject(R.id.book_recommend_alert_title)
	TextView book_recommend_alert_title;
	private View view;
	private BookRecommendClassFragment classFragment;
	private BookRecommendStudentFragment studentFragment;
	private String guid;
	/**
	 * Which tab is active: 0 is the class tab and 1 is the student tab. It starts at 0, which
	 * matches the class fragment shown on first creation.
	 */
	private int recommendAddress;
	/**
	 * Tab colours filled by initData: colorSelect comes from a resource and colorUnselect is
	 * white. They are read only by changeColor.
	 */
	private int colorSelect;
	private int colorUnselect;

	public static BookRecommendFragment create() {
		return new BookRecommendFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		// The inflated view is cached, so building the view again reuses it and builds the child
		// fragments and guid only once. onDestroy clears the cache so a later creation starts
		// fresh.
		if (view == null) {
			view = inflater.inflate(R.layout.book_alert_recommend_layout,
					container, false);
			ViewUtils.inject(this, view);
			// The fragment's arguments must carry "guid". If no arguments were set, getArguments()
			// returns null and this line throws.
			guid = getArguments().getString("guid");
			classFragment = BookRecommendClassFragment.create();
			Bundle args = new Bundle();
			args.putString("guid", guid);
			// The same Bundle instance is handed to both children as their arguments.
			classFragment.setArguments(args);
			studentFragment = BookRecommendStudentFragment.create();
			studentFragment.setArguments(args);
			// The class tab is shown first to match recommendAddress's default of 0. changeColor
			// is not called here, so the first tab colours are whatever the layout sets.
			replaceChildFragment(R.id.book_alert_recommend_container,
					classFragment, this);
			initData();
		}
		return view;
	}
	private void sendRequest(){
		String guids = StringUtil.toDQMStringArray(new String[]{guid});
		Action action = BookDataActionFactory.createGetBookDataAction(guids,
				TAG);
		RequestManager.execute(action);
		Action action1 = BookDataActionFactory.createGetBookImagePostAction(
				guid, TAG);
		RequestManager.execute(action1);
	}
	private void initData() {
		colorSelect = getResources().getColor(R.color.btn_recommend_color);
		colorUnselect = context.getResources().getColor(
				android.R.color.white);
	}

	@OnClick(R.id.book_recommend_alert_close)
	public void closeBookAlert(View v) {
		Controller.eventBus.post(ResponseFactory.create(
				UIReqID.CLOSE_BOOK_DETAIL, null,
				BookDetailMainFragment.class.getName()));
	}

	@OnClick(R.id.book_recommend_alert_back)
	public void backBookDetail(View v) {

		Controller.eventBus.post(ResponseFactory.create(
				UIReqID.SKIP_DETAIL, null,
				BookDetailMainFragment.class.getName()));
	}

	@OnClick(R.id.book_recommend_alert)
	public void bookRecommend(View v) {
		// Nothing is posted while GloableParams.isConnect is false; a toast asks the user to go
		// online instead.
		if (GloableParams.isConnect) {
			// A value other than 0 or 1 posts nothing.
			if (recommendAddress == 0) {
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.CONFIRM_RECOMMEND, null,
						BookRecommendClassFragment.class.getName()));
			} else if (recommendAddress == 1) {
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.CONFIRM_RECOMMEND, null,
						BookRecommendStudentFragment.class.getName()));
			}
		} else {
			showToast("联网才能推荐哦！");
		}
	}

	@OnClick(R.id.book_alert_recommend_class)
	public void recommendToClass(View v) {
		replaceChildFragment(R.id.book_alert_recommend_container, classFragment,
				this);
		changeColor(v);
		// This is set after the swap, so the next confirm is routed to the class fragment.
		recommendAddress = 0;
	}

	void changeColor(View v) {
		// The chosen tab gets white text on a colorSelect background, and the other tab gets
		// colorSelect text with no background. Any view id other than the student tab is treated
		// as the class tab.
		if (v.getId() == R.id.book_alert_recommend_student) {
			book_alert_recommend_student.setTextColor(colorUnselect);
			book_alert_recommend_student.setBackgroundColor(colorSelect);
			book_alert_recommend_class.setTextColor(colorSelect);
			book_alert_recommend_class.setBackgroundDrawable(null);
		} else {
			book_alert_recommend_class.setTextColor(colorUnselect);
			book_alert_recommend_class.setBackgroundColor(colorSelect);
			book_alert_recommend_student.setTextColor(colorSelect);
			book_alert_recommend_student.setBackgroundDrawable(null);
		}
	}

	@OnClick(R.id.book_alert_recommend_student)
	public void recommendToStudent(View v) {
		replaceChildFragment(R.id.book_alert_recommend_container, studentFragment,
				this);
		changeColor(v);
		// The next confirm goes to BookRecommendStudentFragment.
		recommendAddress = 1;
	}

	@Override
	public void onEventMainThread(Action event) {
		event.tag.equals(TAG);
	}

	@Override
	public void onDestroy() {
		// Clearing the cached view makes onCreateView inflate and inject again next time.
		view = null;
		super.onDestroy();
	}
}
