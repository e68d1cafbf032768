/*
 * Hosts two tabs for the book whose guid comes from the arguments: the user's own reviews in
 * CommentMeFragment and everyone's in CommentOtherFragment. A radio-button click builds or reuses
 * the matching child fragment, restyles both buttons through checkRb, and swaps the child into
 * readmenu_annotation_control. The view is inflated only once and kept, but every onCreateView
 * call reopens the "me" tab.
 */
package cn.mibetia.androidpad.fragment.read.menu.discuss;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.lexin.R;

/**
 * 批注
 */
public class CommentFragment extends BaseFragment implements
		View.OnClickListener {
	public static final String TAG = "DicussFragment";
	private View view;
	private Activity context;

	/**我的书评*/
	private RadioButton read_menu_discuss_tv_me;
	/**云平台批注*/
	private RadioButton read_menu_discuss_tv_other;
	private CommentMeFragment annotationMeFragment;
	private CommentOtherFragment annotattionOtherFragment;
	/**
	 * Button currently styled as selected; both create methods point it at the opposite button
	 * just before restyling.
	 */
	private RadioButton checkRb;
	private String guid;

	public static CommentFragment newInstance() {
		return new CommentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Because the view is kept, guid and the listeners are set up only on the first call; the
		// arguments must carry "guid".
		if (null == view) {
			guid = getArguments().getString("guid");
			view = LayoutInflater.from(context).inflate(
					R.layout.read_menu_annotation, null);
			read_menu_discuss_tv_me = (RadioButton) view
					.findViewById(R.id.read_menu_discuss_tv_me);
			read_menu_discuss_tv_other = (RadioButton) view
					.findViewById(R.id.read_menu_discuss_tv_other);
			setListener();
		}
		// Runs on every call, so coming back to this fragment always shows the "me" tab.
		createDicussMeFragment();
		return view;
	}

	/**
	 * 设置Rb的监听
	 */
	private void setListener() {
		read_menu_discuss_tv_other.setOnClickListener(this);
		read_menu_discuss_tv_me.setOnClickListener(this);
	}

	/**
	 * 改变rb的文字颜色,以及背景颜色
	 * @param rb
	 */
	private void changeRbTextColor(RadioButton rb) {
		// Nothing changes when rb is already the styled button. Otherwise the old button goes gray
		// on white and rb gets white text on the sky-blue corner drawable.
		if (checkRb.getId() != rb.getId()) {
			checkRb.setTextColor(getResources().getColor(R.color.gray));
			checkRb.setBackgroundColor(getResources().getColor(
					android.R.color.white));
			
			checkRb = rb;
			rb.setTextColor(getResources().getColor(android.R.color.white));
			rb.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_skyblue_corner));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_menu_discuss_tv_me:
			createDicussMeFragment();
			break;
		case R.id.read_menu_discuss_tv_other:
			createDicussOtherFragment();
			break;

		default:
			break;
		}
	}

	/**
	 * 创建我的批注Fragment
	 */
	private void createDicussMeFragment() {
		// Built once and reused on later clicks; its arguments carry the same guid as this
		// fragment.
		if (annotationMeFragment==null) {
			annotationMeFragment = CommentMeFragment.newInstance();
			Bundle args = new Bundle();
			args.putString("guid", guid);
			annotationMeFragment.setArguments(args);
		}
		// Pointing checkRb at the other button makes the id check in changeRbTextColor differ, so
		// the "me" button is restyled as selected even on a repeat click.
		checkRb = read_menu_discuss_tv_other;// 班批注
		changeRbTextColor(read_menu_discuss_tv_me);
		changeFragment(annotationMeFragment);
	}

	/**
	 * 创建班批注Fragment
	 */
	private void createDicussOtherFragment() {
		if (annotattionOtherFragment==null) {
			annotattionOtherFragment = CommentOtherFragment.newInstance();
			Bundle args = new Bundle();
			args.putString("guid", guid);
			annotattionOtherFragment.setArguments(args);
		}
		// Same trick as the "me" tab, mirrored so the "other" button always ends up styled as
		// selected.
		checkRb = read_menu_discuss_tv_me;// 个人批注
		changeRbTextColor(read_menu_discuss_tv_other);
		changeFragment(annotattionOtherFragment);		
	}

	/**
	 * 切换批注fragment
	 * @param fragment
	 */
	public void changeFragment(Fragment fragment){		
		FragmentManager sfm = getFragmentManager();
		FragmentTransaction bt = sfm.beginTransaction();
		// replace removes whatever child is in the container before adding this one.
		bt.replace(R.id.readmenu_annotation_control, fragment) ;
		bt.commit() ;
	}
}
