/*
 * Shows a search box in the reader menu for the book whose "guid" comes in the arguments. Pressing
 * Enter sends a page-search action, and the reply comes back through onEventMainThread, which
 * shows a result count and fills the list. The query and the result list are static, so they
 * outlive this instance, and initData puts them back on the next onCreateView. A successful
 * CLOSE_BOOK action from any other tag clears both.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.SeachActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.PageInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.jalrenex.phone.PhoneStateUtil;

import java.util.List;

@SuppressWarnings("unused")
public class SeachFragment extends BaseFragment
{
	public final static String TAG = SeachFragment.class.getName();
	
	private String guid;
	private EditText read_menu_et_seach;

	private TextView read_menu_tv_result;
	private ListView read_menu_lv_result;
	/**
	 * Shared by every instance. It is written on each Enter press and reset to an empty string
	 * when the book closes.
	 */
	private static String searchText;

	private Context context;

	/**
	 * Null means no search has finished since the last book close. An empty list means the last
	 * search found nothing. initData and onEventMainThread both rely on this difference.
	 */
	private static List<PageInfo> seachList = null;
	private View view;
	
	
	public SeachFragment() {
        // Required empty public constructor
    }
	public static SeachFragment newInstance(){
		return new SeachFragment();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// newInstance sets no arguments, so the caller must attach a Bundle holding "guid" before
		// the fragment is shown.
		guid = getArguments().getString("guid");
		// init has to run first, because initData and setListener both use the views it looks up.
		init();
		initData();
		setListener();

		return view;
	}

	private void initData() {
		if (!TextUtils.isEmpty(searchText)) {
			read_menu_et_seach.setText(searchText);
		}
		// When no earlier result exists, the list and count are left alone. An earlier empty
		// result still gets the no-match text and an empty adapter.
		if (seachList != null) {
			if (seachList.size() > 0) {
				// Builds the count text from two string resources around the result size, with the
				// number in red.
				Spanned string = StringUtil.getString(R.string.seach_s_countStart,
						R.string.seach_s_countEnd, seachList.size(), context,
						Color.RED);
				read_menu_tv_result.setText(string);
			} else {
				read_menu_tv_result.setText(R.string.seach_s_isNotConditon);
			}
			ReadSeachAdapter rsAdapger = new ReadSeachAdapter(context,
					seachList, searchText);
			read_menu_lv_result.setAdapter(rsAdapger);
		}
	}
	/**
	 * 初始化位置
	 */
	private void init() {
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.read_menu_seach, null);
		read_menu_et_seach = (EditText) view
				.findViewById(R.id.read_menu_et_seach);
		read_menu_tv_result = (TextView) view
				.findViewById(R.id.read_menu_tv_result);
		read_menu_lv_result = (ListView) view
				.findViewById(R.id.read_menu_lv_result);
	}


	/**
	 * 搜索的点击事件
	 */
	private void setListener() {
		read_menu_et_seach.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so the matching key-up does not send
				// a second request.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						searchText = read_menu_et_seach.getText().toString()
								.trim();
						Logger.i(TAG, searchText);
						// The text is trimmed first, so input made only of spaces counts as empty
						// and shows a toast instead of searching.
						if (searchText.equals("")) {
							PromptManager.showToast(context,
									R.string.seach_s_isNotConditon);
							return false;
						} else {
							// 隐藏键盘
							PhoneStateUtil.hideKeyBroad(context);
							// 显示进度条
							PromptManager.showProgressDialog(context);
							// The action carries this fragment's TAG, which onEventMainThread
							// checks to pick out its own reply.
							Action action = SeachActionFactory.createSeachPageAction(searchText,guid,TAG);
							RequestManager.execute(action);
							return false;

						}
					}
				}
				return false;
			}

		});
	}

	@Override
	public void onEventMainThread(Action action){
		if (TAG.equals(action.tag)) {
			if (action.reqid==ReqID.POSITION_RETRIEVAL) {
				// On a nonzero error the old results stay on screen, but the progress dialog is
				// still closed below.
				if (action.error==0) {
					if (action.t!=null) {
						seachList = (List<PageInfo>) action.t;
						if (seachList.size()>0) {
							Spanned string=	StringUtil.getString(R.string.seach_s_countStart, R.string.seach_s_countEnd,
									seachList.size(), context,  Color.RED);
							read_menu_tv_result.setText(string);
						} else {
							read_menu_tv_result.setText(R.string.seach_s_isNotConditon);
							PromptManager.showToast(context, "没有所搜内容！");
						}
						ReadSeachAdapter rsAdapger = new ReadSeachAdapter(
								context, seachList, searchText);
						read_menu_lv_result.setAdapter(rsAdapger);
					}
				}
				// 关闭进度条
				PromptManager.closeProgressDialog();
			}
		} else {
			// Actions from other tags only matter here when they close the book. A successful
			// close wipes the static query and results so the next book starts clean.
			if (action.reqid==UIReqID.CLOSE_BOOK) {
				if ((action.error==0)) {
					searchText="";
					seachList=null;
				}
			}
		}
	}
}
