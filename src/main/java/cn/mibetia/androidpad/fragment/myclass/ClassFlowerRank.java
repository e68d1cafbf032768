/*
 * Displays a class's flower ranking as a three-place podium above a pull-to-refresh grid holding
 * the rest of the students, loaded a page at a time. initData sends a rank request tagged with
 * this fragment's TAG, and onEventMainThread handles the reply: it appends the page to userLists,
 * builds the adapter on the first success and fills the podium from the first three entries. Each
 * student's flower count comes from a separate statistics request. statMap records which shelfno
 * values have been requested or answered so each is fetched once, and each answer redraws both the
 * grid and the podium. Tapping a podium head or a grid cell opens the friend detail activity for
 * that student's shelfno.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.cache.MemoryCache;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.StudentRankInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.db.bean.UserStat;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.dravavex.common.PullToRefreshBase;
import com.dravavex.common.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 排行榜界面

public class ClassFlowerRank extends BaseFragment implements View.OnClickListener {
	/**
	 * Container whose child is swapped between the grid and the no-network view by getNoNetView
	 * and the STUDENT_RANK handler.
	 */
	private RelativeLayout community_rank_info_out; // 排行榜加载区域

	private TextView tv_nick_first, tv_flower_count_first;
	private TextView tv_nick_second, tv_flower_count_second;
	private TextView tv_nick_third, tv_flower_count_third;
	private ImageView iv_head_second, iv_head_first, iv_head_third;
	/**
	 * The grid shows only ranks four onward; the first three go to the podium views above it.
	 */
	private PullToRefreshGridView rank_gv_userinfo;

	private CommunityRankAdapter rankAdapter;

	/**
	 * Every student received so far, in server order across pages; indices 0 to 2 feed the podium
	 * and the adapter reads from index 3 on.
	 */
	private List<StudentRankInfo> userLists = new ArrayList<StudentRankInfo>();

	/**
	 * The most recent page as returned by the server; it is replaced on each successful
	 * STUDENT_RANK reply.
	 */
	private List<StudentRankInfo> cacheUserLists = new ArrayList<StudentRankInfo>();

	/**
	 * Cached lists keyed by currentType, one array per currentSex value: 0 reads rankMap, 1 reads
	 * rankMapBoy and 2 reads rankMapGirl, as chosen in getData.
	 */
	private SparseArray<List<StudentRankInfo>> rankMap = new SparseArray<List<StudentRankInfo>>();
	private SparseArray<List<StudentRankInfo>> rankMapBoy = new SparseArray<List<StudentRankInfo>>();

	private SparseArray<List<StudentRankInfo>> rankMapGirl = new SparseArray<List<StudentRankInfo>>();

	/**
	 * currentSex and currentType together pick which cached list and saved start position getData
	 * and loadMessage use; initView resets them to 0 and 1.
	 */
	private int currentSex = 0;
	private int currentType = 1;

	private MemoryCache cache = MemoryCache.getSingleInstance();

	/**
	 * One-based position of the next record to request; each successful page adds its size, so a
	 * first page of 20 rows moves it from 1 to 21 and the next pull-up asks from 21.
	 */
	private int startLoadPosition = 1;

	private Map<Integer, Integer> loadPositionMap = new HashMap<Integer, Integer>();

	private UserInfoUtils util;
	private boolean isUpLoad = false;

	/**
	 * Saved start positions keyed by currentType, read by loadMessage for the matching currentSex
	 * when a cached list is restored.
	 */
	Map<Integer, Integer> rankPosi = new HashMap<Integer, Integer>();
	Map<Integer, Integer> rankPosiBoy = new HashMap<Integer, Integer>();
	Map<Integer, Integer> rankPosiGirl = new HashMap<Integer, Integer>();
	private UserInfo userInfo;

	private String TAG = ClassFlowerRank.class.getName();
	/**
	 * Root view kept across onCreateView calls so the layout and the loaded data are built only
	 * once.
	 */
	private View view;
	private Context context;
	private int classid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the kept view may still be attached to its old parent, and a view that
		// has a parent cannot be attached again, so the old parent's children are cleared first.
		if (view == null) {// 减少UI加载
			view = inflater.inflate(R.layout.bookcommunity_ranking, null);
			context = getActivity();
			initView();
		} else {
			ViewGroup parent = (ViewGroup) view
					.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;

	}

	/**
	 * Binds all views and listeners, then starts the first load; it needs view and context set
	 * first, as onCreateView does before calling it.
	 */
	private void initView() {
		// Requires a "classID" int argument; if no arguments were set, this call throws.
		classid = getArguments().getInt("classID");
		userInfo = GloableParams.userinfo;
		community_rank_info_out = (RelativeLayout) view
				.findViewById(R.id.community_rank_info_out);
		rank_gv_userinfo = (PullToRefreshGridView) view
				.findViewById(R.id.community_rank_gv_content);
		util = UserInfoUtils.getInstance(context, rank_gv_userinfo);
		iv_head_second = (ImageView) view.findViewById(R.id.iv_head_second);
		tv_nick_second = (TextView) view.findViewById(R.id.tv_nick_second);
		tv_flower_count_second = (TextView) view
				.findViewById(R.id.tv_flower_count_second);

		iv_head_first = (ImageView) view.findViewById(R.id.iv_head_first);
		tv_nick_first = (TextView) view.findViewById(R.id.tv_nick_first);
		tv_flower_count_first = (TextView) view
				.findViewById(R.id.tv_flower_count_first);

		iv_head_third = (ImageView) view.findViewById(R.id.iv_head_third);
		tv_nick_third = (TextView) view.findViewById(R.id.tv_nick_third);
		tv_flower_count_third = (TextView) view
				.findViewById(R.id.tv_flower_count_third);

		rank_gv_userinfo
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down only ends the refresh animation; it neither reloads nor resets
						// the list.
						isUpLoad = true;
						rank_gv_userinfo.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up fetches the next page from startLoadPosition, and the new rows
						// are appended when the reply arrives.
						isUpLoad = true;
						GloableParams.currentIn = 4;
						initData();
						rank_gv_userinfo.onRefreshComplete();
					}
				});
		currentSex = 0;
		currentType = 1;

		rank_gv_userinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is relative to the grid and getItem adds 3, so the first cell opens the
				// student at userLists index 3.
				StudentRankInfo userInfo = (StudentRankInfo) rankAdapter
						.getItem(position);
				String shelfno = userInfo.getUser().getShelfno();

				Intent intent = new Intent(getActivity(),
						MycenterFriendsDetailActivity.class);
				intent.putExtra("shelfno", shelfno);
				startActivity(intent);

			}
		});
		initData();
	}

	View view_no_net;

	/**
	 * Only for event error 600404 is the rank area replaced with a no-network layout, which is
	 * created once and reused; tapping the area then sends the rank request again from the current
	 * startLoadPosition.
	 */
	private void getNoNetView(Action event) {
		if (event.error == 600404) {
			if (view_no_net == null) {
				view_no_net = View.inflate(context, R.layout.no_net_load_image,
						null);
				ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT);
				view_no_net.setLayoutParams(layoutParams);
			}
			community_rank_info_out.removeAllViews();
			community_rank_info_out.addView(view_no_net);
			community_rank_info_out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}
	}

	@Override
	public void onEventMainThread(Action event) {

		// Only replies carrying this fragment's TAG are handled, so events for other screens are
		// ignored; the loading dialog is closed before any branch runs.
		if (event.context != null && TAG.equals(event.tag)) {
			PromptManager.closeTransParentDialog();
			getNoNetView(event);
			switch (event.reqid) {
			case ReqID.USER_STATIS_INFO:// 获取用户统计信息

				String shelfno = event.params.get("shelfno");
				// On failure the shelfno is dropped from statMap, so the next getCommonStat or
				// getUserStatis call for that student requests it again instead of waiting on a
				// null entry.
				if (event.error != 0) {
					statMap.remove(shelfno);
					break;
				}
				UserStat stat = (UserStat) event.t;
				statMap.put(shelfno, stat);
				// After the stat is stored the grid rows redraw, and the podium counts are redrawn
				// with their real index so first, second and third each get their own colour.
				rankAdapter.notifyDataSetChanged();
				for (int i = 0; i < userLists.size(); i++) {
					StudentRankInfo userInfo = userLists.get(i);
					TextView view = null;
					if (i == 0) {
						view = tv_flower_count_first;
					} else if (i == 1) {
						view = tv_flower_count_second;
					} else if (i == 2) {
						view = tv_flower_count_third;
					} else {
						// Stops after three entries because only the podium needs this redraw.
						break;
					}
					getUserStatis(userInfo, view, i);
				}

				break;

			case ReqID.STUDENT_RANK:

				if (event.error == 0) {
					// A non-null view_no_net means the no-network layout is showing, so the grid
					// is put back and the field is cleared, and a later failure inflates that
					// layout afresh.
					if (view_no_net != null) {
						community_rank_info_out.removeAllViews();
						view_no_net = null;
						community_rank_info_out.addView(rank_gv_userinfo);
					}
					Map<String, Object> map = (Map<String, Object>) event.t;
					cacheUserLists = (List<StudentRankInfo>) map.get("users");
					int count = Integer.valueOf(map.get("count").toString()).intValue();
					if (cacheUserLists != null) {
						// Advances past this page and appends it, so userLists grows in rank order
						// across pull-ups.
						startLoadPosition += cacheUserLists.size();
						userLists.addAll(cacheUserLists);
						if (cacheUserLists != null && cacheUserLists.size() > 0) {

							// The podium is filled only when the adapter is first created, that is
							// from the first non-empty page; later pages only extend the grid.
							if (rankAdapter == null) {
								rankAdapter = new CommunityRankAdapter();
								rank_gv_userinfo.setAdapter(rankAdapter);
								for (int i = 0; i < cacheUserLists.size(); i++) {
									StudentRankInfo userInfo = cacheUserLists
											.get(i);
									if (i == 0) {
										setRankInfo(userInfo, tv_nick_first,
												tv_flower_count_first,
												iv_head_first);
										headOnclick(userInfo, iv_head_first);
									} else if (i == 1) {
										setRankInfo(userInfo, tv_nick_second,
												tv_flower_count_second,
												iv_head_second);
										headOnclick(userInfo, iv_head_second);
									} else if (i == 2) {
										setRankInfo(userInfo, tv_nick_third,
												tv_flower_count_third,
												iv_head_third);
										headOnclick(userInfo, iv_head_third);
									} else {
										break;
									}
								}
							}
							rankAdapter.notifyDataSetChanged();
							// A non-empty page leaves the switch here, so the toast below can only
							// follow an empty page.
							break;
						}

						// Shown only when the ranking is still empty.
						if (userLists.isEmpty()) {
							// An empty page that arrives after rows were loaded shows nothing.
							Toast.makeText(context, "还没有学生得到红花！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 绑定头像熟的点击事件
	 * 
	 * @param userInfo
	 * @param iv_head
	 */
	private void headOnclick(final StudentRankInfo userInfo,
			ImageView iv_head) {
		// The listener captures this userInfo, so the head keeps opening the student it was bound
		// with until it is bound again.
		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shelfno = userInfo.getUser().getShelfno();
				Intent intent = new Intent(getActivity(),
						MycenterFriendsDetailActivity.class);
				intent.putExtra("shelfno", shelfno);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置排名信息
	 * 
	 * @param userInfo
	 * @param tv_nick
	 * @param tv_flower_count
	 * @param iv_head
	 */
	private void setRankInfo(StudentRankInfo userInfo, TextView tv_nick,
			TextView tv_flower_count, ImageView iv_head) {
		// The name is set at once; the flower count is shown only if a stat is already cached, and
		// otherwise getUserStatis requests it.
		tv_nick.setText(userInfo.getUser().getName());
		// Index 0 is passed for every podium slot, so a cached stat here is drawn in the
		// first-place style; the USER_STATIS_INFO handler later redraws it with the correct index.
		getUserStatis(userInfo, tv_flower_count, 0);
		HeaderLoderFactory.createLoader(userInfo.getUser(), iv_head);// 加载用户头像
	}

	private void initData() {
		// The dialog is closed in onEventMainThread when any reply with this TAG arrives.
		PromptManager.showTransParentDialog(getActivity());
		// Requests up to 20 rows starting at startLoadPosition for this class, tagged with TAG so
		// the reply is routed back to onEventMainThread.
		Action action = CommunityActionFactory.getStudentRank(21, classid, 0, startLoadPosition, 20, TAG);
		RequestManager.execute(action);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 根据是否点击获取排行 定制缓存
	 */
	private void getData() {
		// A currentSex other than 0, 1 or 2 leaves userLists and startLoadPosition unchanged.
		if (currentSex == 0) {
			userLists = rankMap.get(currentType);
			loadMessage();
		} else if (currentSex == 1) {
			userLists = rankMapBoy.get(currentType);
			loadMessage();
		} else if (currentSex == 2) {
			userLists = rankMapGirl.get(currentType);
			loadMessage();
		}
	}

	private void loadMessage() {
		// With no cached rows, the list is replaced with a new empty one and loading restarts from
		// position 1; otherwise the saved start position is restored and the grid is rebound to
		// the existing adapter.
		if (userLists == null || userLists.size() == 0) {
			userLists = new ArrayList<StudentRankInfo>();
			startLoadPosition = 1;
			initData();
		} else {
			if (currentSex == 0) {
				startLoadPosition = rankPosi.get(currentType);
			} else if (currentSex == 1) {
				startLoadPosition = rankPosiBoy.get(currentType);
			} else if (currentSex == 2) {
				startLoadPosition = rankPosiGirl.get(currentType);
			}
			rank_gv_userinfo.setAdapter(rankAdapter);
			rankAdapter.notifyDataSetChanged();
		}
	}

	class CommunityRankAdapter extends BaseAdapter {
		private StudentRankInfo userInfo;

		@Override
		public int getCount() {
			// Three entries are kept for the podium: with 5 students the grid shows 2 cells, and
			// with 3 or fewer it shows none.
			return userLists != null && userLists.size() > 3 ? userLists.size() - 3 : 0;
		}

		@Override
		public Object getItem(int position) {
			// Offsets grid positions past the podium, matching getCount.
			return userLists.get(position + 3);
		}

		@Override
		public long getItemId(int position) {
			return position + 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled cell already carries its ViewHolder as its tag, so view lookups by id
			// happen only when a new cell is inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.bookcommunity_ranking_item, null);
				holder.community_rank_iv_userhead = (ImageView) view.findViewById(R.id.community_rank_iv_userhead);
				holder.community_rank_usernick = (TextView) view
						.findViewById(R.id.community_rank_usernick);
				holder.rank_flower_count = (TextView) view
						.findViewById(R.id.rank_flower_count);
				view.setTag(holder);
			}
			if (userLists != null) {
				userInfo = userLists.get(position + 3);
			}
			holder.community_rank_usernick.setText(userInfo.getUser().getName());

			getCommonStat(userInfo, holder, holder.rank_flower_count, position);
			// The head view is tagged with the student's shelfno before the image load starts.
			holder.community_rank_iv_userhead.setTag(userInfo
					.getUser().getShelfno());

			util.getUserHead(userInfo.getUser(),userInfo.getUser().getSex(), holder.community_rank_iv_userhead, 2);

			return view;
		}

	}

	/**
	 * Holds the child views of one grid cell so getView does not repeat findViewById calls.
	 */
	static class ViewHolder {
		ImageView community_rank_iv_userhead;
		TextView community_rank_usernick;
		Button community_rank_iv_number;
		public TextView rank_flower_count;
	}

	/**
	 * Maps each shelfno to its UserStat; a key with a null value means a request is in flight, so
	 * repeated getView calls send no duplicates, and an absent key means no request has been sent.
	 */
	Map<String, UserStat> statMap = new HashMap<String, UserStat>();

	/**
	 * 获取用户统计信息
	 */
	private void getCommonStat(StudentRankInfo userInfo, ViewHolder holder,
			TextView tv_flower, int position) {
		// Draws the count only if a stat is cached; a pending null entry does nothing, and a
		// missing key sends a request and leaves the text as it was until the reply triggers a
		// redraw.
		if (statMap.containsKey(userInfo.getUser().getShelfno())) {
			UserStat stat = statMap.get(userInfo.getUser().getShelfno());
			if (stat != null) {
				String flower = stat.getFlower() + "";
				SpannableString span ;
					 span = new SpannableString("红花:"
							+ flower + "个");
					// The prefix "红花:" is three characters, so the size and colour spans run from
					// index 3 to 3 plus the digit count; for example, 12 flowers gives "红花:12个"
					// with the spans over indices 3 to 5.
					span.setSpan(new AbsoluteSizeSpan(20, true), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.class_flower_rank_green)), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv_flower.setText(span);
			}
		} else {
			// Marks the request as pending before sending it, so cells redrawn before the reply do
			// not request it again.
			statMap.put(userInfo.getUser().getShelfno(), null);
			Action action = CommunityActionFactory.getUserStatisInfo(userInfo
					.getUser().getShelfno(), TAG);
			RequestManager.execute(action);
		}
	}

	/**
	 * 获取用户统计信息
	 */
	private void getUserStatis(StudentRankInfo userInfo, TextView tv_flower,
			int position) {
		// Same lookup-or-request logic as getCommonStat, but position chooses the style: 0, 1 and
		// 2 use 26sp text with the red, yellow and blue colours, and any other index falls back to
		// the 20sp green style of the grid cells.
		if (statMap.containsKey(userInfo.getUser().getShelfno())) {
			UserStat stat = statMap.get(userInfo.getUser().getShelfno());
			if (stat != null) {
				String flower = stat.getFlower() + "";
				if (position == 0) {

					SpannableString span = new SpannableString("红花:" + flower + "个");
					span.setSpan(new AbsoluteSizeSpan(26, true), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.class_flower_rank_red)), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tv_flower.setText(span);
				} else if (position == 1) {
					SpannableString span = new SpannableString("红花:" + flower + "个");
					span.setSpan(new AbsoluteSizeSpan(26, true), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.class_flower_rank_yellow)), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_flower.setText(span);
				} else if (position == 2) {
					SpannableString span = new SpannableString("红花:" + flower + "个");
					span.setSpan(new AbsoluteSizeSpan(26, true), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.class_flower_rank_blue)), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_flower.setText(span);
				} else {
					SpannableString span = new SpannableString("红花:" + flower + "个");
					span.setSpan(new AbsoluteSizeSpan(20, true), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(context.getResources()
							.getColor(R.color.class_flower_rank_green)), 3,
							3 + flower.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tv_flower.setText(span);
				}
			}
		} else {
			// Same pending marker as in getCommonStat; the reply handler replaces or removes it.
			statMap.put(userInfo.getUser().getShelfno(), null);
			Action action = CommunityActionFactory.getUserStatisInfo(userInfo
					.getUser().getShelfno(), TAG);
			RequestManager.execute(action);
		}
	}

	@Override
	public void unLogin() {
		// Clears the shown rankings on logout and sets the global exit flag; startLoadPosition and
		// statMap keep their values.
		if (userLists != null) {
			userLists.clear();
			if (rankAdapter != null) {
				rankAdapter.notifyDataSetChanged();
			}
		}
		GloableParams.userExit = true;
	}
}
