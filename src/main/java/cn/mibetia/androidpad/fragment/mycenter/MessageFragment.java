/*
 * Shows the user's message list in the personal center. Pages of 20 messages are requested through
 * RequestManager, and each response arrives on onEventMainThread, filtered by TAG, and is appended
 * to messageDatas for MessageContentAdapter to draw. Rows fill in lazily: when a row needs a
 * dynamic, a reply's source text, book data or an author profile it doesn't have yet, getView or
 * setCommon sends a request. The answer lands in dynamicCache, mapReply, bookDataMap or userMap,
 * and notifyDataSetChanged redraws the list. Pull-to-refresh and scrolling onto the footer row
 * drive paging through the shared begin offset, and author profiles use a separate RequestUserInfo
 * listener per request.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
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

import com.animoto.android.views.RefreshableView;
import com.jalrenex.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 个人中心-消息fragment
 */
public class MessageFragment extends BaseFragment implements OnClickListener {
	/** 请求及事件标签 */
	public static String TAG = "MessageContentFragement";
	/** 上下文引用 */
	private Context context;
	/** 无网络时重新加载用的fragment实例 */
	MessageFragment messageFragment;

	/**
	 * 1-based offset of the next page to request; each non-empty page adds its size, so after a
	 * first page of 20 messages it becomes 21. It is reset to 1 on view creation, pull refresh,
	 * the no-network view and logout.
	 */
	private int begin = 1;
	/**
	 * Set by a pull refresh so the next message-list response replaces messageDatas instead of
	 * appending to it; cleared once that response is handled.
	 */
	private boolean isPullRefresh;

	/** 下拉刷新 */
	private RefreshableView refresh_lv;
	/** 消息列表 */
	private ListView lv_message_content;
	/**
	 * Footer row shown after the last message; inflated once in getView and returned for that
	 * position on every later call.
	 */
	private View refresh_more;

	private LinearLayout ll_end_loaded, ll_end_loading;
	/** 消息详细数据 */
	private List<MessageData> messageDatas = new ArrayList<MessageData>();
	/** 作者个人信息数据 */
	Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();
	/**
	 * Container whose content getNoNetView replaces with the no-network layout.
	 */
	private LinearLayout ll_contain_mess;
	/** 适配器实例 */
	private MessageContentAdapter contentAdapter;
	/** 作者头像处理工具类 */
	private UserInfoUtils util;
	/** 页面布局View */
	private View view;
	int askforfriend;

