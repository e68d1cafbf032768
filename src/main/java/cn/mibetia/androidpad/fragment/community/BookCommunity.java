/*
 * Shows the community screen, where a row of radio buttons swaps one child fragment into
 * bookcommunity_ll_container and a write button opens BookCommunityWriteNew. The three dynamic
 * tabs all use CommunityDynamicFragment. Each instance is created once, on first use, with a
 * "number" argument of 1, 2 or 3, and is kept in its own field so later clicks reuse it along with
 * its loaded rows. The message and private-letter fragments are cached the same way. initView
 * wires the listeners, shows the user's head when logged in and opens the class tab first.
 */
package cn.mibetia.androidpad.fragment.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.activity.BookCommunityWriteNew;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.fragment.mycenter.PrivateletterFragment;
import cn.mibetia.lexin.R;

/**
 * 书籍广场界面
 */
public class BookCommunity extends BaseFragment implements View.OnClickListener {

	private LinearLayout bookcommunity_ll_container;
	private Button bookcommun_writenews;

	View view;
	public RadioButton radio_private_letter,// 我的私信
			radio_message,// 互动消息
			radio_care_dynamic,// 关注动态
			radio_school,// 逛逛首页
			radio_grade;// 班级动态

	// 各界面的Fragment
	public PrivateletterFragment privateletter;// 私信
	public MessageFragment messageFragment;// 互动消息
	public CommunityDynamicFragment fragGrade;// 班级动态
	public CommunityDynamicFragment fragCare;// 关注动态
	public CommunityDynamicFragment fragStroll;// 逛逛

	private Context context;
	public RadioButton user_head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so initView runs only once. On later calls the
		// view is first detached from its previous parent so it can be returned and attached again
		// without already having a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.bookcommunity, null);
			context = getActivity();
			initView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bookcommunity_ll_container = (LinearLayout) view
				.findViewById(R.id.bookcommunity_ll_container);

		radio_care_dynamic = (RadioButton) view
				.findViewById(R.id.radio_care_dynamic);
		radio_grade = (RadioButton) view.findViewById(R.id.radio_grade);
		radio_school = (RadioButton) view.findViewById(R.id.radio_school);
		radio_message = (RadioButton) view.findViewById(R.id.radio_message);
		radio_private_letter = (RadioButton) view
				.findViewById(R.id.radio_private_letter);
		bookcommun_writenews = (Button) view
				.findViewById(R.id.bookcommun_writenews);
		user_head = (RadioButton) view
				.findViewById(R.id.bookcommun_userhead);

		// Every tab and the write button route to onClick below. user_head gets no listener here.
		radio_care_dynamic.setOnClickListener(this);
		radio_grade.setOnClickListener(this);
		radio_school.setOnClickListener(this);
		radio_message.setOnClickListener(this);
		radio_private_letter.setOnClickListener(this);
		bookcommun_writenews.setOnClickListener(this);
		// 已登录时显示用户头像
		getUserHead();

		// 初始化班级动态界面
		initGradDynamic();
	}

	@Override
    public void onEventMainThread(Action event) {
       super.onEventMainThread(event);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each case either builds or reuses the cached fragment for that tab and replaces the
		// container's content with it. The write-post case instead starts a new activity and
		// leaves the container as it is.
		case R.id.radio_care_dynamic:
			// 关注动态界面数据
			initCareDynamic();
			break;
		case R.id.radio_grade:
			// 初始化班级动态界面
			initGradDynamic();
			break;
		case R.id.radio_school:
			// 逛逛客户端数据
			homeInit();
			break;
		case R.id.radio_message:
			// 互动消息界面
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
			}
			replaceFragment(R.id.bookcommunity_ll_container, messageFragment,
					this);
			break;
		case R.id.radio_private_letter:
			// 私信界面
			if (privateletter == null) {
				privateletter = new PrivateletterFragment();
			}
			replaceFragment(R.id.bookcommunity_ll_container, privateletter,
					this);
			break;
		case R.id.bookcommun_writenews:// 写帖子
			Intent writNewsintent = new Intent(getActivity(),
					BookCommunityWriteNew.class);
			startActivity(writNewsintent);
			break;
		default:
			break;
		}
	}

	// 班级动态界面
	private void initGradDynamic() {
		// The class feed is built only once with number 2, which CommunityDynamicFragment uses to
		// pick the class request. Later calls just put the existing instance back into the
		// container.
		if (fragGrade == null) {
			fragGrade = new CommunityDynamicFragment();
			Bundle bundleGrade = new Bundle();
			bundleGrade.putInt("number", 2);// 1关注，2班级，3逛逛客户端
			fragGrade.setArguments(bundleGrade);
		}
		// 切换界面
		replaceFragment(R.id.bookcommunity_ll_container,
				fragGrade, this);
	}

	// 关注动态界面
	private void initCareDynamic() {
		// Same lazy pattern as the class tab, with number 1 for the attention feed.
		if (fragCare == null) {
			fragCare = new CommunityDynamicFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("number", 1);// 1关注，2班级，3逛逛客户端
			fragCare.setArguments(bundle);
		}
		replaceFragment(R.id.bookcommunity_ll_container,
				fragCare, this);
	}

	// 设置用户自己的用户头像
	public void getUserHead() {
		// Runs only when GloableParams.userinfo is set. The shelf number is stored as user_head's
		// tag before UserInfoUtils loads the head image into it, and UserInfoUtils is given the
		// button's parent view.
		if (null != GloableParams.userinfo) {// 已经登录的。
			UserInfoUtils util = UserInfoUtils.getInstance(context,
					(ViewGroup) user_head.getParent());
			user_head
					.setTag(GloableParams.userinfo.getShelfno());
			util.getUserHead(GloableParams.userinfo,
					GloableParams.userinfo.getSex(), user_head,
					2);
		}
	}

	// 逛逛界面
	private void homeInit() {
		// Same lazy pattern with number 3 for the stroll feed.
		if (fragStroll == null) {
			fragStroll = new CommunityDynamicFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("number", 3);// 1关注，2班级，3逛逛客户端
			fragStroll.setArguments(bundle);
		}
		replaceFragment(R.id.bookcommunity_ll_container, fragStroll, this);
	}

}
