/*
 * Shows a class's student points ranking in a grid, loading it page by page. onCreateView sets up
 * the grid and asks for the first page. Scrolling to the last row asks for the next page. Each
 * page is a request through RequestManager, and the reply comes back in onEventMainThread.
 * setBrList adds the reply to the shared list that the inner adapter draws from.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserGradeUtil;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.StudentRankInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.jalrenex.widget.holder.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudengGradeRankFragment extends BaseFragment{
	private static final String TAG = StudengGradeRankFragment.class.getName();
	private static final int type = 20;
	private GridView view;
	private StudentGradAdapter adapter;
	private int classID;
	private List<StudentRankInfo> list;
	/**
	 * Start of the page requested from the server; it moves forward by count on each next-page
	 * call, so the requests use 1, 21, 41 and so on.
	 */
	private int begin = 1;
	private int count = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before the adapter, because getCount reads this list's size.
		list = new ArrayList<StudentRankInfo>();
		view = (GridView) View.inflate(context, R.layout.studeng_grad_rank_layout, null);
		// The fragment must be created with an arguments Bundle; a missing Bundle throws here.
		classID = getArguments().getInt("classID");
		adapter = new StudentGradAdapter();
		view.setAdapter(adapter);
		view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//当滚动到最后一个时候
					if (view.getLastVisiblePosition()+1 == list.size()) {
						requestBookData();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The first load uses begin as it is (1), without moving it forward.
		requestBookData(TAG);
		return view;
	}

	public void setBrList(List<StudentRankInfo> brList) {
		// An empty page moves begin back, so the next scroll asks for the same start again; e.g.
		// 41 goes back to 21, then to 41 on the next request.
		if (brList.size()==0) {
			begin = begin - count;
		} else {
			list.addAll(brList);
		}
		// Shown only when nothing at all has loaded, not when a later page comes back empty.
		if (list.size() == 0) {
			showToast("还没有学生获得积分哦！");
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 召唤下一页
	 */
	public void requestBookData() {
		// begin moves forward before the request is sent, and setBrList moves it back if the page
		// is empty.
		begin = begin + count;
		requestBookData(TAG);
	}

	/**
	 * 获取学生积分排行
	 * @param tag
	 */
	public void requestBookData(String tag) {
		PromptManager.showTransParentDialog(context);
		//type:显示班级排名
		//consultid:团队id
		//bookid:书id
		//begin:开始页数
		//count:每页数目
		//tag:任务标识
		Action action = CommunityActionFactory.getStudentRank(type, classID, 0, begin, count, TAG);
		// Nothing is returned here; the reply is posted later to onEventMainThread.
		RequestManager.execute(action);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		//802:班级排行
		if (event.reqid == ReqID.STUDENT_RANK && TAG.equals(event.tag)) {
			if (event.error == 0) {
				// On success the payload is a map that holds the page under the key "users".
				Map<String, List<StudentRankInfo>> t = (Map<String, List<StudentRankInfo>>)event.t;
				List<StudentRankInfo> brList = t.get("users");
				setBrList(brList);
			}
			// The loading dialog is closed for matching replies whether or not they had an error.
			PromptManager.closeTransParentDialog();
		}
	}
	
	class StudentGradAdapter extends BaseAdapter {
		Map<String, String> map = new HashMap<String, String>();
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only new rows are inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.studeng_grad_rank_item, null);
			}
			ImageView student_grade_header = ViewHolder.get(convertView, R.id.student_grade_header);
			TextView student_grade_sex = ViewHolder.get(convertView, R.id.student_grade_sex);
			TextView student_grade_name = ViewHolder.get(convertView, R.id.student_grade_name);
			TextView student_grade_nickname = ViewHolder.get(convertView, R.id.student_grade_nickname);
			TextView student_grade_grade = ViewHolder.get(convertView, R.id.student_grade_grade);
			TextView student_grade_collect = ViewHolder.get(convertView, R.id.student_grade_collect);
			StudentRankInfo studentRankInfo = list.get(position);
			final UserInfo user = studentRankInfo.getUser();
			HeaderLoderFactory.createLoader(user, student_grade_header);
			student_grade_name.setText(user.getName());
			// A sex value of 1 shows the male icon, and any other value shows the female icon.
			if (user.getSex() == 1) {
				student_grade_sex.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.profile_male));
			} else {
				student_grade_sex.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.profile_female));
			}
			// The title comes from the points value and sex, and the same points value is shown
			// below it.
			student_grade_nickname.setText(UserGradeUtil.getNickName(studentRankInfo.getSortval(),user.getSex()));
			student_grade_grade.setText("积分："+studentRankInfo.getSortval());
			
			CollectLoader loader2 = new CollectLoader();
			loader2.setParams(user.getShelfno(), student_grade_collect);
			// Tapping the avatar opens the detail activity for this user's shelfno.
			student_grade_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MycenterFriendsDetailActivity.class);
					intent.putExtra("shelfno", user.getShelfno());
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
}
