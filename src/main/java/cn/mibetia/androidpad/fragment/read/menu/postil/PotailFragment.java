/*
 * Hosts two tabs of annotations for one book, which is identified by the "guid" argument: the
 * user's own annotations and everyone's. The root view is inflated once and returned again on
 * later onCreateView calls, and each call selects the "me" tab. A radio click creates the matching
 * child fragment on first use, passing the same guid. It then moves the highlight using checkRb
 * and puts that fragment into readmenu_annotation_control.
 */
package cn.mibetia.androidpad.fragment.read.menu.postil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.lexin.R;

public class PotailFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String TAG = "DicussFragment";
	
	/**
	 * 阅读本书中自己发布的批注
	 */
	private RadioButton read_menu_discuss_tv_me;
	/**
	 * 阅读本书其他人发布的批注
	 */
	private RadioButton read_menu_discuss_tv_other;
	private String guid;
	private Activity context;

	private View view;
	private PotstilMeFragment annotationMeFragment;
	private PotstilOtherFragment annotattionOtherFragment;

	/**
	 * The button currently drawn as selected; changeRbTextColor restyles it and then replaces it
	 * with the new one.
	 */
	private RadioButton checkRb;


	/**
	 * 
	 * @return 返回该实例对象
	 */
	public static PotailFragment newInstance() {
		return new PotailFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			context = getActivity();
			// guid, the inflation and the listeners happen only on the first call; a cached view
			// keeps the guid it was built with.
			if(view==null){
			guid = getArguments().getString("guid");
			view = LayoutInflater.from(context).inflate(
					R.layout.read_menu_annotation, null);

			read_menu_discuss_tv_me = (RadioButton) view
					.findViewById(R.id.read_menu_discuss_tv_me);
			read_menu_discuss_tv_other = (RadioButton) view
					.findViewById(R.id.read_menu_discuss_tv_other);
			setListener();
			}
			// Outside the null check, so returning to a cached view always goes back to the "me"
			// tab.
			createDicussMeFragment();
		return view;
	}

	private void setListener() {
		read_menu_discuss_tv_other.setOnClickListener(this);
		read_menu_discuss_tv_me.setOnClickListener(this);
	}

	/**
	 * Does nothing when rb already has checkRb's id; otherwise it greys the old button on white
	 * and paints rb white on the sky-blue corner drawable.
	 */
	private void changeRbTextColor(RadioButton rb) {
		if (checkRb.getId()!=rb.getId()){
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
	 * 创建个人讨论的fragment
	 */
	private void createDicussMeFragment() {
		// The child fragment is created once and reused on later switches, so its guid argument is
		// set only at creation.
		if (annotationMeFragment == null) {
			annotationMeFragment = PotstilMeFragment.newInstance();
			Bundle mMeBundle = new Bundle();
			mMeBundle.putString("guid", guid);
			annotationMeFragment.setArguments(mMeBundle);
		}
		// checkRb is forced to the other button so that the id check in changeRbTextColor always
		// differs and the styling always runs, even if "me" was already selected.
		checkRb=read_menu_discuss_tv_other;
		changeRbTextColor(read_menu_discuss_tv_me);
		replaceFragment(R.id.readmenu_annotation_control, annotationMeFragment);
	}

	/**
	 * 创建其他人讨论的fragment
	 */
	private void createDicussOtherFragment() {
		if (annotattionOtherFragment == null) {
			annotattionOtherFragment = PotstilOtherFragment.newInstance();
			Bundle mOtherundle = new Bundle();
			mOtherundle.putString("guid", guid);
			annotattionOtherFragment.setArguments(mOtherundle);
		}
		// Same trick as the "me" tab: checkRb is pointed at the "me" button first so the "other"
		// button is always restyled.
		checkRb=read_menu_discuss_tv_me;
		changeRbTextColor(read_menu_discuss_tv_other);
		replaceFragment(R.id.readmenu_annotation_control,
				annotattionOtherFragment);
	}

}
