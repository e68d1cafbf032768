/*
 * Shows a class's activity feed as a list of integer ids, split into a notes tab with four filters
 * (all, book reviews, annotations, flowers) and a news tab. Button clicks go through
 * getClickDynamic, which either shows an already cached list or calls getDynamciList to send a
 * request tagged with this instance's TAG. Replies come back in onEventMainThread, which advances
 * the matching offset and passes the page to executeTypeID, which caches it and shows it if it
 * matches the filter now chosen. listAll is what the adapter reads, and it is pointed at one of
 * the per-filter lists, so appending to that list updates the screen. Scrolling to the end and
 * pulling down both call initCurrentViewData, which requests more for clickType and resets its
 * offset on a pull.
 */
package cn.mibetia.androidpad.fragment.myclass;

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
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.animoto.android.views.RefreshableView;
import com.jalrenex.img.LoadImageAsyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 班级动态
 *
 */
public class ClassDynamicFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Inflated once and kept when the view is re-created, so the widgets and cached lists survive
	 * a return to this fragment.
	 */
	private View view; // 最终的内容View
	private RefreshableView refresh_community_root; // 下拉刷新控件
	private ListView lv_dynamic; // 班级动态listView
	private LinearLayout ll_note_type; // 笔记类型
	boolean isCheckButton;// 是否切换按钮
	private Button bt_class_dynamic_note;// 笔记类型按钮
	private Button bt_class_dynamic_news;// 班级新闻按钮
	private Button bt_all_dynamic;// 全部动态按钮
	private Button bt_shuping;// 书评类型按钮
	private Button bt_pizhu;// 批注类型按钮
	private Button bt_dynamic_flower;// 送花类型按钮
	private ImageView iv_move_line;// 移动线
	int currrposition;// 移动线当前所在按钮的位置
	private Integer lineX;// 移动线上次动画结束时的位置
	private int classid; // 班级id
	private DynamicAdapter dynamicAdapter;// 班级动态适配器
	private LinearLayout ll_end_loading; // 底部加载更多布局
	private LinearLayout ll_end_loaded;// 底部点击加载更多布局

	/**
	 * Random per instance, so onEventMainThread handles only the replies to this fragment's own
	 * requests.
	 */
	private String TAG = UUID.randomUUID().toString();// 请求接口所使用TAG唯一标识
	private boolean isPullRefresh;// 是否在下拉刷新
	/**
	 * Offset for the all-dynamic feed. It grows by the number of ids each reply returns, e.g. 1,
	 * then 21 after a full page of 20, and a pull-to-refresh resets it to 1.
	 */
	private int begin = 1;// 默认从第一页开始获取
	/**
	 * The adapter reads this list. It is made to refer to one of the lists below, not a copy, so
	 * adding to that list changes what is shown.
	 */
	List<Integer> listAll = new ArrayList<Integer>();// 当前显示的动态集合
	List<Integer> listDefault = new ArrayList<Integer>();// 默认获取班级动态集合
	List<Integer> listNews = new ArrayList<Integer>();// 班级新闻集合
	List<Integer> listShuPing = new ArrayList<Integer>();// 点击书评获取班级动态集合
	List<Integer> listPiZhu = new ArrayList<Integer>();// 点击批注获取班级动态集合
	List<Integer> listFlower = new ArrayList<Integer>();// 点击送花获取班级集合
	private int beginNews = 1;// 新闻获取新闻动态的时候从第一页开始获取
	private int beginShuPing = 1;// 书评获取班级动态的时候从第一页开始获取
	private int beginPiZhu = 1;// 批注获取班级动态的时候从第一页开始获取
	private int beginFlowerDynamic = 1;// 送花获取班级动态的时候从第一页开始获取
	private List<Integer> lists;// 当前请求返回的集合
	private int screenHeight;// 当前屏幕的高度，单位：px
	private int count = 20;// 每次默认获取的数量
	/**
	 * Type of the last reply received, parsed from its params; it is compared with clickType to
	 * decide whether the reply is shown.
	 */
	private int type = 1;// 动态的类型，1全部动态，10新闻动态，21书评类的动态，20批注
	/**
	 * Uses the same codes as type, plus 11 for the flower filter, which is requested as type 1
	 * with hasflower 1.
	 */
	private int clickType = 1;// 点击的类型，标记当前是点击类型,默认是全部动态
	private String hasflower;// 是否送了花,1代表送花
	/**
	 * While the news tab is shown, holds clickType and the listAll reference under "clicktype" and
	 * "listAll" so changeNote can restore the notes view.
	 */
	Map<String, Object> saveInfo = new HashMap<String, Object>();// 用来存储值
	private int currentShow = 1;// 当前显示的是动态还是班级新闻,1代表动态(默认)，2代表新闻
	/**
	 * 当前显示的页签，0代表笔记类型，1代表新闻
	 */
	private static int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.class_fragment, null);
			initView();
			// Read only on the first inflate; the arguments must carry "classID".
			classid = this.getArguments().getInt("classID");
		} else {
			// The cached view may still be attached to its old parent; detaching it lets it be
			// returned again, since a view can have only one parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		// position is static, so the tab last chosen in any instance is reopened, and onStop
		// resets it to 0. The notes tab requests the all-dynamic feed from its current offset.
		if (position == 0) {
			getDynamciList(1, begin, 0);
			changeNote();
		} else {
			changeNew();
		}
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 刷新
		refresh_community_root = (RefreshableView) view
				.findViewById(R.id.refresh_community_root);
		// 班级动态集合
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

		CharSequence editableText = bt_dynamic_flower.getText(); // 获取需要加入图片的文本

		// Scales the flower image to 40x40 px; e.g. an 80x60 source gives widthScale 0.5 and
		// heightScale about 0.667. The image then replaces characters 2 to 4 of the button label,
		// which must be at least 4 characters long or setSpan throws.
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
		spannableString.setSpan(imageSpan, 2, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bt_dynamic_flower.setText(spannableString);

		bt_class_dynamic_note.setOnClickListener(this);
		bt_class_dynamic_news.setOnClickListener(this);
		bt_dynamic_flower.setOnClickListener(this);
		bt_all_dynamic.setOnClickListener(this);
		bt_shuping.setOnClickListener(this);
		bt_pizhu.setOnClickListener(this);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();

		setViewHeight(false);

		dynamicAdapter = new DynamicAdapter();
		lv_dynamic.setAdapter(dynamicAdapter);

		lv_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private long exitTime;

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// Ignores a tap within 500 ms of the last accepted one, so a double tap does not
				// open two detail screens.
				if ((System.currentTimeMillis() - exitTime) > 500) {
					exitTime = System.currentTimeMillis();
					// Items are ids, and the detail screen receives one as the "id" extra.
					int id = (Integer) dynamicAdapter.getItem(position);
					Intent intent = new Intent(context,
							MycenterReplyDetailSource.class);
					intent.putExtra("id", id);
					startActivity(intent);
					Logger.i(TAG, "DYNAMIC " + id);
				}
			}
		});
		// 状态监听，滑动到底部的时候加载更多数据
		lv_dynamic.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads more only after scrolling stops with the last row of listAll visible.
					int lastVi = lv_dynamic.getLastVisiblePosition();
					if (lastVi == listAll.size() - 1) {
						initCurrentViewData();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// 下拉刷新的时候使用
		refresh_community_root.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Makes the next reply replace its filter's list instead of appending to it,
				// through executeTypeID.
				isPullRefresh = true;
				// Ends the refresh indicator after a background wait of about 200 ms, whether or
				// not the request below has answered.
				new LoadImageAsyncUtils() {
					@Override
					public Bitmap doInBackground(String path) {
						try {
							Thread.sleep(200L);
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
				initCurrentViewData();
			}
		});
	}

	private void setViewHeight(boolean isViewShow) {
	}

	/**
	 * 请求动态添加数据
	 */
	protected void initCurrentViewData() {
		// Picks the offset that belongs to clickType. A pull resets it to 1 first, so the request
		// fetches from the start.
		if (clickType == 1) {
			if (isPullRefresh) {
				begin = 1;
			}
			getDynamciList(clickType, begin, 0);
		} else if (clickType == 10) {
			if (isPullRefresh) {
				beginNews = 1;
			}
			getDynamciList(clickType, beginNews, 0);
		} else if (clickType == 21) {
			if (isPullRefresh) {
				beginShuPing = 1;
			}
			getDynamciList(clickType, beginShuPing, 0);
		} else if (clickType == 20) {
			if (isPullRefresh) {
				beginPiZhu = 1;
			}
			getDynamciList(clickType, beginPiZhu, 0);
		} else if (clickType == 11) {
			if (isPullRefresh) {
				beginFlowerDynamic = 1;
			}
			// The flower filter keeps its own offset but is requested as type 1 with hasflower 1.
			getDynamciList(1, beginFlowerDynamic, 1);
		}
	}

	/**
	 * 接受获取动态信息
	 */
	@Override
	public void onEventMainThread(Action event) {
		if (TAG.equals(event.tag)) {
			// Closes the loading dialog opened by changeNew for any reply to this instance.
			PromptManager.closeTransParentDialog();
			switch (event.reqid) {
			case ReqID.GET_DYNAMIC_LIST:
				// Type and hasflower come from the request params echoed with the reply, so a late
				// reply goes to the list it was requested for even after the user has switched
				// filters.
				type = Integer.valueOf(event.params.get("type"));
				hasflower = event.params.get("hasflower");
				lists = (List<Integer>) event.t;
				if (Integer.valueOf(type) == 1) {
					if (hasflower.equals("1")) {// 送花的
						// An empty page leaves the offset unchanged, so the next load asks from
						// the same point.
						if (lists.size() > 0) {
							beginFlowerDynamic += lists.size();
						}
						executeTypeID(listFlower);
					} else {
						if (lists.size() > 0) {
							begin += lists.size();
						}
						executeTypeID(listDefault);
					}
				} else if (Integer.valueOf(type) == 10) {// 新闻
					if (lists.size() > 0) {
						beginNews += lists.size();
					}
					executeTypeID(listNews);
				} else if (Integer.valueOf(type) == 21) {// 书评
					if (lists.size() > 0) {
						beginShuPing += lists.size();
					}
					executeTypeID(listShuPing);
				} else if (Integer.valueOf(type) == 20) {// 批注
					if (lists.size() > 0) {
						beginPiZhu += lists.size();
					}
					executeTypeID(listPiZhu);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据type的类型，设置不同type的listview的显示页数以及不同集合返回的数量
	 * 
	 * @param listsCurrType
	 *            不同type的集合类型
	 */
	private synchronized void executeTypeID(List<Integer> listsCurrType) {
		// On a pull, the first reply uses up the refresh flag here and empties the target list, so
		// the fresh page replaces the old one.
		if (isPullRefresh) {
			isPullRefresh = false;
			refresh_community_root.finishRefresh();
			listsCurrType.clear();
		}
		if (lists.size() > 0) {
			listsCurrType.addAll(lists);
		} else {
			// An empty page leaves the list as it was.
			Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
		// A non-empty page is kept in its list in every case. listAll is switched and the adapter
		// told only when the reply matches the filter chosen now, and a type 1 reply with
		// hasflower "1" matches clickType 11.
		if (clickType == type) {
			listAll = listsCurrType;
			notifyData();
		} else if (type == 1) {
			if (hasflower.equals("1")) {
				if (clickType == 11) {
					listAll = listsCurrType;
					notifyData();
				}
			}
		}
	}

	/**
	 * 刷新adapter
	 */
	private void notifyData() {
		// After a button switch, the first display sets the adapter again, which returns the list
		// to its top. It then clears isCheckButton so later pages only notify.
		if (isCheckButton) {
			refresh_community_root.finishRefresh();
			PromptManager.closeTransParentDialog();
			isCheckButton = false;
			lv_dynamic.setAdapter(dynamicAdapter);
		}
		dynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * 班级动态适配器
	 */
	public class DynamicAdapter extends BaseAdapter {

		public DynamicAdapter() {
		}

		@Override
		public int getCount() {
			// Reads the outer listAll on every call, so reassigning listAll is enough to change
			// the data source before notifyDataSetChanged.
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
			// A new row keeps its DynamicItemView in the tag; a recycled row takes it back from
			// the tag and binds it to the current position.
			if (convertView == null) {
				DynamicItemView itemView = new DynamicItemView();
				convertView = itemView.createView(context);
				convertView.setTag(itemView);
				itemView.setFragmentManager(getFragmentManager());
				itemView.injectAdapter(DynamicAdapter.this, listAll);
				itemView.setData(listAll.get(position));
			} else {
				// Only a recycled RelativeLayout is bound again; any other convertView is returned
				// as it is.
				if (convertView instanceof RelativeLayout) {
					DynamicItemView pvp = (DynamicItemView) convertView
							.getTag();
					pvp.injectAdapter(DynamicAdapter.this, listAll);
					pvp.setData(listAll.get(position));
				}
			}
			Logger.i("CLASSS_DYNAMIC", position + "");
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_all_dynamic:// 全部动态
			getClickDynamic(listDefault, 1, begin, 0, bt_all_dynamic,1);
			break;
		case R.id.bt_shuping:// 书评动态
			getClickDynamic(listShuPing, 21, beginShuPing, 0, bt_shuping,2);
			break;
		case R.id.bt_pizhu:// 批注动态
			getClickDynamic(listPiZhu, 20, beginPiZhu, 0, bt_pizhu,3);
			break;
		case R.id.bt_class_dynamic_note:// 班级动态笔记类型
			changeNote();
			// Stored in the static field, so the next onCreateView reopens this tab.
			position=0;
			break;
		case R.id.bt_class_dynamic_news:// 班级动态新闻类型
			changeNew();
			position=1;
			break;
		case R.id.bt_dynamic_flower:// 班级动态送花
			getClickDynamic(listFlower, 1, beginFlowerDynamic, 1, bt_dynamic_flower,4);
			break;
		default:
			break;
		}
	}

	/**
	 * 更改到笔记类型类型
	 */
	private void changeNote() {
		iv_move_line.setVisibility(View.VISIBLE);
		ll_note_type.setVisibility(View.VISIBLE);
		setViewHeight(false);
		bt_class_dynamic_note.setBackgroundColor(context.getResources()
				.getColor(R.color.text_color_white));
		bt_class_dynamic_news.setBackgroundColor(context.getResources()
				.getColor(R.color.text_color_black_gray));
		bt_class_dynamic_note.setTextColor(context.getResources().getColor(
				R.color.text_color_common_black));
		bt_class_dynamic_news.setTextColor(context.getResources().getColor(
				R.color.text_color_white));

		// Restores the filter and list saved by changeNew only when coming back from news; on the
		// first call nothing is saved yet.
		if (currentShow == 2) {// 如果当前显示的是新闻类型
			currentShow = 1;
			if (saveInfo.containsKey("clicktype")) {// 如果当前已经存有值
				clickType = (Integer) saveInfo.get("clicktype");// 恢复先前要显示的动态的类型
				listAll = (List<Integer>) saveInfo.get("listAll");
			}
		}
		// Setting the adapter again returns the list to its top.
		lv_dynamic.setAdapter(dynamicAdapter);
		dynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * 更改到新闻类型
	 */
	private void changeNew() {
		iv_move_line.setVisibility(View.GONE);
		ll_note_type.setVisibility(View.GONE);
		setViewHeight(true);
		// Saving and restyling happen only when entering news, so a repeat call while news is
		// shown does not overwrite the saved notes state.
		if (currentShow != 2) {// 当前并没有显示新闻类型
			currentShow = 2;
			PromptManager.showTransParentDialog(context);
			saveInfo.put("clicktype", clickType);// 记录先前要显示的动态的类型
			saveInfo.put("listAll", listAll);
			bt_class_dynamic_note.setBackgroundColor(context.getResources()
					.getColor(R.color.text_color_black_gray));
			bt_class_dynamic_news.setBackgroundColor(context.getResources()
					.getColor(R.color.text_color_white));
			bt_class_dynamic_note.setTextColor(context.getResources().getColor(
					R.color.text_color_white));
			bt_class_dynamic_news.setTextColor(context.getResources().getColor(
					R.color.text_color_common_black));
		}
		// Sets clickType to 10 and shows the cached news or requests it.
		getClickDynamic(listNews, 10, beginNews, 0, null,0);
	}

	/**
	 * 获取点击后的班级动态列表
	 * 
	 * @param lists
	 *            当前点击动态的集合（为空时要通过网络获取）
	 * @param type
	 *            动态类型
	 * @param begin
	 *            请求数据的起始页(只有在集合为空时才使用)
	 * @param hasflower
	 *            是否是送花动态 1代表送花
	 * @param view
	 *            按钮view
	 * @param position
	 * 		      默认为0，若点击的是全部动态，则为1，以此类推          
	 */
	private void getClickDynamic(List<Integer> lists, int type, int begin,
			int hasflower,Button view,int position) {
		// The underline moves only for filter buttons, and only when a different one is chosen;
		// the news tab passes null and 0.
		if(view!=null&&position!=currrposition){
			moveLine(view, position);
		}
		isCheckButton = true;
		// The flower filter is tracked as clickType 11 even though it requests type 1.
		if (hasflower == 1) {// 送花动态
			clickType = 11;
		} else {
			clickType = type;
		}
		// A filter that already has ids is shown at once from its cache, with no request. An empty
		// one is fetched from its offset and shown when executeTypeID gets the reply.
		if (lists != null && lists.size() > 0) {// 如果集合存在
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
	 *            动态类型 (20批注，21书评，10新闻动态，1全部动态)
	 * @param begin
	 *            从第几页开始获取
	 * @param hasflower
	 *            是否是送花（1：送花，0：未送花）
	 */
	private void getDynamciList(int type, int begin, int hasflower) {
		// Asks for count ids per request and tags the request with TAG so onEventMainThread can
		// pick out the reply.
		Action action = DynamicActionFactory.getDynamicList(begin, count, type,
				classid, 0, hasflower, TAG);
		RequestManager.execute(action);
	}

	/**
	 * 横线移动
	 */
	private void moveLine(Button clickView,int position) {
		int[] location = new int[2];
		int[] location2 = new int[2];
		clickView.getLocationOnScreen(location2);
		iv_move_line.getLocationOnScreen(location);

		// lineX holds the last target, because setFillAfter only keeps the line drawn at the end
		// of the animation and does not move its layout position. The first move starts from the
		// line's layout left.
		int fromPositionX = lineX != null ? lineX : iv_move_line.getLeft();
		int toPositionX = clickView.getLeft();
		lineX = toPositionX;
		currrposition=position;

		TranslateAnimation animation = new TranslateAnimation(fromPositionX,
				toPositionX, 0f, 0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		iv_move_line.startAnimation(animation);
	}

	@Override
	public void onStop() {
		// Resets the static tab choice so the next onCreateView opens the notes tab.
		position = 0;
		super.onStop();
	}

}
