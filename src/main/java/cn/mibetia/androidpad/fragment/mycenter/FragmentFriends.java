/*
 * Shows a grid of users. When the arguments carry currentFrag 1, it requests the student list for
 * classID, then the online flags for all of those shelf numbers, and redraws the adapter after
 * each reply. Each cell shows name, student number, avatar, two counts and, in class view, an
 * online label. Counts not yet in the userStat cache are fetched per cell by a RequestStat, which
 * registers on the event bus, fills that cell's text views when its own reply arrives, and caches
 * the stats. The fragment listens to the bus only between onResume and onPause, and reuses its
 * inflated view across onCreateView calls.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtil;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.db.bean.UserStat;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.jalrenex.widget.holder.ViewHolder;
import com.jalrenex.widget.holder.WBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FragmentFriends extends BaseFragment  {
	private View friendview;
	// UI
	private GridView gridView;
	/**
	 * A random tag for each instance, so this fragment's replies on the shared bus are told apart
	 * from others.
	 */
	protected String TAG = UUID.randomUUID().toString();
	// 用户好友请求数据
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * Online flags matched to userInfos by position: 0 shows the offline label, and any other
	 * value shows the online one.
	 */
	private List<Integer> onLines = new ArrayList<Integer>();
	/**
	 * Statistics cache keyed by shelf number, filled by RequestStat replies and checked before a
	 * new request is made.
	 */
	private Map<String, UserStat> userStat = new HashMap<String, UserStat>();
	private MycenterFriendsAdapter adapter;
	// 判断当前是否是好友界面或者班级界面
	private int currentIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once, and later calls return the same instance.
		if (friendview == null) {
			setContentView(inflater);
			setListener();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) friendview.getParent();
			if (parent != null) {
				// The cached view is detached from its old parent so it can be attached again;
				// removeAllViews also removes that parent's other children.
				parent.removeAllViews();
			}
		}
		return friendview;
	}

	/**
	 * 设置页面
	 * 
	 */
	private void setContentView(LayoutInflater inflater) {
		// Inflating with a null root drops the XML root's layout params, so they are set here by
		// hand.
		friendview = inflater.inflate(R.layout.mycenter_friends, null);
		gridView = (GridView) friendview
				.findViewById(R.id.mycenter_gv_friends);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		friendview.setLayoutParams(params);
	}

	/**
	 * 设置监听
	 * 
	 */
	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						MycenterFriendsDetailActivity.class);
				intent.putExtra("shelfno", userInfos.get(position).getShelfno());
				// The online flag is added only in class view once the flags have arrived; it is
				// read at the same position as userInfos.
				if (onLines != null && onLines.size() > 0
						&& currentIn == 1) {
					intent.putExtra("isOnline", (Serializable) onLines.get(position));
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		UserInfoUtils.isCommuUserInfo = false;
		adapter = new MycenterFriendsAdapter();
		gridView.setAdapter(adapter);
		// 获取用户主页类型（是自己的还是班级的）
		currentIn = getArguments().getInt("currentFrag");
		if (currentIn == 1) {
			int classid = getArguments().getInt("classID");
			Action action = LoginActionFactory.getStudentList(classid, "1", TAG);
			RequestManager.execute(action);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so replies reach this fragment only while it is resumed.
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action res) {
		// Only successful replies with this fragment's tag are handled, and error replies are
		// dropped.
		if (TAG.equals(res.tag) && res.error == 0) {
			switch (res.reqid) {
			case ReqID.GET_STUDENT_LIST:
				// The adapter is notified here and again on reqid 123, once online statuses arrive.
				userInfos = (List<UserInfo>) res.t;
				adapter.notifyDataSetChanged();
				// Shelf numbers are sent as a JSON array in userInfos order, so the flags that
				// come back can be read by cell position.
				if (userInfos.size() > 0) {
					List<String> shelfnos = new ArrayList<String>();
					for (int i = 0; i < userInfos.size(); i++) {
						shelfnos.add(userInfos.get(i).getShelfno());
					}
					Action action = LoginActionFactory.getUserOnLine(
							JSON.toJSONString(shelfnos), TAG);
					RequestManager.execute(action);
				}
				break;
			case ReqID.USER_ONLINE:
				// The list is replaced, and setChildData reads it by position.
				onLines = (List<Integer>) res.t;
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * 好友适配器
	 * 
	 */
	public class MycenterFriendsAdapter extends WBaseAdapter {
		@Override
		public int getCount() {
			return userInfos.size();
		}
		

		@Override
		public Object getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getChildView(int position, View convertView, ViewGroup parent) {
			return View.inflate(context, R.layout.mycenter_friends_item, null);
		}

		@Override
		public void setChildData(int position, View convertView, ViewGroup parent) {
			ImageView iv_icon = ViewHolder.get(convertView,
					R.id.mycenter_friends_iv_icon);
			TextView tv_nickname = ViewHolder.get(convertView,
					R.id.mycenter_friends_tv_nickname);

			TextView is_online = ViewHolder.get(convertView,
					R.id.is_online);

			TextView collection_count = ViewHolder.get(convertView,
					R.id.collection_count);
			TextView note_count = ViewHolder.get(convertView, R.id.note_count);
			TextView user_stu_number = ViewHolder.get(convertView,
					R.id.user_stu_number);
			UserInfo info = userInfos.get(position);
			tv_nickname.setText(info.getName());
			user_stu_number.setText("学号:" + UserInfoUtil.parserStudentNo(info));
			// Cached stats are filled in at once. Otherwise a new RequestStat is started for this
			// cell, and the count views keep their old text until it replies.
			if(userStat.containsKey(info.getShelfno())){
				UserStat stat = userStat.get(info.getShelfno());
				if (stat != null) {
					collection_count
							.setText(new StringBuilder(String.valueOf(stat
									.getCollect())).toString());
					// The note count is postil plus comment plus score; for example 3 + 2 + 5
					// gives 10.
					int note = stat.getPostil()
							+ stat.getComment() + stat.getScore();
					note_count.setText(new StringBuilder(String.valueOf((note)))
							.toString());
				}
			}else{
				new RequestStat().onRequest(info,collection_count,note_count); 
			}
			iv_icon.setTag(info.getShelfno());
			HeaderLoderFactory.createLoader(info,iv_icon);
			// The label is set only in class view once the flags exist; otherwise it keeps its
			// layout text.
			if (onLines != null && onLines.size() > 0
					&& currentIn == 1) {
			if(onLines.get(position)==0){
				is_online.setText("离线");
				is_online.setTextColor(context.getResources().getColor(R.color.text_color_black));
			}else{
				is_online.setTextColor(context.getResources().getColor(R.color.red2));
				is_online.setText("在线");
			}
			}

			Logger.i(TAG, "MycenterFriendsAdapter  "+ position);
		}

	}

	/**
	 * A one-shot helper for each cell: it sends a statistics request and writes the reply into the
	 * text views passed in.
	 */
	public class RequestStat {
		/**
		 * A tag unique to this helper, so each reply reaches only the views of the cell that asked
		 * for it.
		 */
		private final String RequestStatTag = UUID.randomUUID().toString();
		private TextView collection_count;
		private TextView note_count;
		private UserInfo info;
		public void onRequest(UserInfo info ,TextView collection_count,TextView note_count) {
			this.collection_count = collection_count;
			this.note_count = note_count;
			this.info = info;
			Action action = CommunityActionFactory.getUserStatisInfo(
					info.getShelfno(), RequestStatTag);
			RequestManager.execute(action);
			// The helper stays registered until its reply arrives; the handler below then
			// unregisters it.
			Controller.eventBus.register(this);
		}
		public void onEventMainThread(Action event) {
			if (RequestStatTag.equals(event.tag)) {
				// It unregisters before reading the payload, so each helper handles only one
				// reply. A null payload leaves the views unchanged and caches nothing.
				Controller.eventBus.unregister(this);
				UserStat stat = (UserStat) event.t;
				if (stat != null) {
					collection_count.setText(new StringBuilder(String.valueOf(stat.getCollect())).toString());
					int notecount = stat.getPostil()+ stat.getComment() + stat.getScore();
					note_count.setText(new StringBuilder(
							String.valueOf(notecount)).toString());
					// After caching, later redraws of this shelf number skip the request.
					userStat.put(info.getShelfno(), stat);
				}
			}
		}
		
	}
}