	boolean isTransMeNeverInclude = false;
	boolean isReplyMeNeverInclude = true;
	boolean isNotifyAdapterFirst = true;
	boolean replyfirstClick = true;
	boolean transFirstClick = false;
	/**
	 * Cover loader bound to the message list, used for recommended-book images.
	 */
	private ImageLoaderSingle loader;
	/** 书籍guid，书籍data映射 */
	private Map<String, BookData> bookDataMap = new HashMap<String, BookData>();
	/**
	 * Maps a reply id to the text of the reply being answered; a null value marks a request
	 * already sent, so setCommon does not send it again while rows redraw.
	 */
	Map<String, String> mapReply = new HashMap<String, String>();

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation, so inflation and the list, loader
		// and user-info helpers are set up only the first time or after getNoNetView clears view.
		if (view == null) {
			context = this.getActivity();
			view = inflater.inflate(R.layout.bookcommunity_message, null);
			// 加载圆形进度条
			PromptManager.showTransParentDialog(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			lv_message_content = (ListView) view.findViewById(R.id.message_content);
			loader = ImageLoaderSingle.getInstance(context, lv_message_content);
			util = UserInfoUtils.getInstance(context, lv_message_content);
		}
		// The list is emptied and the offset reset on every creation, so each visit starts again
		// from the first page that getMessageInfos requests.
		messageDatas.clear();
		begin = 1;
		initView();
		getMessageInfos();
		return view;

	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		ll_contain_mess = (LinearLayout) view.findViewById(R.id.community_message_container);
		refresh_lv = (RefreshableView) view.findViewById(R.id.refresh_community_message);
		// A new adapter is attached each time initView runs; it reads messageDatas directly.
		contentAdapter = new MessageContentAdapter();
		lv_message_content.setAdapter(contentAdapter);

		// 判断lv是否滑到最后一步，刷新网络数据
		lv_message_content.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The footer sits at index messageDatas.size(), so seeing it as the last
					// visible row means the end was reached, and the next 20 messages from offset
					// begin are requested. Example: with 20 rows loaded getCount is 21 and
					// position 20 is the footer. With fewer than 10 messages there is no footer,
					// so no further page is requested here.
					int lastVi = lv_message_content.getLastVisiblePosition();
					if (lastVi == messageDatas.size()) {
						PromptManager.showTransParentDialog(MessageFragment.this.getActivity());
						final Action action = PrivateLetterActionFactory.getMessageList(0, 1, begin, 20, TAG);
						RequestManager.execute(action);
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		// 刷新监听事件
		refresh_lv.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// A pull refresh drops all cached dynamics so rows fetch them again, and asks for
				// the first page again; the flag makes the response replace the list.
				isPullRefresh = true;
				CacheManager.dynamicCache.clear();
				begin = 1;
				PromptManager.showTransParentDialog(MessageFragment.this.getActivity());
				final Action action = PrivateLetterActionFactory.getMessageList(0, 1, 1, 20, TAG);
				RequestManager.execute(action);
			}
		});

	}

	/**
	 * No view ids are handled, so every click falls through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * 无网络显示view
	 */
	private void getNoNetView(Action event) {

		// Only error 600404 swaps in the no-network layout; for other errors the list is left as
		// it is.
		if (event.error == 600404) {

			// Clearing view makes the next onCreateView inflate a fresh layout instead of reusing
			// this one.
			view = null;
			begin = 1;

			View view = View.inflate(context, R.layout.no_net_load_image, null);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			ll_contain_mess.removeAllViews();
			ll_contain_mess.addView(view);

			// Tapping anywhere in the container swaps in a MessageFragment (created once, then
			// reused) in mycenter_ll_container, which starts loading again from page one.
			ll_contain_mess.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}
					MessageFragment.this.replaceFragment(R.id.mycenter_ll_container, messageFragment, MessageFragment.this);

				}

			});
		}

	}

	@Override
	public void onEventMainThread(Action event) {
		// Responses are shared on the event bus, so only those tagged with TAG and carrying a
		// context are handled here; the progress dialog opened by the request is closed first.
		if (event.context != null && event.tag.equals(TAG)) {
			PromptManager.closeTransParentDialog();

			switch (event.reqid) {
			case ReqID.SEND_MESSAGE_LIST:
				MessageInfo info = (MessageInfo) event.t;
				// A null payload is passed to getNoNetView, which acts only on the event's error
				// code.
				if (info == null) {
					getNoNetView(event);
					break;
				}
				List<MessageData> lists = info.getMsgs();

				if (isPullRefresh) {
					messageDatas.clear();
				}

				// A non-empty page advances begin by its size and is appended; an empty page only
				// shows a toast.
				if (lists.size() > 0) {
					begin += lists.size();

					messageDatas.addAll(lists);
				} else {
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				PromptManager.closeTransParentDialog();
				// The refresh animation is finished for every list response, whether it came from
				// a pull refresh, the footer scroll or the first load.
				refresh_lv.finishRefresh();
				isPullRefresh = false;

				contentAdapter.notifyDataSetChanged();
				break;

			case ReqID.GET_DYNAMICS:
				DynamicInfo dynamicinfo = (DynamicInfo) event.t;
				if (dynamicinfo == null) {
					break;
				}
				// Book details are requested for a dynamic that refers to a book; the cache entry
				// then replaces the null placeholder stored by getView, so the row draws the
				// dynamic on the redraw.
				getBookData(dynamicinfo);
				CacheManager.dynamicCache.put(dynamicinfo.dynamicData.getId(), dynamicinfo);
				contentAdapter.notifyDataSetChanged();

				break;

			case ReqID.GET_BOOK_DATA:
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) event.t;
				String guids = event.params.get("guids");
				// The guids parameter holds the key with one extra leading and one extra trailing
				// character; stripping them gives the same key that getBookData and setBookData
				// compute, so the later lookup matches. Only the first returned book is stored.
				String guid = guids.substring(1, guids.length() - 1);
				if (bookDatas != null && !bookDatas.isEmpty()) {
					bookDataMap.put(guid, bookDatas.get(0));
				}
				contentAdapter.notifyDataSetChanged();
				break;
			// 回复原文
			case ReqID.GET_REPLY:
				// Only a successful reply lookup replaces the null placeholder that setCommon put
				// in mapReply; on failure the placeholder stays and the request is not sent again.
				if (event.error == 0) {
					ReplyInfo replyInfo = (ReplyInfo) event.t;
					// 更新并刷新
					mapReply.put(event.params.get("id"), replyInfo.getData().getText());
					contentAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Requests book data for the guid in a dynamic's content unless bookDataMap already holds a
	 * non-null entry for it. The key is the wrapped guid with its first and last character
	 * removed, matching the GET_BOOK_DATA handler.
	 */
	private void getBookData(DynamicInfo dynamicinfo) {
		Map<String, String> contentMap = dynamicinfo.dynamicData.getContent();

		if (contentMap.containsKey("guid")) {
			String guid = StringUtil.toDQMStringArray(new String[] { contentMap.get("guid") });
			String guid2 = guid.substring(1, guid.length() - 1);
			if (!bookDataMap.containsKey(guid2) || bookDataMap.get(guid2) == null) {
				Action action = BookDataActionFactory.createGetBookDataAction(guid, TAG);
				RequestManager.execute(action);
			}

		}

	}

	/**
	 * 点击跳转页面
	 */
	private void getMessageInfos() {

		// Tapping a message whose content has an id opens the reply detail screen with that id as
		// an int; the footer position and messages without an id do nothing.
		lv_message_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= messageDatas.size()) {
					return;
				}
				MessageData data = messageDatas.get(position);
				Map<String, Object> content = data.getContent();
				if (content.containsKey("id")) {
					Intent intent = new Intent(context, MycenterReplyDetailSource.class);
					intent.putExtra("id", Integer.valueOf(content.get("id").toString()));
					MessageFragment.this.startActivity(intent);
				}
			}

		});

		initData(0);
	}

	/**
	 * Shows the progress dialog and requests the first 20 messages from offset 1; the response
	 * arrives through onEventMainThread.
	 */
	private void initData(int type) {

		PromptManager.showTransParentDialog(MessageFragment.this.getActivity());

		final Action action = PrivateLetterActionFactory.getMessageList(0, 1, 1, 20, TAG);
		RequestManager.execute(action);

	}

	/**
	 * 启动fragment
	 * 
	 * @param fragment
	 */
	public void startFragment(Fragment fragment) {
		// Replaces the message container's content with the given fragment, using this fragment's
		// manager.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.community_message_container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * 适配器
	 */
	private class MessageContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Once there are at least 10 messages, one extra row is counted for the loading
			// footer; for example, 9 messages give 9 rows and 10 messages give 11.
			if (messageDatas != null && messageDatas.size() != 0) {
				if (messageDatas.size() < 10) {
					return messageDatas.size();
				} else {
					return messageDatas.size() + 1;
				}
			} else {
				return 0;
			}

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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view;
			ViewHolder holder;

			// 滚动到底部加载更多
			if (position == messageDatas.size()) {

				// The footer's loading animation is started once, when the footer is inflated.
				if (refresh_more == null) {
					refresh_more = View.inflate(context, R.layout.listview_scroll_end_refresh, null);
					ll_end_loading = (LinearLayout) refresh_more.findViewById(R.id.ll_scroll_end_loading_control);
					ll_end_loaded = (LinearLayout) refresh_more.findViewById(R.id.ll_scroll_common_refresh);
					ImageView iv_show_loading = (ImageView) refresh_more.findViewById(R.id.end_loading_image);
					iv_show_loading.setImageResource(R.drawable.loading_image);
					AnimationDrawable animationDrawable = (AnimationDrawable) iv_show_loading.getDrawable();
					animationDrawable.start();
				}
				return refresh_more;
			}

			// A row is reused only when convertView is a LinearLayout; otherwise a new
			// message_item layout is inflated and its child views are cached in a ViewHolder.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.message_item, null);
				holder.iv_trans_userhead = (ImageView) view.findViewById(R.id.message_iv_userhead);
				holder.tv_trans_usernick = (TextView) view.findViewById(R.id.community_trans_message_usernick);
				holder.tv_trans_content = (SapnnableTextView) view.findViewById(R.id.community_trans_message_content);
				holder.message_trans_username = (TextView) view.findViewById(R.id.message_trans_username);
				holder.message_trans_content = (SapnnableTextView) view.findViewById(R.id.message_trans_content);
				holder.message_trans_replycount = (TextView) view.findViewById(R.id.message_trans_replycount);
				holder.message_trans_transcount = (TextView) view.findViewById(R.id.message_trans_transcount);
				holder.message_trans_time = (TextView) view.findViewById(R.id.message_trans_time);
				holder.message_come_from = (TextView) view.findViewById(R.id.message_come_from);
				holder.message_note_title_into = (LinearLayout) view.findViewById(R.id.message_note_title_into);
				holder.message_book_iv_type = (ImageView) view.findViewById(R.id.message_book_iv_type);
				holder.message_tv_bookname = (TextView) view.findViewById(R.id.message_tv_bookname);
				holder.message_tv_currentpage = (TextView) view.findViewById(R.id.message_tv_currentpage);
				holder.message_note_book_source = (TextView) view.findViewById(R.id.message_note_book_source);
				holder.mycenter_rl_trans_transcount = (RelativeLayout) view.findViewById(R.id.mycenter_rl_trans_transcount);
				holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
				holder.tv_zan_count = (TextView) view.findViewById(R.id.tv_zan_count);
				holder.type_iamge = (ImageView) view.findViewById(R.id.type_image);
				holder.out_tv_time = (TextView) view.findViewById(R.id.out_tv_time);
				holder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
				holder.dynamic_book_name = (TextView) view.findViewById(R.id.dynamic_book_name);
				holder.book_info = (TextView) view.findViewById(R.id.book_info);
				holder.rl_dynamic_book_info = (RelativeLayout) view.findViewById(R.id.rl_dynamic_book_info);
				holder.iv_recommend_book = (ImageView) view.findViewById(R.id.iv_recommend_book);
				holder.bt_teacher_v = (ImageView) view.findViewById(R.id.bt_teacher_v);
				holder.reply_reply_source = (SapnnableTextView) view.findViewById(R.id.reply_reply_source);
				holder.mycenter_news_transinfo = (RelativeLayout) view.findViewById(R.id.mycenter_news_transinfo);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Views that only some message types show are hidden at the start of each bind, since
			// a recycled holder may still show them from another message.
			holder.type_iamge.setVisibility(View.GONE);
			// 动态回复原文初始化
			holder.reply_reply_source.setVisibility(View.GONE);

			MessageData data = messageDatas.get(position);
			// Recording the bound message lets the async callbacks in RequestUserInfo and
			// setCommon check that the holder still shows the same message before writing to it.
			holder.boundData = data;
			Map<String, Object> content = data.getContent();
			int type = data.getType();
			// A message with an id refers to a dynamic. If the cache holds it, the dynamic's book,
			// text, counts, time, source and like state are drawn. If the id is absent, a null
			// placeholder is stored and the dynamic is requested once. A present null means the
			// request was already sent, so nothing is drawn for it.
			if (content.containsKey("id")) {
				Integer id = (Integer) content.get("id");
				if (CacheManager.dynamicCache.get(id) != null) {
					DynamicInfo info = CacheManager.dynamicCache.get(id);
					if (info != null) {
						DynamicData dynamicData = info.dynamicData;
						final DynamicOp dynamicOP = info.dynamicOp;
						// 设置书籍信息
						Map<String, String> contentMap = dynamicData.getContent();
						setBookData(holder, contentMap);

						holder.message_trans_username.setText(info.user.getName());

						if (info.dynamicData.getContent().containsKey("text")) {

							String str = dynamicData.getContent().get("text");
							// Long text is cut to its first 100 characters before emoticon
							// parsing.
							if (str.length() > 100) {
								str = str.substring(0, 100);
							}
							SpannableStringBuilder spannable = ExpressionUtil.getExpressionString(context, str);
							holder.message_trans_content.setText(spannable);

							holder.tv_zan_count.setText(dynamicData.getFavourcount() + "");
							holder.tv_reply.setText("评论" + dynamicData.getReplycount());
							holder.message_trans_time.setText(TimeUtil.getTime(Integer.valueOf(dynamicData.getTime())));
							String comefrom = UserInfoUtils.getDeviceType(dynamicData.getDevicetype());
							// The colour span runs from index 3 to the end, so the first three
							// characters of the device label keep the default colour.
							SpannableString span1 = new SpannableString(comefrom);
							span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_text_color)), 3, comefrom.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.message_come_from.setText(span1);
						}

						// The like button is bound to the cached DynamicOp and DynamicData, so a
						// toggle changes the same objects the cache holds and later binds show the
						// new state.
						zanDynamic(holder, dynamicOP, dynamicData);

						// 设置赞的显示状态
						if (dynamicOP.getFavour() == 0) {
							// 未赞状态
							holder.iv_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_zan_gray));
						} else {
							// 已赞状态
							holder.iv_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_zan_press));
						}
					}

				} else if (!CacheManager.dynamicCache.containsKey(id)) {
					CacheManager.dynamicCache.put(id, null);
					RequestManager.execute(DynamicActionFactory.getDynamicInfo(Integer.valueOf(id), TAG));
				}
			}
			// The author's shelfno comes from the nested user map in the message content; profiles
			// already fetched are kept in userMap under that key.
			String shelfno = (String) ((Map) content.get("user")).get("shelfno");

			final UserInfo userInfo2 = userMap.get(shelfno);
			if (userInfo2 != null) {
				setCommon(holder, data, content, type, userInfo2);
				holder.iv_trans_userhead.setTag(userInfo2.getShelfno());
				util.getUserHead(userInfo2, userInfo2.getSex(), holder.iv_trans_userhead, 2);

				holder.iv_trans_userhead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MycenterFriendsDetailActivity.class);

						intent.putExtra("shelfno", userInfo2.getShelfno());
						startActivity(intent);

					}
				});

			} else {
				// Type 1 messages without a fetched profile are drawn with the signed-in user's
				// info from GloableParams.
				if (type == 1) {
					setCommon(holder, data, content, type, GloableParams.userinfo);
					holder.iv_trans_userhead.setTag(GloableParams.userinfo);
					util.getUserHead(GloableParams.userinfo, GloableParams.userinfo.getSex(), holder.iv_trans_userhead, 2);

					holder.iv_trans_userhead.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), MycenterFriendsDetailActivity.class);

							intent.putExtra("shelfno", GloableParams.userinfo.getShelfno());
							startActivity(intent);

						}
					});
				} else {
					// 查询作者个人信息
					if (shelfno != null) {
						// Otherwise the profile is fetched by a dedicated listener that fills the
						// row when the answer arrives; each bind of an author not yet in userMap
						// sends its own request.
						new RequestUserInfo().onRequest(shelfno, util, holder, data, content, type);

					}

				}
			}

			return view;
		}

	}

	/** 请求用户信息 */
	public class RequestUserInfo {
		/**
		 * Random tag unique to this instance, so only the response to its own request reaches its
		 * handler.
		 */
		private final String RequestStatTag = UUID.randomUUID().toString();
		private String shelfno;
		private UserInfoUtils util;
		private ViewHolder holder;
		private Map<String, Object> content;
		private MessageData data;
		private int type;

		/**
		 * Stores the row's data, sends the profile request for one shelfno wrapped in brackets and
		 * quotes, then registers on the event bus to receive the answer.
		 */
		public void onRequest(String shelfno, UserInfoUtils util, ViewHolder holder, MessageData data, Map<String, Object> content, int type) {
			this.shelfno = shelfno;
			this.util = util;
			this.holder = holder;
			this.data = data;
			this.content = content;
			this.type = type;
			Action action = UserInfoActionFactory.getUserInfo("[\"" + shelfno + "\"]", RequestStatTag);
			RequestManager.execute(action);
			Controller.eventBus.register(this);
		}

		public void onEventMainThread(Action event) {
			// The listener unregisters on the first event carrying its tag, whether it succeeded
			// or not. Fetched profiles are merged into userMap even if the row has moved on, so
			// later binds find them; the row itself is redrawn only if the holder still shows the
			// same message.
			if (RequestStatTag.equals(event.tag)) {
				Controller.eventBus.unregister(this);
				if (event.t != null && event.reqid == ReqID.GET_USER_DATA) {
					userMap.putAll((Map<String, UserInfo>) event.t);
					if (holder.boundData != data) {
						return;
					}
					final UserInfo userInfo = userMap.get(shelfno);
					setCommon(holder, data, content, type, userInfo);
					holder.iv_trans_userhead.setTag(userInfo.getShelfno());
					util.getUserHead(userInfo, userInfo.getSex(), holder.iv_trans_userhead, 2);
					holder.iv_trans_userhead.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), MycenterFriendsDetailActivity.class);

							intent.putExtra("shelfno", userInfo.getShelfno());
							startActivity(intent);

						}
					});
				}

			}
		}

	}

	/**
	 * 给动态点赞
	 * 
	 * @param holder
	 * @param dynamicOP
	 * @param dynamicData
	 */
	private void zanDynamic(final ViewHolder holder, final DynamicOp dynamicOP, final DynamicData dynamicData) {
		// Toggles the like optimistically: the shared DynamicOp and DynamicData change and the
		// count and icon update at once, then delete_add_zan is sent with tag 0 to add a like or 1
		// to remove it. Example: favour 0 with count 4 becomes favour 1 and count 5, sent with tag
		// 0.
		holder.iv_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				AnimationSet animationSet = new AnimationSet(true);
				// Scales the icon from 1.0 to 1.5 around its centre over 500 ms; only adding a
				// like plays it.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);

				int tag;
				if (dynamicOP.getFavour() == 0) {
					// 点赞
					tag = 0;
					dynamicOP.setFavour(1);

					holder.tv_zan_count.setText((dynamicData.getFavourcount() + 1) + "");
					dynamicData.setFavourcount(dynamicData.getFavourcount() + 1);
					holder.iv_zan.startAnimation(animationSet);

					// 已赞状态
					holder.iv_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_zan_press));

				} else {

					// 取消点赞
					tag = 1;
					dynamicOP.setFavour(0);
					holder.tv_zan_count.setText((dynamicData.getFavourcount() - 1) + "");
					dynamicData.setFavourcount(dynamicData.getFavourcount() - 1);

					// 未赞状态
					holder.iv_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_zan_gray));
				}

				Action action = DynamicActionFactory.delete_add_zan(dynamicData.getId(), tag, TAG);
				RequestManager.execute(action);

			}
		});
	}

	/*** 共同的操作 ****/
	private void setCommon(ViewHolder holder, MessageData data, Map<String, Object> content, int type, UserInfo user) {
		// Draws what every message type shares: the time, then the author name, with the teacher
		// badge and suffix for usertype 100, then content chosen by message type.
		holder.out_tv_time.setText(TimeUtil.getTime(data.getTime()));

		// 讲师账号
		if (user.getUsertype() == 100) {
			holder.bt_teacher_v.setVisibility(View.VISIBLE);
			holder.tv_trans_usernick.setText(user.getName() + "(老师)");
		} else {
			holder.bt_teacher_v.setVisibility(View.GONE);
			holder.tv_trans_usernick.setText(user.getName());
		}

		// These three sections are reset on each bind because the branches for types 10, 1 and 30
		// hide some of them on a recycled row.
		holder.mycenter_rl_trans_transcount.setVisibility(View.VISIBLE);
		holder.mycenter_news_transinfo.setVisibility(View.VISIBLE);
		holder.iv_recommend_book.setVisibility(View.GONE);

		// Most branches build the content line from a fixed label plus the message's textabstract;
		// spanText grays the label, for example the 8-character label used for types 20, 21 and
		// 22.
		if (type == 10) {
			holder.tv_trans_content.setText(user.getName() + "关注了你");
			holder.mycenter_news_transinfo.setVisibility(View.GONE);
		} else if (type == 20) {
			// "评论了你的动态："

			SpannableString span1 = spanText("评论了你的动态：" + content.get("textabstract"), 8);
			// 表情实现类
			SpannableStringBuilder spanstr = ExpressionUtil.getExpressionString(getActivity(), span1);
			holder.tv_trans_content.setText(spanstr);
		} else if (type == 21) {
			// "回复了你的评论："
			holder.reply_reply_source.setVisibility(View.VISIBLE);
			// Type 21 also shows the text of the reply being answered, fetched once per
			// replydestid into mapReply; until the GET_REPLY response arrives, the source view's
			// text is not set in this bind.
			String replyId = content.get("replydestid").toString();
			SpannableString span1 = spanText("回复了你的评论：" + content.get("textabstract"), 8);

			if (mapReply.containsKey(replyId) && mapReply.get(replyId) != null) {
				SpannableString span2 = spanText("你的评论原文：" + mapReply.get(replyId), 7);
				SpannableStringBuilder spanstr2 = ExpressionUtil.getExpressionString(getActivity(), span2);

				holder.reply_reply_source.setText(spanstr2);
			} else {
				mapReply.put(replyId, null);

				// 发送请求
				Action action = DynamicActionFactory.getReplyInfo(Integer.valueOf(replyId), TAG);
				RequestManager.execute(action);
			}
			SpannableStringBuilder spanstr = ExpressionUtil.getExpressionString(getActivity(), span1);
			holder.tv_trans_content.setText(spanstr);

		} else if (type == 22) {
			// "讨论了你的动态："
			SpannableString span1 = spanText("讨论了你的动态：" + content.get("textabstract"), 8);
			// 表情实现类
			SpannableStringBuilder spanstr = ExpressionUtil.getExpressionString(getActivity(), span1);
			holder.tv_trans_content.setText(spanstr);

		} else if (type == 23) {
			// 红花
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge.setBackgroundResource(R.drawable.bt_flower_pressed_big);
			holder.tv_trans_content.setText("给你加了一朵红花");
		} else if (type == 24) {
			// 赞
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge.setBackgroundResource(R.drawable.dynamic_type_zan);
			holder.tv_trans_content.setText("赞了你的动态");
		} else if (type == 30) {

			// 推荐
			holder.type_iamge.setVisibility(View.VISIBLE);
			holder.type_iamge.setBackgroundResource(R.drawable.bt_zan);
			holder.tv_trans_content.setText("推荐了这本书给你");
			holder.message_trans_username.setText("推荐附言");

			// The recommendation note is cut to 100 characters before emoticon parsing.
			String str = (String) content.get("textabstract");
			if (str.length() > 100) {
				str = str.substring(0, 100);
			}
			// Emoticon parsing runs through ExpressAsyncUtil, and the result is applied only if
			// the holder still shows this message.
			new ExpressAsyncUtil() {

				@Override
				public SpannableStringBuilder doInBackground(String text) {
					return ExpressionUtil.getExpressionString(context, text);
				}

				@Override
				public void afterGetImage(SpannableStringBuilder spanstr) {
					if (holder.boundData == data) {
						holder.message_trans_content.setText(spanstr);
					}
				}

			}.loadExpress(str);

			final String guid = (String) content.get("guid");
			holder.iv_recommend_book.setTag(guid);
			loader.getImage(guid, holder.iv_recommend_book, 0);
			holder.iv_recommend_book.setOnClickListener(new OnClickListener() {
				// The dialog field lives in this listener, so repeated taps do not open a second
				// book detail while one is visible.
				BookDetailMainFragment dialog;

				@Override
				public void onClick(View v) {
					if (dialog == null || !dialog.isVisible()) {
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", guid);
						dialog.setArguments(args);
						dialog.show(getFragmentManager(), TAG);
					}
				}
			});
			// A recommendation hides the dynamic's book section and counts and shows the book
			// cover instead.
			holder.rl_dynamic_book_info.setVisibility(View.GONE);
			holder.mycenter_rl_trans_transcount.setVisibility(View.GONE);
			holder.iv_recommend_book.setVisibility(View.VISIBLE);
		} else if (type == 40) {

		} else if (type == 1) {
			// 我的动态
			holder.type_iamge.setVisibility(View.GONE);

			holder.mycenter_news_transinfo.setVisibility(View.GONE);
			holder.message_trans_username.setText(GloableParams.userinfo.getName());
			holder.tv_trans_content.setText((String) content.get("text"));
		}

	}

	/**
	 * @param str
	 *            要更改的文字
	 * @param end
	 *            灰色显示的结束位置
	 */
	private SpannableString spanText(String str, int end) {

		// Grays the characters from index 0 up to end, exclusive; for example, end 7 on the
		// reply-source text grays its 7-character label.
		SpannableString span1 = new SpannableString(str);
		span1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span1;
	}

	/** 设置动态的书籍信息 */
	private void setBookData(ViewHolder holder, Map<String, String> contentMap) {
		// Shows the title from booktitle at once. Authors, press and press time are added only
		// after bookDataMap holds the book under the stripped key; until then the book info text
		// is left as it was.
		if (contentMap.containsKey("guid")) {
			holder.rl_dynamic_book_info.setVisibility(View.VISIBLE);
			holder.dynamic_book_name.setText("《" + contentMap.get("booktitle") + "》");

			String guid = StringUtil.toDQMStringArray(new String[] { contentMap.get("guid") });
			guid = guid.substring(1, guid.length() - 1);
			if (bookDataMap.containsKey(guid)) {
				BookData bookData = bookDataMap.get(guid);
				if (bookData != null) {
					holder.book_info
							.setText(bookData.getAuthors() + "/" + bookData.getPress() + "/" + TimeUtil.getTime(bookData.getPresstime()));
				}
			}
		} else {
			holder.rl_dynamic_book_info.setVisibility(View.GONE);
		}
	}

	/** 获取推荐动态书籍信息 */
	private void getTuiJianBookData(ViewHolder holder, String bookguid) {
		// Fills the book section from bookDataMap when a non-null entry exists under the stripped
		// guid, showing the authors with two characters trimmed from each end; otherwise it
		// requests the book with the wrapped guid.
		String guid = StringUtil.toDQMStringArray(new String[] { bookguid });
		String guid2 = guid.substring(1, guid.length() - 1);
		if (bookDataMap.containsKey(guid2) && bookDataMap.get(guid2) != null) {
			holder.rl_dynamic_book_info.setVisibility(View.VISIBLE);

			BookData bookData = bookDataMap.get(guid);
			if (bookData != null) {
				holder.dynamic_book_name.setText("《" + bookData.getName() + "》");
				holder.book_info.setText(bookData.getAuthors().substring(2, bookData.getAuthors().length() - 2) + "/" + bookData.getPress() + "/"
						+ TimeUtil.getTime(bookData.getPresstime()));
			}
		} else {
			Action action = BookDataActionFactory.createGetBookDataAction(guid, TAG);
			RequestManager.execute(action);
		}

	}

	/**
	 * 消息内容
	 */
	static class ViewHolder {
		/**
		 * Cached child views of one message_item row, plus the message currently bound to it.
		 */
		TextView message_trans_transcount;
		SapnnableTextView message_trans_content;
		TextView message_trans_username;
		ImageView iv_trans_userhead;
		TextView tv_trans_usernick;
		SapnnableTextView tv_trans_content;
		TextView message_trans_replycount;
		TextView message_trans_time;

		TextView message_come_from;
		LinearLayout message_note_title_into;
		ImageView message_book_iv_type;
		TextView message_tv_bookname;
		TextView message_tv_currentpage;
		TextView message_note_book_source;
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
		/** 讲师标识 */
		public ImageView bt_teacher_v;
		/** 回复的原文 */
		public SapnnableTextView reply_reply_source;
		/** 动态信息区域 */
		public RelativeLayout mycenter_news_transinfo;
		/** 当前绑定的消息 */
		MessageData boundData;
	}

	@Override
	public void unLogin() {
		// On logout the paging offset is reset, the global exit flag is set and the list is
		// redrawn.
		begin = 1;
		GloableParams.userExit = true;
		contentAdapter.notifyDataSetChanged();
	}

}
