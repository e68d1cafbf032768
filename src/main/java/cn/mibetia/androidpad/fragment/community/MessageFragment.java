/*
 * Shows a paged list of community notifications and renders each row according to its message
 * type. onCreateView builds the view once and requests the first page, and each response returns
 * through onEventMainThread, filtered by TAG. getView and setCommon then fill each row, asking for
 * missing details (the referenced dynamic, the original replied-to comment, book metadata). Those
 * details are stored in CacheManager.dynamicCache, mapReply and bookDataMap, and each arrival
 * calls notifyDataSetChanged so the row is bound again. The running offset begin and the
 * isPullRefresh flag connect scroll paging and pull-to-refresh to the handler that appends or
 * replaces messageDatas.
 */
package cn.mibetia.androidpad.fragment.community;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.action.factory.PrivateLetterActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.DynamicData;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.DynamicOp;
import cn.mibetia.androidpad.db.bean.MessageData;
import cn.mibetia.androidpad.db.bean.MessageInfo;
import cn.mibetia.androidpad.db.bean.ReplyInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.net.ImageLoaderSingle;
import cn.mibetia.androidpad.util.ExpressAsyncUtil;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSONObject;
import com.animoto.android.views.RefreshableView;
import com.animoto.android.views.RefreshableView.RefreshListener;
import com.jalrenex.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements OnClickListener {
	private ListView lv_message_content;
	private Context context;
	private LinearLayout ll_contain_mess;
	private View view;
	private RefreshableView refresh_lv;
	private MessageContentAdapter contentAdapter;
	private LinearLayout ll_end_loaded;
	private LinearLayout ll_end_loading;
	private View refresh_more;

	/**
	 * Offset for the next page request, starting at 1 and advanced by the size of each received
	 * page; after a first page of 20 it is 21.
	 */
	private int begin = 1;
	/**
	 * Marks every request this fragment sends; onEventMainThread ignores events with any other
	 * tag.
	 */
	public static String TAG = "MessageContentFragement";
	/**
	 * Set only by pull-to-refresh, so that the next list response replaces messageDatas instead of
	 * appending to it; cleared again after that response.
	 */
	private boolean isPullRefresh;
	private ArrayList<Map<String, String>> listMessage;
	private ImageLoaderSingle loader;
	private UserInfoUtils util;
	/**
	 * Backs the adapter: row n shows messageDatas.get(n), and the position equal to its size is
	 * the footer row.
	 */
	private List<MessageData> messageDatas = new ArrayList<MessageData>();
	int askforfriend;
	boolean isTransMeNeverInclude = false;// 是否转发了我或我的评论
	boolean isReplyMeNeverInclude = true;// 是否回复了我
	boolean isNotifyAdapterFirst = true;// 是否是第一次notify
	boolean replyfirstClick = true;
	boolean transFirstClick = false;
	/**
	 * Book details keyed by guid with its first and last character removed, filled by
	 * GET_BOOK_DATA responses.
	 */
	private Map<String, BookData> bookDataMap = new HashMap<String, BookData>();
	/**
	 * Original comment text keyed by replydestid string; a null value is written when a request is
	 * sent and replaced on a successful GET_REPLY.
	 */
	Map<String, String> mapReply = new HashMap<String, String>();
	/**
	 * Static, so it is shared by every instance: once executeEngine has cleared one cached view,
	 * no later instance clears again in this process.
	 */
	private static boolean isFirstClear = true;
	/**
	 * Reused as the replacement fragment when the no-network view is clicked.
	 */
	MessageFragment messageFragment;

	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the null check so that, after a logout, the cached view is dropped and
		// rebuilt with fresh data below.
		executeEngine();
		// The inflated view is kept in a field across calls, so the list state and the first
		// request happen only once per view.
		if (view == null) {
			context = getActivity();
			view = inflater.inflate(R.layout.bookcommunity_message, null);
			// 显示异步进度框
			PromptManager.showTransParentDialog(context);
			/** 设置布局参数 */
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			lv_message_content = (ListView) view
					.findViewById(R.id.message_content);
			loader = ImageLoaderSingle.getInstance(context, lv_message_content);
			// 头像
			util = UserInfoUtils.getInstance(context, lv_message_content);
			initView();// 初始化界面
			getMessageInfos();// 初始化数据并显示

		} else {
			// A cached view still attached to its old parent cannot be added again, since a View
			// may have only one parent; it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;
	}

	/**
	 * After a logout (GloableParams.userExit), throws away the cached view once so the next
	 * onCreateView builds it again.
	 */
	private void executeEngine() {
		if (GloableParams.userExit && isFirstClear && view != null) {
			isFirstClear = false;
			view = null;
			if (listMessage != null) {
				listMessage.clear();
				contentAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initView() {
		ll_contain_mess = (LinearLayout) view
				.findViewById(R.id.community_message_container);
		refresh_lv = (RefreshableView) view
				.findViewById(R.id.refresh_community_message);

		contentAdapter = new MessageContentAdapter();
		lv_message_content.setAdapter(contentAdapter);
		lv_message_content.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				// 停止滚动时，若已到底部则加载更多
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The footer row sits at position messageDatas.size(), so this matches only
					// when the footer is visible. Because getCount adds the footer only at 10 or
					// more messages, a shorter list never pages. Example: 20 loaded, footer at 20,
					// request starts at begin 21.
					int lastVi = lv_message_content
							.getLastVisiblePosition();
					if (lastVi == messageDatas.size()) {
						PromptManager.showTransParentDialog(getActivity());
						Action action = PrivateLetterActionFactory
								.getMessageList(0, 1, begin, 20, TAG);
						RequestManager.execute(action);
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
		refresh_lv.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// The flag makes the response clear the list. Clearing dynamicCache forces each
				// row's dynamic to be fetched again, and begin restarts so later paging counts
				// from the new first page.
				isPullRefresh = true;
				CacheManager.dynamicCache.clear();
				begin = 1;
				PromptManager.showTransParentDialog(getActivity());
				Action action = PrivateLetterActionFactory
						.getMessageList(0, 1, 1, 20, TAG);
				RequestManager.execute(action);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * For the error code checked here, resets view and begin and replaces the container's content
	 * with a no-network layout. Clicking it swaps in a MessageFragment, which loads again from the
	 * first page.
	 */
	private void getNoNetView(Action event) {
		if (event.error == 600404) {
			// Clearing the cached view makes the next onCreateView inflate and request afresh
			// instead of returning this replaced layout.
			this.view = null;
			begin = 1;
			View view = View.inflate(context, R.layout.no_net_load_image, null);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			ll_contain_mess.removeAllViews();
			ll_contain_mess.addView(view);
			// 点击后重新加载本页面
			ll_contain_mess.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}
					replaceFragment(R.id.bookcommunity_ll_container,
							messageFragment);
				}
			});
		}
	}

	/**
	 * Binds messageDatas to list rows plus one shared footer row; getItem and getItemId return
	 * placeholders, and the item click listener reads messageDatas directly.
	 */
	private class MessageContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 0 rows when empty, exactly size below 10, and size + 1 from 10 up, the extra row
			// being the footer: 9 messages give 9 rows, 20 give 21.
			if (messageDatas == null || messageDatas.size() == 0) {
				return 0;
			} else if (messageDatas.size() < 10) {
				return messageDatas.size();
			}
			return messageDatas.size() + 1;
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
			View view;
			// The footer view is inflated once and reused. Its loading and loaded sections are
			// kept in fields so onEventMainThread can switch them when a page comes back empty.
			if (position == messageDatas.size()) {
				// 刷新更多
				if (refresh_more == null) {
					refresh_more = View.inflate(context,
							R.layout.listview_scroll_end_refresh, null);
					ll_end_loading = (LinearLayout) refresh_more
							.findViewById(R.id.ll_scroll_end_loading_control);
					ll_end_loaded = (LinearLayout) refresh_more
							.findViewById(R.id.ll_scroll_common_refresh);

					ImageView iv_show_loading = (ImageView) refresh_more
							.findViewById(R.id.end_loading_image);
					iv_show_loading.setImageResource(R.drawable.loading_image);
					// The cast requires loading_image to be an animation drawable; the animation
					// starts once, when the footer is first built.
					AnimationDrawable animationDrawable = (AnimationDrawable) iv_show_loading
							.getDrawable();
					animationDrawable.start();

				}

				view = refresh_more;
			} else {
				ViewHolder holder;
				// Only a recycled LinearLayout is reused with its tagged holder; any other view,
				// such as the footer, is replaced by a newly inflated message row.
				if (convertView != null && convertView instanceof LinearLayout) {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();
					view = View.inflate(context, R.layout.message_item, null);

					holder.iv_trans_userhead = (ImageView) view
							.findViewById(R.id.message_iv_userhead);
					holder.tv_trans_usernick = (TextView) view
							.findViewById(R.id.community_trans_message_usernick);
					holder.tv_trans_content = (SapnnableTextView) view
							.findViewById(R.id.community_trans_message_content);
					holder.message_trans_username = (TextView) view
							.findViewById(R.id.message_trans_username);
					holder.message_trans_content = (SapnnableTextView) view
							.findViewById(R.id.message_trans_content);
					holder.message_trans_replycount = (TextView) view
							.findViewById(R.id.message_trans_replycount);
					holder.message_trans_transcount = (TextView) view
							.findViewById(R.id.message_trans_transcount);
					holder.message_trans_time = (TextView) view
							.findViewById(R.id.message_trans_time);
					holder.message_come_from = (TextView) view
							.findViewById(R.id.message_come_from);
					holder.message_note_title_into = (LinearLayout) view
							.findViewById(R.id.message_note_title_into);
					holder.message_book_iv_type = (ImageView) view
							.findViewById(R.id.message_book_iv_type);
					holder.message_tv_bookname = (TextView) view
							.findViewById(R.id.message_tv_bookname);
					holder.message_tv_currentpage = (TextView) view
							.findViewById(R.id.message_tv_currentpage);
					holder.message_note_book_source = (TextView) view
							.findViewById(R.id.message_note_book_source);
					holder.mycenter_rl_trans_transcount = (RelativeLayout) view
							.findViewById(R.id.mycenter_rl_trans_transcount);
					holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
					holder.tv_zan_count = (TextView) view
							.findViewById(R.id.tv_zan_count);
					holder.type_iamge = (ImageView) view
							.findViewById(R.id.type_image);
					holder.out_tv_time = (TextView) view
							.findViewById(R.id.out_tv_time);
					holder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
					holder.dynamic_book_name = (TextView) view
							.findViewById(R.id.dynamic_book_name);
					holder.book_info = (TextView) view
							.findViewById(R.id.book_info);
					holder.rl_dynamic_book_info = (RelativeLayout) view
							.findViewById(R.id.rl_dynamic_book_info);
					holder.iv_recommend_book = (ImageView) view
							.findViewById(R.id.iv_recommend_book);
					holder.bt_teacher_v = (ImageView) view
							.findViewById(R.id.bt_teacher_v);
					holder.reply_reply_source = (SapnnableTextView) view
							.findViewById(R.id.reply_reply_source);
					holder.mycenter_news_transinfo = (RelativeLayout) view
							.findViewById(R.id.mycenter_news_transinfo);
					view.setTag(holder);
				}
				// Rows are recycled, so these optional views are hidden first; setCommon shows
				// them again only for the types that use them.
				holder.type_iamge.setVisibility(View.GONE);
				holder.reply_reply_source.setVisibility(View.GONE);

				MessageData data = messageDatas.get(position);
				// Lets the asynchronous expression callback in setCommon check that the row still
				// shows this message.
				holder.boundData = data;
				Map<String, Object> content = data.getContent();
				int type = data.getType();
				JSONObject userObj = (JSONObject) content.get("user");
				final UserInfo user = JSONObject.parseObject(
						userObj.toString(), UserInfo.class);

				// The dynamic cache has three states per id: a non-null entry is rendered, a null
				// entry means a request is pending, and an absent key triggers a request. This way
				// repeated getView calls for one row send only one request.
				if (content.containsKey("id")) {
					Integer id = (Integer) content.get("id");
					if (CacheManager.dynamicCache.get(id) != null) {
						DynamicInfo info = CacheManager.dynamicCache.get(id);
						if (info != null) {
							DynamicData dynamicData = info.dynamicData;
							DynamicOp dynamicOP = info.dynamicOp;
							Map<String, String> contentMap = dynamicData
									.getContent();
							setBookData(holder, contentMap);
							holder.message_trans_username
									.setText(info.user.getName());
							if (info.dynamicData.getContent().containsKey(
									"text")) {

								String str = dynamicData.getContent()
										.get("text");
								// Only the first 100 characters are passed to expression parsing.
								if (str.length() > 100) {
									str = str.substring(0, 100);
								}
								SpannableStringBuilder spannable = ExpressionUtil
										.getExpressionString(context, str);
								holder.message_trans_content.setText(spannable);
								holder.tv_zan_count.setText(dynamicData
										.getFavourcount() + "");
								holder.tv_reply.setText("评论"
										+ dynamicData.getReplycount());
								holder.message_trans_time
										.setText(TimeUtil.getTime(Integer
												.valueOf(dynamicData.getTime())
												.intValue()));
								String comefrom = UserInfoUtils
										.getDeviceType(dynamicData
												.getDevicetype());
								SpannableString span1 = new SpannableString(
										comefrom);
								// Colors the device string from index 3 to its end, so the first
								// three characters keep the default color; the string must be at
								// least 3 long.
								span1.setSpan(
										new ForegroundColorSpan(
												context.getResources()
														.getColor(
																R.color.reply_text_color)),
										3, comefrom.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.message_come_from.setText(span1);
							}
							// 赞
							zanDynamic(holder, dynamicOP, dynamicData);
							if (dynamicOP.getFavour() == 0) {// 未赞

								holder.iv_zan
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.bt_zan_gray));
							} else {// 已赞

								holder.iv_zan.setBackgroundDrawable(context
										.getResources().getDrawable(
												R.drawable.bt_zan_press));

							}
						}
					} else if (!CacheManager.dynamicCache.containsKey(id)) {
						// 空的对象
						CacheManager.dynamicCache.put(id, null);

						Action action = DynamicActionFactory.getDynamicInfo(
								id, TAG);
						RequestManager.execute(action);
					}
				}
				setCommon(holder, data, content, type, user);

				holder.iv_trans_userhead.setTag(user.getShelfno());

				util.getUserHead(user, Integer.valueOf(user.getSex()),
						holder.iv_trans_userhead, 2);

				// Tapping the avatar opens that user's detail screen, identified by shelfno.
				holder.iv_trans_userhead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MycenterFriendsDetailActivity.class);
						intent.putExtra("shelfno", user.getShelfno());
						startActivity(intent);
					}
				});
			}
			return view;
		}

	}

	@Override
	public void onEventMainThread(Action event) {
		// Events without a context or from another requester's tag are ignored; every accepted
		// event closes the progress dialog.
		if (event.context == null || !event.tag.equals(TAG))
			return;
		PromptManager.closeTransParentDialog();
		switch (event.reqid) {
			case ReqID.GET_DYNAMICS:// 获取单条动态返回的数据
				DynamicInfo dynamicinfo = (DynamicInfo) event.t;
				// Book metadata is requested before the dynamic replaces its null placeholder, so
				// the row can show book details once they arrive.
				getBookData(dynamicinfo);
				CacheManager.dynamicCache.put(dynamicinfo.dynamicData.getId(),
						dynamicinfo);
				contentAdapter.notifyDataSetChanged();
				break;
			case ReqID.GET_REPLY:
				// Only a successful reply is stored, keyed by the request's id parameter, which
				// setCommon looks up as the replydestid string. A failure leaves the null entry,
				// and setCommon then requests again on the next bind.
				if(event.error == 0){
					ReplyInfo replyInfo = (ReplyInfo) event.t;
					mapReply.put(event.params.get("id"), replyInfo.getData().getText());
					contentAdapter.notifyDataSetChanged();
				}
				
				break;
			case ReqID.SEND_MESSAGE_LIST:
				MessageInfo info = (MessageInfo) event.t;
				List<MessageData> lists = info.getMsgs();
				// Example: begin 1 and 20 received gives begin 21; 5 more give 26; an empty page
				// leaves begin unchanged and switches the footer to its no-more-data state. This
				// happens only if the footer was ever built.
				if (isPullRefresh) {
					messageDatas.clear();
				}
				if (lists.size() > 0) {
					begin += lists.size();
					messageDatas.addAll(lists);
				} else if (ll_end_loading != null) {
					ll_end_loading.setVisibility(View.INVISIBLE);
					ll_end_loaded.setVisibility(View.VISIBLE);
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(context, "没有更多数据", 0).show();
					ll_end_loaded.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(context, "没有更多数据", 0).show();
						}
					});

				}
				PromptManager.closeTransParentDialog();
				// Ends the pull-to-refresh animation and resets the flag whatever triggered the
				// request, so a later page append is not taken for a refresh.
				refresh_lv.finishRefresh();
				isPullRefresh = false;
				contentAdapter.notifyDataSetChanged();
				break;
			case ReqID.GET_BOOK_DATA:// 获取推荐的书返回的数据
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) event.t;
				String guids = event.params.get("guids");
				// Drops the first and last character of guids, the same trimming applied in
				// getBookData and setBookData, so the keys match; only the first returned book is
				// stored.
				String guid = guids.substring(1, guids.length() - 1);
				if (bookDatas != null && !bookDatas.isEmpty()) {
					bookDataMap.put(guid, bookDatas.get(0));
				}
				contentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Requests book details for a dynamic that carries a guid, unless bookDataMap already holds a
	 * non-null entry for the trimmed key.
	 */
	private void getBookData(DynamicInfo dynamicinfo) {
		// 书籍笔记或推荐,获取相应的书籍信息
		Map<String, String> contentMap = dynamicinfo.dynamicData
				.getContent();
		if (contentMap.containsKey("guid")) {
			String guid = StringUtil.toDQMStringArray(new String[] { contentMap
					.get("guid") });
			String guid2 = guid.substring(1, guid.length() - 1);
			if (!bookDataMap.containsKey(guid2)
					|| bookDataMap.get(guid2) == null) {
				Action action = BookDataActionFactory.createGetBookDataAction(
						guid, TAG);
				RequestManager.execute(action);
			}
		}
	}

	/**
	 * 获取消息列表
	 */
	private void getMessageInfos() {
		lv_message_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 底部的加载更多项没有对应的消息
				if (position >= messageDatas.size()) {
					return;
				}
				MessageData data = messageDatas.get(position);
				Map<String, Object> content = data.getContent();
				if (content.containsKey("id")) {
					Intent intent = new Intent(context,
							MycenterReplyDetailSource.class);
					intent.putExtra("id",
							Integer.valueOf(content.get("id").toString()));
					startActivity(intent);
				}
			}

		});

		initData(0);

	}

	/**
	 * Always requests from position 1, independent of begin; the argument is not read.
	 */
	private void initData(int mytransview) {
		PromptManager.showTransParentDialog(getActivity());
		Action action = PrivateLetterActionFactory.getMessageList(0, 1, 1, 20,
				TAG);
		RequestManager.execute(action);
	}

	// 赞
	private void zanDynamic(final ViewHolder holder,
			final DynamicOp dynamicOP, final DynamicData data) {
		holder.iv_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f,
						1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);

				int tag = 0;
				if (dynamicOP.getFavour() == 0) {// 未赞
					tag = 0;
					dynamicOP.setFavour(1);
					holder.tv_zan_count.setText(new StringBuilder().append(
							data.getFavourcount() + 1).toString());
					data.setFavourcount(data.getFavourcount() + 1);
					holder.iv_zan.startAnimation(animationSet);
					holder.iv_zan.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.bt_zan_press));
				} else {// 已赞
					tag = 1;
					dynamicOP.setFavour(0);
					holder.tv_zan_count.setText(new StringBuilder().append(
							data.getFavourcount() - 1).toString());
					data.setFavourcount(data.getFavourcount() - 1);
					holder.iv_zan.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.bt_zan_gray));
				}
				// 点赞
				Action action = DynamicActionFactory.delete_add_zan(
						data.getId(), tag, TAG);
				RequestManager.execute(action);

			}
		});
	}

	/**
	 * Fills the parts shared by all types (time, name, teacher badge), then switches on the
	 * message type: 10 follow, 20 comment, 21 reply, 22 discussion, 23 flower, 24 like, 30 book
	 * recommendation, as the texts set below show.
	 */
	private void setCommon(final ViewHolder holder, MessageData data,
			Map<String, Object> content, int type, UserInfo user) {
		holder.out_tv_time.setText(TimeUtil.getTime(data.getTime()));
		// Users of usertype 100 get the teacher badge and the name suffix.
		if (user.getUsertype() == 100) {
			holder.bt_teacher_v.setVisibility(View.VISIBLE);
			holder.tv_trans_usernick.setText(user.getName() + "(老师)");
		} else {
			holder.bt_teacher_v.setVisibility(View.GONE);

			holder.tv_trans_usernick.setText(user.getName());
		}
		// These defaults are restored on every bind because rows are recycled; types 10 and 30
		// then hide parts of them again.
		holder.mycenter_rl_trans_transcount.setVisibility(View.VISIBLE);
		holder.mycenter_news_transinfo.setVisibility(View.VISIBLE);
		holder.iv_recommend_book.setVisibility(View.GONE);
		if (type == 10) {
			holder.tv_trans_content.setText(user.getName() + "关注了你");
			holder.mycenter_news_transinfo.setVisibility(View.GONE);
		} else if (type == 20) {
			// 评论了你的动态
			SpannableString span = spanText(
					"评论了你的动态：" + content.get("textabstract"), 8);
			SpannableStringBuilder builder = ExpressionUtil
					.getExpressionString(getActivity(), span);
			holder.tv_trans_content.setText(builder);

		} else if (type == 21) {
			// 回复了你的评论
			holder.reply_reply_source.setVisibility(View.VISIBLE);
			String replyId = content.get("replydestid").toString();
			SpannableString span1 = spanText(
					"回复了你的评论：" + content.get("textabstract"), 8);
			// Shows the original comment only when a non-null text is cached. Otherwise it records
			// a null entry and requests the reply; GET_REPLY then stores the text and refreshes
			// the list.
			if (mapReply.containsKey(replyId) && mapReply.get(replyId)!=null) {
				// 7 matches the length of this shorter prefix.
				SpannableString span2 = spanText("你的评论原文："+mapReply.get(replyId), 7);
				SpannableStringBuilder builder2 = ExpressionUtil
						.getExpressionString(getActivity(), span2);
				holder.reply_reply_source.setText(builder2);
			} else {
				holder.reply_reply_source.setVisibility(View.GONE);
				mapReply.put(replyId, null);
				Action action = DynamicActionFactory.getReplyInfo(Integer.valueOf(replyId), TAG);
				RequestManager.execute(action);
			}
			
			SpannableStringBuilder builder1 = ExpressionUtil
					.getExpressionString(getActivity(), span1);
			holder.tv_trans_content.setText(builder1);
		} else if (type == 22) {
			// 讨论了你的动态
			SpannableString span = spanText(
					"讨论了你的动态：" + content.get("textabstract"), 8);
			SpannableStringBuilder builder = ExpressionUtil
					.getExpressionString(getActivity(), span);
			holder.tv_trans_content.setText(builder);
		} else if (type == 23) {
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge
					.setBackgroundResource(R.drawable.bt_flower_pressed_big);
			holder.tv_trans_content
					.setText("给你加了一朵红花");
		} else if (type == 24) {
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge.setBackgroundResource(R.drawable.dynamic_type_zan);
			holder.tv_trans_content
					.setText("赞了你的动态");
		} else if (type == 30) {
			// 推荐了一本书给你
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge.setBackgroundResource(R.drawable.bt_zan);
			holder.tv_trans_content.setText("推荐了这本书给你");
			holder.message_trans_username.setText("推荐附言");
			String str = (String) content.get("textabstract");
			if (str.length() > 100) {
				str = str.substring(0, 100);
			}
			new ExpressAsyncUtil(){
				@Override
				public SpannableStringBuilder doInBackground(String text) {
					return ExpressionUtil.getExpressionString(
							context, text);
				}

				@Override
				public void afterGetImage(SpannableStringBuilder spanstr) {
					// The result may arrive after the row was recycled for another message;
					// comparing boundData keeps it from writing into the wrong row.
					if (holder.boundData == data) {
						holder.message_trans_content.setText(spanstr);
					}
				}
				
			}.loadExpress(str);


			// The guid is both the image key for the cover and the argument for the book detail
			// dialog.
			final String guid = (String) content.get("guid");
			holder.iv_recommend_book.setTag(guid);
			loader.getImage(guid, holder.iv_recommend_book, 0);
			holder.iv_recommend_book.setOnClickListener(new OnClickListener() {

				BookDetailMainFragment dialog;

				@Override
				public void onClick(View v) {
					// The dialog reference is kept per listener, so repeated taps while it is
					// showing do not open a second one.
					if (dialog == null || !dialog.isVisible()) {
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", guid);// guid
						dialog.setArguments(args);
						dialog.show(getFragmentManager(), TAG);
					}

				}
			});
			// Recommendations show the cover instead of the book info block and the reply and
			// forward counts.
			holder.rl_dynamic_book_info.setVisibility(View.GONE);
			holder.mycenter_rl_trans_transcount.setVisibility(View.GONE);
			holder.iv_recommend_book.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Grays characters 0 to end; end must not exceed the string length, or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private SpannableString spanText(String str, int end) {
		SpannableString span1 = new SpannableString(str);
		span1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span1;
	}

	/**
	 * Shows cached book details for the trimmed guid or requests them. No placeholder is written,
	 * so each call without a cached entry sends another request. The authors string loses two
	 * characters at each end: a 10-character value keeps characters 2 to 7.
	 */
	private void getTuiJianBookData(ViewHolder holder, String bookguid) {
		String guid = StringUtil.toDQMStringArray(new String[] { bookguid });
		String guid2 = guid.substring(1, guid.length() - 1);
		if (bookDataMap.containsKey(guid2)
				&& bookDataMap.get(guid2) != null) {// 书籍笔记或推荐,获取相应的书籍信息
			holder.rl_dynamic_book_info.setVisibility(View.VISIBLE);
			BookData bookData = bookDataMap.get(guid2);
			if (bookData != null) {
				holder.dynamic_book_name.setText("《" + bookData.getName()
						+ "》");
				holder.book_info.setText(bookData.getAuthors().substring(2,
						bookData.getAuthors().length() - 2)
						+ "/"
						+ bookData.getPress()
						+ "/"
						+ TimeUtil.getTime(bookData
								.getPresstime()));
			}
		} else {
			Action action = BookDataActionFactory.createGetBookDataAction(guid,
					TAG);
			RequestManager.execute(action);
		}
	}

	/**
	 * Shows the book title from the dynamic's own content at once. Authors, press and date appear
	 * only after GET_BOOK_DATA has filled bookDataMap, which triggers a rebind.
	 */
	private void setBookData(ViewHolder holder, Map<String, String> contentMap) {
		if (contentMap.containsKey("guid")) {
			holder.rl_dynamic_book_info.setVisibility(View.VISIBLE);
			holder.dynamic_book_name.setText("《"
					+ contentMap.get("booktitle") + "》");
			String guid = StringUtil.toDQMStringArray(new String[] { contentMap
					.get("guid") });
			guid = guid.substring(1, guid.length() - 1);
			if (bookDataMap.containsKey(guid)) {
				BookData bookData = bookDataMap.get(guid);
				if (bookData != null) {
					holder.book_info.setText(bookData.getAuthors()
							+ "/"
							+ bookData.getPress()
							+ "/"
							+ TimeUtil.getTime(bookData
									.getPresstime()));
				}
			}
		} else {
			holder.rl_dynamic_book_info.setVisibility(View.GONE);
		}
	}

	/**
	 * Row views looked up once per inflated message row and stored as the view's tag for reuse.
	 */
	static class ViewHolder {
		ImageView iv_trans_userhead;
		TextView tv_trans_usernick;
		SapnnableTextView tv_trans_content;
		TextView message_trans_username;
		SapnnableTextView message_trans_content;
		TextView message_trans_replycount;
		TextView message_trans_transcount;
		public TextView message_trans_time;
		public TextView message_come_from;
		public LinearLayout message_note_title_into;
		public ImageView message_book_iv_type;
		public TextView message_tv_bookname;
		public TextView message_tv_currentpage;
		public TextView message_note_book_source;
		public RelativeLayout mycenter_rl_trans_transcount;
		public TextView tv_reply;
		public TextView tv_zan_count;
		public ImageView type_iamge;
		public TextView out_tv_time;
		public ImageView iv_zan;
		public TextView dynamic_book_name;
		public TextView book_info;
		public RelativeLayout rl_dynamic_book_info;
		public ImageView iv_recommend_book;
		public ImageView bt_teacher_v;
		public SapnnableTextView reply_reply_source;// 回复了你的评论，你的评论原文
		public RelativeLayout mycenter_news_transinfo;// 整体
		MessageData boundData;// 当前绑定的消息
	}
	/**
	 * Clears paging state and the list and sets the global logout flag, so executeEngine discards
	 * the cached view on the next onCreateView. The null check covers a logout before initView has
	 * created the adapter.
	 */
	@Override
	public void unLogin() {
		begin = 1;
		messageDatas.clear();
		GloableParams.userExit = true;
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();

		}
	}

}
