/*
 * Shows a reading summary for each student in one class as a list, built from two chained
 * requests. The class statistics arrive first as a TreeMap keyed by student shelfno. Its keys fill
 * sia, which maps list position to shelfno, and are also joined into a quoted list for a second
 * user-info request. The adapter reads statLists, sia and userMap on each redraw. Rows show
 * minutes, pages, comment and postil counts as soon as the statistics arrive, and gain a name and
 * student number once userMap is filled.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassStat;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ReadStatisFragment extends BaseFragment{

	private int classid;
	private ListView lv_read_statis;
	private View view;
	private CommendAdapter adapter;
	private String TAG = ReadStatisFragment.class.getName();
	/**
	 * Sorted by shelfno, so list positions follow ascending shelfno. It stays null until the first
	 * statistics reply, and getCount treats null as an empty list.
	 */
	private TreeMap<Integer, ClassStat> statLists;
	private SparseIntArray sia = new SparseIntArray();
	/**
	 * Keyed by shelfno as a String. It starts empty so getView can call containsKey before any
	 * user info has arrived.
	 */
	Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated and initView run only once per fragment instance, so the statistics
		// are requested once and later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.read_statis, null);
			initView();
		} else {
			// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;
	}

	private void initView(){
		Bundle bundle = getArguments();
		// Expects an int "classID" argument; getArguments must not return null here.
		classid = bundle.getInt("classID");
		lv_read_statis = (ListView) view.findViewById(R.id.lv_read_statis);
		adapter = new CommendAdapter();
		lv_read_statis.setAdapter(adapter);
		initData();
	}

	private void initData() {
		Action action = CommunityActionFactory.getClassStatisInfo(classid, "", TAG);
		RequestManager.execute(action);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventMainThread(Action action) {
		super.onEventMainThread(action);
		// Only replies tagged with this class's name are handled; actions for other screens on the
		// same bus are ignored.
		if(action.tag.equals(TAG)){
			switch (action.reqid) {
			case ReqID.CLASS_STATIS_INFO:
				statLists = (TreeMap<Integer, ClassStat>)action.t;
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				Set<Integer> keys=statLists.keySet();
				Iterator<Integer> it=keys.iterator();
				// For keys 3 and 7 the loop leaves sb as ['3','7', and sets sia to 0→3 and 1→7.
				int i= 0;
				while(it.hasNext()){
					Integer key=it.next();
					sb.append("'"+key+"',");
					// list position -> shelfno of the student
					sia.put(i++, key);
				}
				// Only the trailing comma is removed. With no keys, lastIndexOf gives -1, nothing
				// is deleted and the list becomes "[]".
				int lastComma = sb.lastIndexOf(",");
				if (lastComma >= 0) {
					sb.deleteCharAt(lastComma);
				}
				sb.append("]");
				// Rows are drawn now with statistics only; names fill in when the GET_USER_DATA
				// reply arrives.
				adapter.notifyDataSetChanged();
				Action action1 = UserInfoActionFactory.getUserInfo(sb.toString(), TAG);
				RequestManager.execute(action1);
				break;
			case ReqID.GET_USER_DATA:
				// On a non-zero error userMap keeps its previous content, so rows stay without
				// names.
				if(action.error == 0){
					userMap = (Map<String, UserInfo>) action.t;
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * The row count follows statLists. getItem and getItemId return fixed values, so rows are told
	 * apart only by position.
	 */
	public class CommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (statLists != null && statLists.size() > 0) ? statLists.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View retview;
			final ViewHolder holder;
			if (convertView != null) {
				retview = convertView;
				holder = (ViewHolder) retview.getTag();
			} else {
				retview = View.inflate(context, R.layout.read_statis_item,null);
				holder = new ViewHolder();
				holder.tv_stu_number = (TextView) retview.findViewById(R.id.tv_stu_number);
				holder.tv_stu_name = (TextView) retview.findViewById(R.id.tv_stu_name);
				holder.tv_read_time = (TextView) retview.findViewById(R.id.tv_read_time);
				holder.tv_read_page = (TextView) retview.findViewById(R.id.tv_read_page);
				holder.tv_shuping = (TextView) retview.findViewById(R.id.tv_shuping);
				holder.tv_pizhu = (TextView) retview.findViewById(R.id.tv_pizhu);
				retview.setTag(holder);
			}

			// Position is mapped back to a shelfno through sia because a TreeMap has no lookup by
			// index.
			Integer shelfno = sia.get(position);
			ClassStat cst = statLists.get(shelfno);
			holder.tv_read_time.setText(cst.getDuration()+"分钟");
			holder.tv_read_page.setText(cst.getPage()+"页");
			holder.tv_shuping.setText(cst.getComment()+"");
			holder.tv_pizhu.setText(cst.getPostil()+"");

			// userMap is keyed by shelfno as text, so the Integer is turned into a String before
			// the lookup.
			if(userMap.containsKey(shelfno+"")){
				UserInfo userInfo = userMap.get(shelfno+"");
				holder.tv_stu_name.setText(userInfo.getName());
				// The extend field is parsed as JSON, and a student number is shown only when it
				// holds a "studentno" key.
				JSONObject object = JSON.parseObject(userInfo.getExtend());
				if(object != null && object.containsKey("studentno")){
					holder.tv_stu_number.setText(object.getString("studentno"));
				}


			}

			return retview;
		}
	}

	public static class ViewHolder {
		public TextView tv_stu_number;
		public TextView tv_stu_name;
		public TextView tv_read_time;
		public TextView tv_read_page;
		public TextView tv_shuping;
		public TextView tv_pizhu;
	}
}
