/*
 * Shows one community feed as a list of dynamic ids and pages them in from the server. The
 * "number" argument picks which request getDynamciList builds (1 attention, 2 class, 3 stroll),
 * while clickType picks the sub-filter, and each filter keeps its own id list and begin offset.
 * Requests carry this instance's random TAG, and onEventMainThread accepts only matching replies.
 * For each reply it advances the matching offset by the count received and passes the ids to
 * executeTypeID, which points listAll at that filter's list for DynamicAdapter to render.
 * Scrolling to the last row or pulling down calls initCurrentViewData, which fetches the next page
 * or restarts from 1.
 */
package cn.mibetia.androidpad.fragment.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.animoto.android.views.RefreshableView;
import com.jalrenex.img.LoadImageAsyncUtils;
import com.jalrenex.phone.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommunityDynamicFragment extends BaseFragment implements
		View.OnClickListener {

	private LinearLayout ll_note_type;

	private ListView lv_dynamic;
	private Button bt_class_dynamic_note, bt_class_dynamic_news,
			bt_dynamic_flower;
	private Button bt_all_dynamic, bt_shuping, bt_pizhu;
	/**
	 * 动态加载使用
	 */
	private LinearLayout ll_end_loaded, ll_end_loading;
	private RefreshableView refresh_community_root;
	private ImageView iv_move_line;

	private View view;
	private int screenHeight;

	/**
	 * Random per instance, so onEventMainThread can skip replies meant for the other instances
	 * that BookCommunity creates, up to three at once.
	 */
	private String TAG = UUID.randomUUID().toString();

	private boolean isPullRefresh;

	// 记录分页初始化第一次 begin=1
	private int begin = 1;
	/**
	 * 关注，班级，逛逛动态数据的id
	 */
	private int number;

	/**
	 * 当前数据集id
	 */
	List<Integer> listAll = new ArrayList<Integer>();
	/**
	 * 全部动态
	 */
	List<Integer> listDefault = new ArrayList<Integer>();

	/**
	 * 点击动态咨询数据id
	 */
	List<Integer> listNews = new ArrayList<Integer>();
	/**
	 * 点击动态书评数据id
	 */
	List<Integer> listShuPing = new ArrayList<Integer>();

	/**
	 * 点击动态批注数据id
	 */
	List<Integer> listPiZhu = new ArrayList<Integer>();
	/**
	 * 点击动态送花数据id
	 */
	List<Integer> listFlower = new ArrayList<Integer>();

	// 记录点击动态分页参数信息
	private int beginNews = 1;
	/**
	 * The review and annotation offsets. Like begin, they start at 1, grow by each reply's size
	 * and go back to 1 on a pull refresh; after two full pages of 20 an offset is 41.
	 */
	private int beginShuPing = 1;
	private int beginPiZhu = 1;
	/**
	 * 送花动态
	 */
	private int beginFlowerDynamic = 1;
	// 默认每次加载 20 条数据
	private int count = 20;
	/**
	 * 当前类型
	 */
	private int type = 1;
	/**
	 * 当前点击类型
	 */
	private int clickType = 1;

	/**
	 * 是不是点击过动态切换
	 */
	boolean isCheckButton;
	/**
	 * 保存对象
	 */
	Map<String, Object> saveInfo = new HashMap<String, Object>();

	/**
	 * 动态content 加载方法
	 */
	private DynamicAdapter dynamicAdapter;
	/**
	 * 当前显示的界面
	 */
	private int currentShow = 1;

	/**
	 * Holds the ids of the last reply. It is set in onEventMainThread and then read by
	 * executeTypeID.
	 */
	private List<Integer> lists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.community_dynamic_fragment, null);
			initView();
			// getDynamciList switches on number, so number must be read before the first request.
			// The arguments bundle therefore has to be set by the creator.
			number = getArguments().getInt("number");
			// 判断是显示关注，班级还是客户端
			getDynamciList(1, begin, 0);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return view;
	}

	private void initView() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();

		refresh_community_root = (RefreshableView) view
				.findViewById(R.id.refresh_community_root);
		lv_dynamic = (ListView) view.findViewById(R.id.home_content);

		ll_note_type = (LinearLayout) view.findViewById(R.id.ll_note_type);

		bt_class_dynamic_note = (Button) view
				.findViewById(R.id.bt_class_dynamic_note);
		bt_class_dynamic_news = (Button) view
				.findViewById(R.id.bt_class_dynamic_news);

		bt_all_dynamic = (Button) view.findViewById(R.id.bt_all_dynamic);
		bt_shuping = (Button) view.findViewById(R.id.bt_shuping);
		bt_pizhu = (Button) view.findViewById(R.id.bt_pizhu);
		bt_dynamic_flower = (Button) view.findViewById(R.id.bt_dynamic_flower);
		iv_move_line = (ImageView) view.findViewById(R.id.iv_move_line);

		CharSequence editableText = bt_dynamic_flower.getText();
		// Scales the flower drawable to 40 by 40 pixels. For example, an 80 by 60 source gets a
		// width scale of 0.5 and a height scale of about 0.667. It is then set as an image span
		// over characters 2 to 4 of the button text, which needs that text to be at least 4
		// characters long.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bt_flower_pressed_big);
		int rawHeigh = bitmap.getHeight();
		int rawWidth = bitmap.getWidth();

		int newHeight = 40;
		int newWidth = 40;

		float heightScale = ((float) newHeight) / rawHeigh;
		float widthScale = ((float) newWidth) / rawWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, heightScale);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
				rawHeigh, matrix, true);
		ImageSpan imageSpan = new ImageSpan(context, newBitmap);

		SpannableString spannableString = new SpannableString(editableText);
		spannableString.setSpan(imageSpan, 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bt_dynamic_flower.setText(spannableString);

		bt_class_dynamic_note.setOnClickListener(this);
		bt_class_dynamic_news.setOnClickListener(this);

		bt_dynamic_flower.setOnClickListener(this);

		bt_all_dynamic.setOnClickListener(this);
		bt_shuping.setOnClickListener(this);
		bt_pizhu.setOnClickListener(this);

		// 设置高度
		setViewHeight(false);

		// 加载适配器
		dynamicAdapter = new DynamicAdapter();
		lv_dynamic.setAdapter(dynamicAdapter);

		lv_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获得id
				int id1 = (Integer) dynamicAdapter.getItem(position);
				// getItem returns the dynamic id at that row of listAll, which is passed as the
				// "id" extra to the detail screen.
				Intent intent = new Intent(context,
						MycenterReplyDetailSource.class);
				intent.putExtra("id", id1);
				startActivity(intent);
			}
		});

		lv_dynamic.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 当前已停止滚动
					int lastVi = lv_dynamic.getLastVisiblePosition();
					// The next page loads only when scrolling stops with the last item of listAll
					// visible. With 20 rows, that means position 19.
					if (lastVi == listAll.size() - 1) {
						initCurrentViewData();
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
		
		refresh_community_root
		.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// 把刷新标志设置为true
				isPullRefresh = true;
				// 刷新时清空缓存
				CacheManager.dynamicCache.clear();
				// 延时后结束刷新
				new LoadImageAsyncUtils() {

					@Override
					public Bitmap doInBackground(String path) {
						try {
							// Waits 200 ms and returns no bitmap, after which afterGetImage closes
							// the refresh header. This happens separately from executeTypeID,
							// which also closes the header when a reply arrives.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void afterGetImage(Bitmap bitmap) {
						refresh_community_root.finishRefresh();
					}
				}.loadImage("");
				
				// isPullRefresh is already true at this point. initCurrentViewData therefore
				// resets the current filter's offset to 1, and executeTypeID clears the old ids
				// before adding the reply.
				initCurrentViewData();
			}
		});
	}

	// 動態設置界面高度，主要爲了滾動條顯示
	private void setViewHeight(boolean ishide) {
		// Both dimensions are read in pixels and converted to dp, summed in dp, then converted
		// back to pixels for the layout params. When ishide is true, the list also takes over the
		// height of the hidden second menu.
		int community_refresh_lv_height = DensityUtil.px2dip(context,
				context.getResources().getDimension(
						R.dimen.community_refresh_lv_height));
		int height_menu_second = DensityUtil.px2dip(context,
				context.getResources().getDimension(R.dimen.dynamic_second_menu));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refresh_community_root
				.getLayoutParams();
		// 如果自己的第二級目錄樹不顯示,則高度自己加上目錄高度
		if (ishide) {
			params.height = community_refresh_lv_height + height_menu_second;
		} else {
			params.height = community_refresh_lv_height;
		}

		params.height = DensityUtil.dip2px(context, params.height);

		refresh_community_root.setLayoutParams(params);
	}

	/**
	 * 初始化显示当前界面的数据
	 */
	protected void initCurrentViewData() {
		// Maps clickType to a request. Types 1, 10, 21 and 20 are sent as the type with their own
		// offset, while 11 is the flower filter, sent as type 1 with hasflower 1. A pull refresh
		// first resets that filter's offset to 1, and any other clickType sends nothing.
		if (clickType == 1) {
			if (isPullRefresh) {
				begin = 1;
			}
			// 全部动态
			getDynamciList(1, begin, 0);
		} else if (clickType == 10) {
			if (isPullRefresh) {
				beginNews = 1;
			}
			// 咨询动态
			getDynamciList(10, beginNews, 0);
		} else if (clickType == 21) {
			if (isPullRefresh) {
				beginShuPing = 1;
			}
			// 书評動態
			getDynamciList(21, beginShuPing, 0);
		} else if (clickType == 20) {
			if (isPullRefresh) {
				beginPiZhu = 1;
			}
			// 批註動態
			getDynamciList(20, beginPiZhu, 0);
		} else if (clickType == 11) {
			if (isPullRefresh) {
				beginFlowerDynamic = 1;
			}
			// 送花動態
			getDynamciList(1, beginFlowerDynamic, 1);
		}
	}

	// 事件处理中心
	@Override
	public void onEventMainThread(Action event) {
		// Replies tagged by other instances are ignored. The transparent dialog is closed on every
		// matching reply, whatever its reqid.
		if (TAG.equals(event.tag)) {
			PromptManager.closeTransParentDialog();
			switch (event.reqid) {
			case ReqID.GET_DYNAMIC_LIST:
			case ReqID.ATTENTION_USER_DYNAMIC:
				// The filter comes from the reply's params rather than from clickType. A reply
				// that arrives after the user switches filters therefore still lands in the list
				// it was requested for.
				type = Integer.valueOf(event.params.get("type"));
				String hasflower = event.params.get("hasflower");
				lists = (List) event.t;
				// Type 1 covers both all-dynamic and flower replies. hasflower "1" routes the ids
				// to listFlower and beginFlowerDynamic, and anything else routes them to
				// listDefault and begin, so type 1 replies must carry hasflower.
				if (Integer.valueOf(type) == 1) {
					if (hasflower.equals("1")) {
						if (lists.size() > 0) {
							beginFlowerDynamic += lists.size();
						}
						executeTypeID(listFlower);
					} else {
						// An empty reply leaves the offset unchanged, so the next scroll to the
						// bottom asks for the same page again.
						if (lists.size() > 0) {
							begin += lists.size();
						}
						executeTypeID(listDefault);
					}

				} else if (Integer.valueOf(type) == 10) {
					// 动态咨询数据
					if (lists.size() > 0) {
						beginNews += lists.size();
					}
					executeTypeID(listNews);
				} else if (Integer.valueOf(type) == 21) {
					// 动态书评
					if (lists.size() > 0) {
						beginShuPing += lists.size();
					}
					executeTypeID(listShuPing);
				} else if (Integer.valueOf(type) == 20) {
					// 点击动态批注
					if (lists.size() > 0) {
						beginPiZhu += lists.size();
					}
					executeTypeID(listPiZhu);
				}
				break;
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param listsCurrType
	 */
	private synchronized void executeTypeID(List<Integer> listsCurrType) {
		// 如果是刷新，在刷新成功之前要先清空从前的数据
		if (isPullRefresh) {
			// On a pull refresh the flag is cleared here and the target list is emptied first, so
			// the reply replaces the old ids instead of being appended to them.
			isPullRefresh = false;
			// 结束刷新隐藏解下来刷新界面
			refresh_community_root.finishRefresh();
			// 清空原先数据
			listsCurrType.clear();
		}

		// 如果元素大于零
		if (lists.size() > 0) {
			// Appends the reply in its order. An empty reply only shows a toast, but listAll is
			// still pointed at this list afterwards.
			listsCurrType.addAll(lists);
		} else {
			Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
		}

		// 为当前显示数据重新赋值
		listAll = listsCurrType;

		// 通知数据加载
		notifyData();
	}

	/**
	 * 通知数据加载
	 */
	private void notifyData() {
		// 如果是触发按钮点击事件,则加载
		if (isCheckButton) {
			// 结束刷新隐藏解下来刷新界面
			refresh_community_root.finishRefresh();
			// After a filter click the adapter is set again, so the list restarts at the top with
			// the new listAll. Paging and refresh replies only call notifyDataSetChanged, which
			// keeps the scroll position while rows are appended.
			PromptManager.closeTransParentDialog();
			isCheckButton = false;
			lv_dynamic.setAdapter(dynamicAdapter);
		}
		//加载数据
		dynamicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each filter button passes its list, type, current offset, hasflower flag and underline
		// slot to getClickDynamic. The offset is used only if that list is still empty.
		case R.id.bt_all_dynamic:
			// 全部动态
			getClickDynamic(listDefault, 1, begin, 0, bt_all_dynamic, 1);
			break;
		case R.id.bt_shuping:
			// 书评
			getClickDynamic(listShuPing, 21, beginShuPing, 0, bt_shuping, 2);
			break;
		case R.id.bt_pizhu:
			// 批注
			getClickDynamic(listPiZhu, 20, beginPiZhu, 0, bt_pizhu, 3);
			break;
		case R.id.bt_class_dynamic_note:
			// 班级动态
			setViewHeight(false);
			ll_note_type.setVisibility(View.VISIBLE);
			iv_move_line.setVisibility(View.VISIBLE);

			bt_class_dynamic_note.setTextColor(context.getResources().getColor(
					R.color.text_color_white));
			bt_class_dynamic_news.setTextColor(context.getResources().getColor(
					R.color.sky_blue));

			if (currentShow == 2) {
				currentShow = 1;
				if (saveInfo.containsKey("clicktype")) {
					clickType = (Integer) saveInfo.get("clicktype");
					listAll = (List<Integer>) saveInfo.get("listAll");
				}
			}
			lv_dynamic.setAdapter(dynamicAdapter);
			// 加载数据
			dynamicAdapter.notifyDataSetChanged();
			break;
		case R.id.bt_class_dynamic_news:
			// 班级资讯
			setViewHeight(true);
			iv_move_line.setVisibility(view.GONE);
			iv_move_line.clearAnimation();
			ll_note_type.setVisibility(view.GONE);
			PromptManager.showTransParentDialog(getActivity());
			if (currentShow != 2) {
				// 当前显示
				currentShow = 2;
				// 存储clicktype 和 当前数据源
				saveInfo.put("clicktype", clickType);
				saveInfo.put("listAll", listAll);

				bt_class_dynamic_note.setTextColor(context.getResources()
						.getColor(R.color.sky_blue));
				bt_class_dynamic_news.setTextColor(context.getResources()
						.getColor(R.color.text_color_white));
			}
			// No button is passed, so the underline is not moved. The dialog shown above is closed
			// by getClickDynamic if listNews already has ids, or otherwise by onEventMainThread
			// when the reply comes.
			getClickDynamic(listNews, 10, beginNews, 0, null, 0);
			break;
		case R.id.bt_dynamic_flower:
			//送花动态
			getClickDynamic(listFlower, 1, beginFlowerDynamic, 1,
					bt_dynamic_flower, 4);
			break;

		default:
			break;
		}
	}
	

	/**
	 * 点击动态通用方法
	 * @param lists
	 * @param type
	 * @param begin
	 * @param hasflower
	 * @param view
	 * @param position
	 */
	private void getClickDynamic(List<Integer> lists, int type, int begin,
			int hasflower, Button view, int position) {
		// The underline moves only when a button is given and its slot differs from currrposition.
		// For example, clicking bt_shuping (slot 2) twice animates only once.
		if (view != null) {
			if (position != currrposition) {
				moveLine(view, position);
			}
		}
		isCheckButton = true;
		// 记录当前点击类型
		if (hasflower == 1) {
			clickType = 11;
		} else {
			clickType = type;
		}

		// 如果集合不为空，则直接显示，否则请求数据
		if (null != lists && lists.size() > 0) {
			listAll = lists;
			PromptManager.closeTransParentDialog();
			lv_dynamic.setAdapter(dynamicAdapter);
			dynamicAdapter.notifyDataSetChanged();
		} else {
			getDynamciList(type, begin, hasflower);
		}
	}

	/**
	 * 获取动态数据
	 * 
	 * @param type
	 * @param begin
	 * @param hasflower
	 */
	private void getDynamciList(int type, int begin, int hasflower) {
		// For the class feed, the grade of the first entry in GloableParams.classInfos is sent,
		// and nothing is requested when that list is null or empty. Every request asks for count
		// rows, which is 20.
		switch (number) {
		case 1:
			// 关注动态
			Action actionCare = DynamicActionFactory.getAttentionDynamic(begin,
					count, type, hasflower, TAG);
			RequestManager.execute(actionCare);
			break;
		case 2:
			// 班级动态
			if (GloableParams.classInfos != null
					&& GloableParams.classInfos.size() > 0) {
				ClassInfo classInfo = GloableParams.classInfos.get(0);
				Action actionGrade = DynamicActionFactory
						.getGradeDynamicList(begin, count, type,
								classInfo.getGrade(), hasflower, TAG);
				RequestManager.execute(actionGrade);
			}
			break;
		case 3:
			// 逛逛
			Action actionSchool = DynamicActionFactory.getDynamicList(begin,
					count, type, 0, 0, hasflower, TAG);
			RequestManager.execute(actionSchool);
			break;
		default:
			break;
		}
	}

	/**
	 * 记录当前iv_move_line位于第几个位置
	 */
	int currrposition;
	/**
	 * 移动线上次动画结束时的位置
	 */
	private Integer lineX;

	/**
	 * 下划线移动的方法
	 */
	private void moveLine(Button clickView, int position) {
		int[] location = new int[2];
		int[] location2 = new int[2];
		// 获取在当前窗口内的绝对坐标
		clickView.getLocationOnScreen(location2);
		iv_move_line.getLocationOnScreen(location);

		// Starts from where the last animation ended, because setFillAfter keeps the line drawn at
		// its end while its layout left stays the same. On the first move lineX is null, so the
		// layout left is used. Both values are x offsets for the TranslateAnimation, so a first
		// move to a button at left 120 slides the line from its layout left to 120.
		int fromPositionX = lineX != null ? lineX : iv_move_line.getLeft();
		int toPositionX = clickView.getLeft();
		lineX = toPositionX;

		// 记录当前位置
		currrposition = position;

		TranslateAnimation animation = new TranslateAnimation(fromPositionX,
				toPositionX, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		iv_move_line.startAnimation(animation);
	}

	/**
	 * 动態记载listview 适配器
	 * 
	 */
	public class DynamicAdapter extends BaseAdapter {

		/**
		 * Reads listAll on every call. Switching filters therefore only needs listAll to be
		 * reassigned, followed by notifyDataSetChanged or setAdapter.
		 */
		@Override
		public int getCount() {
			// 返回当前数据长度
			return listAll.size();
		}

		@Override
		public Object getItem(int position) {
			return listAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a DynamicItemView stored as their tag. A recycled row is rebound only
			// when it is a RelativeLayout; otherwise it is returned unchanged.
			if (convertView == null) {
				DynamicItemView itemView = new DynamicItemView();
				// 创建条目界面
				convertView = itemView.createView(context);
				// 将物件存储到convertView的tag中
				convertView.setTag(itemView);
				// 传入fragment管理器
				itemView.setFragmentManager(getFragmentManager());
				// The adapter and the current listAll are handed over both on creation and on
				// reuse, so each item works with the list that is current when it is bound.
				itemView.injectAdapter(DynamicAdapter.this, listAll);
				// 设置数据
				itemView.setData(listAll.get(position));
			} else if (convertView instanceof RelativeLayout) {
				DynamicItemView pvp = (DynamicItemView) convertView.getTag();
				pvp.injectAdapter(DynamicAdapter.this, listAll);
				pvp.setData(listAll.get(position));
			}
			Logger.i("DYNAMICIDSET", position + "==============");
			return convertView;
		}
	}
}
