/*
 * Binds one list row to a dynamic identified by an Integer id. setData shows a cached DynamicInfo
 * from CacheManager or requests it, and onEventMainThread takes responses tagged with this
 * instance's random TAG, caches them and fills the row through setParmas. setParmas wires the
 * like, flower, user-detail, image and book-title handlers and fills the text. Book metadata is
 * fetched separately and kept in a static map shared by every row until onDestory clears it. Like
 * and flower clicks update the row at once and then send a request; injectAdapter,
 * setFragmentManager and hideBookInfo must be called before setData to take effect.
 */
package cn.mibetia.androidpad.fragment.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.DynamicData;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.DynamicOp;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.util.AnimateFirstDisplayListener;
import cn.mibetia.androidpad.util.ExpressAsyncUtil;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.ImageShowDialog;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalrenex.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DynamicItemView extends IViewProxy<Integer>{
	/**
	 * A fresh random tag per instance, attached to every request this row sends, so
	 * onEventMainThread can drop responses meant for other rows.
	 */
	private final String TAG = UUID.randomUUID().toString();
	
	@ViewInject(R.id.community_item_usernick)
	protected TextView community_item_usernick;
	@ViewInject(R.id.dynamic_iv_userhead)
	protected ImageView home_userhead;
	@ViewInject(R.id.community_dynamic_content)
	protected SapnnableTextView community_dynamic_content;
	@ViewInject(R.id.bt_teacher_v)
	protected ImageView bt_teacher_v;
	@ViewInject(R.id.tv_dynamic_time)
	protected TextView tv_dynamic_time;//时间
	@ViewInject(R.id.tv_dynamic_devicetype)
	protected TextView tv_dynamic_devicetype;
	@ViewInject(R.id.dynamic_tv_pizhu)
	protected TextView dynamic_tv_pizhu;//批注
	@ViewInject(R.id.tv_dynamic_type)
	protected TextView tv_dynamic_type;
	@ViewInject(R.id.news_rl_image)
	protected RelativeLayout news_rl_image;// 配图
	@ViewInject(R.id.news_image)
	protected ImageView news_image;
	@ViewInject(R.id.community_item_replycount)
	protected TextView community_item_replycount;
	@ViewInject(R.id.iv_zan)
	protected ImageView iv_zan;
	@ViewInject(R.id.bt_dianping)
	protected ImageView bt_dianping;
	@ViewInject(R.id.tv_zan_count)
	protected TextView tv_zan_count;
	@ViewInject(R.id.tv_dianping_count)
	protected TextView tv_dianping_count;	 	// 点评数
	@ViewInject(R.id.iv_dynamic_flower)
	protected ImageView iv_dynamic_flower;
	@ViewInject(R.id.tv_dynamic_flower)
	protected TextView tv_dynamic_flower;
	@ViewInject(R.id.rl_dynamic_book_info)
	protected RelativeLayout rl_dynamic_book_info;
	@ViewInject(R.id.dynamic_book_name)
	protected TextView dynamic_book_name;
	@ViewInject(R.id.book_info)
	protected TextView book_info; // 书籍相信信息
	
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected Context context;
	private Integer id;
	private List<Integer> listAll;
	private BaseAdapter adapter;
	
	/**
	 * Static, so one book fetched by any row fills every row showing the same guid; keys are the
	 * trimmed guid strings built in getBookData and setBookData.
	 */
	private static Map<String,BookData> statMap = new HashMap<String,BookData>();
	/**
	 * Checked both when binding and when a dynamic arrives, so hideBookInfo also stops book
	 * requests, not just the book section.
	 */
	private boolean isHideBookInfo;
	
	@Override
	public View createView(Context context) {
		view = View.inflate(context, R.layout.community_dynamic_item, null);
		this.context = context;
		// Fills the @ViewInject fields from the inflated layout; every other method relies on this
		// having run first.
		ViewUtils.inject(DynamicItemView.class, this, view);
		return view;
	}
	
	@Override
	public void onEventMainThread(Action event) {
		// Only successful responses to this instance's own requests are handled; errors are
		// dropped without any message.
		if (TAG.equals(event.tag) && event.error == 0) {
			switch (event.reqid) {
			case ReqID.GET_DYNAMICS://获取动态详情
				// The row may have been rebound to another id while the request was in flight, so
				// only the matching response updates the views, though every response carries an
				// id for the cache.
				if (id.toString().equals(event.params.get("id"))) {
					
					DynamicInfo dynamicinfo =  (DynamicInfo)event.t;
					//缓存
					CacheManager.dynamicCache.put(Integer.valueOf(event.params.get("id")),dynamicinfo);
					if(dynamicinfo != null)
					{
						setParmas(dynamicinfo);
					}
					if(!isHideBookInfo && dynamicinfo != null){
						getBookData(dynamicinfo);
					}
				}
				break;
			case ReqID.GET_BOOK_DATA://获取书籍信息
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) event.t;
				String guids = event.params.get("guids");
				// Drops the first and last character of the guids parameter, so the key matches
				// the one built in getBookData and setBookData.
				String guid = guids.substring(1, guids.length()-1);
				if (bookDatas != null && !bookDatas.isEmpty()) {
					statMap.put(guid, bookDatas.get(0));
					setBookInfo(guid);
				}
				break;
			case ReqID.DELETE_DYNAMIC://删除动态
				Toast.makeText(context, "删除批注成功", Toast.LENGTH_SHORT).show();
				if (adapter != null) {
					// id is an Integer, so this removes the first element equal to it rather than
					// an element at that index; nothing is removed unless injectAdapter was
					// called.
					listAll.remove(id);
					adapter.notifyDataSetChanged();
				}
				break;
			case ReqID.ZAN_DELE_ADD://点赞或取消点赞
				// op 0 means a like was added, anything else means it was removed, matching the
				// values zanDynamic sends; the views were already updated at click time.
				int op = Integer.valueOf(event.params.get("op"));
				if(0 == op)
					Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "删除点赞成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests book metadata only when the dynamic names a guid and no row has cached it yet; the
	 * response comes back as GET_BOOK_DATA.
	 */
	private void getBookData(DynamicInfo dynamicinfo) {
		Map<String, String> contentMap = dynamicinfo.dynamicData.getContent();
		if(contentMap.containsKey("guid"))
		{
			String guid = StringUtil.toDQMStringArray(new String[]{contentMap.get("guid")});
			// Same first-and-last-character trim as in the response handler, giving the statMap
			// key while the untrimmed string is what the request sends.
			String guid1 = guid.substring(1, guid.length()-1);
			if (!statMap.containsKey(guid1)) {
				Action action = BookDataActionFactory.createGetBookDataAction(guid, TAG);
				RequestManager.execute(action);
			}
		}
	}

	
	public void injectAdapter(BaseAdapter adapter,List<Integer> listAll)
	{
		this.adapter = adapter;
		this.listAll = listAll;
	}
	
	
	@Override
	public void setData(final Integer id) {
		// Rows are reused, and setCommonDynamic may have hidden these views for earlier data, so
		// they are restored before binding; delete stays hidden until setParmas sees the current
		// user's shelfno.
		iv_dynamic_flower.setVisibility(View.VISIBLE);
		tv_dynamic_flower.setVisibility(View.VISIBLE);
		bt_dianping.setVisibility(View.VISIBLE);
		tv_dianping_count.setVisibility(View.VISIBLE);
		view.findViewById(R.id.tv_dynamic_del).setVisibility(View.INVISIBLE);
		
		super.setData(id);
		Logger.i(TAG, "ID "+id);
		this.id = id;
		// A cache hit renders at once without a network call; a miss renders later, when the
		// GET_DYNAMICS response arrives.
		if(CacheManager.dynamicCache.get(id) != null)//缓存存在
		{
			DynamicInfo dynamicInfo = CacheManager.dynamicCache.get(id);
			if(dynamicInfo != null)
			{
				setParmas(dynamicInfo);
			}
		}else{
			Action action = DynamicActionFactory.getDynamicInfo(id, TAG);
			RequestManager.execute(action);
		}
		
		//删除批注
		view.findViewById(R.id.tv_dynamic_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Action deleteDynamic = DynamicActionFactory.deleteDynamic(id, TAG);
				RequestManager.execute(deleteDynamic);
			}
		});
	}

	/**
	 * Needs non-null user, dynamicOp, dynamicData and a "text" entry in the content map; the click
	 * handlers it installs close over these objects and change them in place.
	 */
	private void setParmas(DynamicInfo info) {
		final UserInfo userInfo = info.user;
		//动态操作类型
		final DynamicOp dynamicOP = info.dynamicOp;
		//批注内容
		final DynamicData data = info.dynamicData;
		Map<String, String> contentMap = data.getContent();
		//赞动态
		zanDynamic(dynamicOP,data);
		//鲜花
		if(GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)
				|| GloableParams.userRole.equals(GloableParams.UserRole.TEACHERFAMILY))
		{
			addFlower(dynamicOP,data);
		}
		//设置批注评论
		setCommonDynamic(dynamicOP, data, userInfo);
		//设置书籍信息
		setBookData(contentMap);
		
		String str = contentMap.get("text");
		// Text is cut to its first 100 characters before expression parsing, so a 150-character
		// post shows only characters 0 to 99.
		if(str.length()>100)
		{
			str = str.substring(0,100);
		}
		
		// The expression string is built off the UI thread, and afterGetImage sets it only if the
		// row still holds this dynamic's id.
		ExpressAsyncUtil util=new ExpressAsyncUtil(){
			@Override
			public SpannableStringBuilder doInBackground(String text) {
				return ExpressionUtil.getExpressionString(context, text);
			}

			@Override
			public void afterGetImage(SpannableStringBuilder spanstr) {
				// the row may have been rebound to another id meanwhile
				if (id.intValue() == data.getId()) {
					community_dynamic_content.setText(spanstr);
				}
			}
			
		};
		util.loadExpress(str);
		
		HeaderLoderFactory.createLoader(userInfo, home_userhead);
		
		// The delete button is shown only for the current user's own dynamics.
		if (GloableParams.SHELFNO.equals(userInfo.getShelfno())) {
			view.findViewById(R.id.tv_dynamic_del).setVisibility(View.VISIBLE);
		}
		
		//点击头像进入用户详情
		home_userhead.setOnClickListener(new OnClickListener() {
			private long exitTime = 0;
			@Override
			public void onClick(View v) {
				// A click within 500 ms of the last accepted one is ignored, so a fast double tap
				// opens the user detail only once.
				if ((System.currentTimeMillis() - exitTime) > 500) {
					exitTime = System.currentTimeMillis();
					Intent intent = new Intent(context,MycenterFriendsDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("shelfno", userInfo.getShelfno());
					context.startActivity(intent);
				}
			}
		});
		//点击用户名称或者姓进入用户详情
		community_item_usernick.setOnClickListener(new OnClickListener() {
			private long exitTime = 0;
			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - exitTime) > 500) {
					exitTime = System.currentTimeMillis();
					Intent intent = new Intent(context,MycenterFriendsDetailActivity.class);
					intent.putExtra("shelfno", userInfo.getShelfno());
					context.startActivity(intent);
				}
			}
		});
		getImage(contentMap);
	}

	/**
	 * 设置基本的批注评论内容
	 * @param dynamicOP
	 * @param data
	 * @param userInfo
	 */
	private void setCommonDynamic(final DynamicOp dynamicOP,
			final DynamicData data, final UserInfo userInfo) {
		//动态赞按钮图标
		if(dynamicOP.getFavour() == 0)//未赞
		{
			// The like icon reflects the viewer's own favour flag: 0 shows the grey icon, any
			// other value the pressed one.
			iv_zan.setBackgroundDrawable(bt_zan_gray);
		}else{
			iv_zan.setBackgroundDrawable(bt_zan_press);
		}
		
		int type = data.getType();
		final int flowerCount = data.getFlowercount();
		//鲜花图标
		if(GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)
				|| GloableParams.userRole.equals(GloableParams.UserRole.TEACHERFAMILY))
		{
			if(dynamicOP.getFlower() == 0)
			{
				iv_dynamic_flower.setBackgroundDrawable(bt_flower_common_big);
			}else{
				iv_dynamic_flower.setBackgroundDrawable(bt_flower_pressed_big);
			}
		}else{
			if(flowerCount != 0)
			{
				iv_dynamic_flower.setVisibility(View.VISIBLE);
				tv_dynamic_flower.setVisibility(View.VISIBLE);
				iv_dynamic_flower.setBackgroundDrawable(bt_flower_pressed_big);
			}else{
				iv_dynamic_flower.setVisibility(View.GONE);
				tv_dynamic_flower.setVisibility(View.GONE);
			}
		}
		//设置点亮花朵后鲜花的数量
		tv_dynamic_flower.setText(new StringBuilder().append(flowerCount).toString());
		//动态标题
		if(type == 10)//新鲜事
		{
			tv_dynamic_type.setText("新鲜事");
			dynamic_tv_pizhu.setVisibility(View.GONE);
			iv_dynamic_flower.setVisibility(View.GONE);
			tv_dynamic_flower.setVisibility(View.GONE);
		}
		else if(type == 20)//批注
		{
			tv_dynamic_type.setText("批注");
			dynamic_tv_pizhu.setVisibility(View.VISIBLE);
			String original = data.getContent().get("original");
			dynamic_tv_pizhu.setText(original);
		}else if(type == 21) //书评
		{
			dynamic_tv_pizhu.setVisibility(View.GONE);
			tv_dynamic_type.setText("书评");
		}
		//不是老师的时候设置评论点赞
		if(!(GloableParams.UserRole.checkUserRole(userInfo.getUsertype()) == GloableParams.UserRole.TEACHER) 
				&& !(GloableParams.UserRole.checkUserRole(userInfo.getUsertype()) == GloableParams.UserRole.TEACHERFAMILY))
		{
			if(type != 10 && flowerCount != 0)
			{
				iv_dynamic_flower.setVisibility(View.VISIBLE);
				tv_dynamic_flower.setVisibility(View.VISIBLE);
			}
			bt_teacher_v.setVisibility(View.GONE);
			community_item_usernick.setText(userInfo.getName());
			bt_dianping.setVisibility(View.VISIBLE);
			tv_dianping_count.setVisibility(View.VISIBLE);
			tv_dianping_count.setText(new StringBuilder().append(data.getReviewcount()).toString());
		}else{//老师相关设置
			//老师头像
			iv_dynamic_flower.setVisibility(View.GONE);
			tv_dynamic_flower.setVisibility(View.GONE);
			bt_teacher_v.setVisibility(View.VISIBLE);
			//老师用户名和头像设置
			community_item_usernick.setText(new StringBuilder().append(userInfo.getName()).append("(老师)").toString());
			//点评按钮
			bt_dianping.setVisibility(View.GONE);
			tv_dianping_count.setVisibility(View.GONE);
		}
		//添加时间
		String value = UserInfoUtils.getDeviceType(data.getDevicetype());
		
		tv_dynamic_time.setText(TimeUtil.getTime(Integer.valueOf(data.getTime())));
		SpannableString span=new SpannableString(value);
		// Colors characters from index 3 to the end, so the device string must be at least three
		// characters long or setSpan throws.
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_text_color)), 3, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_dynamic_devicetype.setText(span);
		community_item_replycount.setText("评论"+data.getReplycount());
		tv_zan_count.setText(new StringBuilder().append(data.getFavourcount()).toString());
	}

	private void getImage(Map<String, String> contentMap) {
		if(contentMap.containsKey("picurl"))//配图
		{
			news_rl_image.setVisibility(View.VISIBLE);
			final String picUrl = contentMap.get("picurl");
			// Thumbnail request adds the ".tb.jpg" suffix to the picurl path; the click handler
			// below opens the full path without it.
			String picUrlDown = "http://img8.images.example/i.ashx?&reqid=2902&reqver=1&path="+picUrl+".tb.jpg";
			GloableParams.imageloader.displayImage(picUrlDown, news_image,
					GloableParams.cacheoption, animateFirstListener);
			news_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String picUrlDown = "http://img8.images.example/i.ashx?&reqid=2902&reqver=1&path="+picUrl;
					Intent diaImage = new Intent(context, ImageShowDialog.class);
					diaImage.putExtra("picurl", picUrlDown);
					context.startActivity(diaImage);
				}
			});
		}else{
			news_rl_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加或删除鲜花
	 * @param dynamicOP
	 * @param data
	 */
	private void addFlower(final DynamicOp dynamicOP,final DynamicData data)
	{
		iv_dynamic_flower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the count is exactly 10, only adding a flower is refused; removal is allowed.
				if(data.getFlowercount() != 10 || dynamicOP.getFlower() != 0)
				{
					// Flags and count change before the request is sent, so the row shows the new
					// state even if the request later fails.
					int op = 0;
					if(dynamicOP.getFlower() == 0)
					{
						op = 0;
						dynamicOP.setFlower(1);
						data.setFlowercount(data.getFlowercount()+1);
						iv_dynamic_flower.setBackgroundDrawable(bt_flower_pressed_big);
						Toast.makeText(context, "添加红花成功！", Toast.LENGTH_SHORT).show();
					}else{
						op = 1;
						dynamicOP.setFlower(0);
						data.setFlowercount(data.getFlowercount()-1);
						iv_dynamic_flower.setBackgroundDrawable(bt_flower_common_big);
						Toast.makeText(context, "删除红花成功！", Toast.LENGTH_SHORT).show();
					}
					tv_dynamic_flower.setText(new StringBuilder().append(data.getFlowercount()).toString());
					// op 0 adds and op 1 removes, mirroring the flag flip made just above.
					Action action = DynamicActionFactory.delete_add_flower(data.getId(),op ,TAG);
					RequestManager.execute(action);
				}else{
					PromptManager.showMyToast("红花数量超出限制！");
				}
			}
		});
	}
	
	private void setBookData(final Map<String, String> contentMap) {
		if(contentMap.containsKey("guid")&&!isHideBookInfo)//书籍信息
		{
			rl_dynamic_book_info.setVisibility(View.VISIBLE);
			// The title is shown at once from the dynamic's own content; the author, press and
			// year line waits for statMap.
			dynamic_book_name.setText("《"+contentMap.get("booktitle")+"》");
			dynamic_book_name.setOnClickListener(new OnClickListener() {
				BookDetailMainFragment dialog;
				@Override
				public void onClick(View v) {
					if(dialog == null || !dialog.isVisible())
					{
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", contentMap.get("guid"));
						dialog.setArguments(args);
						dialog.show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
					}
				}
			});
			String guid = StringUtil.toDQMStringArray(new String[]{contentMap.get("guid")});
			guid = guid.substring(1, guid.length()-1);
			// Fills book_info right away only if some row already fetched this guid; otherwise
			// getBookData, called after a dynamic arrives, requests it.
			if (statMap.containsKey(guid)) {
				setBookInfo(guid);
			}
			
			// Installed after the listener above, so this one runs on a click; it opens the book
			// detail only when setFragmentManager has supplied a manager.
			dynamic_book_name.setOnClickListener(new OnClickListener() {
				BookDetailMainFragment dialog; 
				@Override
				public void onClick(View v) {
					// The held dialog reference keeps a second tap from opening another copy while
					// the first is visible.
					if(dialog == null || !dialog.isVisible())
					{
						if(fragmentManager != null)
						{
							dialog = BookDetailMainFragment.create();
							Bundle args = new Bundle();
							args.putString("guid", contentMap.get("guid"));
							dialog.setArguments(args);
							dialog.show(fragmentManager, TAG);
						}
					}
				}
			});
		}else{
			rl_dynamic_book_info.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置书籍相关内容
	 * @param guid
	 */
	private void setBookInfo(String guid) {
		BookData bookData = statMap.get(guid);
		if (bookData != null) {
			// Drops two characters from each end of the authors string, so a 10-character value
			// yields characters 2 to 7; the string must be at least four characters long.
			book_info.setText(
                    new StringBuilder().append(bookData.getAuthors()
                            .substring(2, bookData.getAuthors().length() - 2))
                            .append("/").append(bookData.getPress()).append("/")
                            .append(TimeUtil.getYear(bookData.getPresstime())).toString());
		}
	}
	
	private void zanDynamic(final DynamicOp dynamicOP,final DynamicData data)//赞动态
	{
		iv_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 配置放大动画
				AnimationSet animationSet = new AnimationSet(true);
				// Scales from 1.0 to 1.5 around the icon's center over 500 ms, played only when a
				// like is added.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);
				
				
				int op = 0;
				// Example: favour 0 with count 4 becomes favour 1 with count 5 and sends op 0; a
				// second click returns to 4 and sends op 1.
				if(dynamicOP.getFavour() == 0)//未赞
				{
					op = 0;
					dynamicOP.setFavour(1);
					data.setFavourcount(data.getFavourcount()+1);
					iv_zan.startAnimation(animationSet);
					iv_zan.setBackgroundDrawable(bt_zan_press);
				}else{
					op = 1;
					dynamicOP.setFavour(0);
					data.setFavourcount(data.getFavourcount()-1);
					iv_zan.setBackgroundDrawable(bt_zan_gray);
				}
				tv_zan_count.setText(new StringBuilder().append(data.getFavourcount()).toString());
				Action action = DynamicActionFactory.delete_add_zan(data.getId(),op, TAG);
				RequestManager.execute(action);
				
			}
		});
	}
	
	private FragmentManager fragmentManager;
	public void setFragmentManager(FragmentManager manager)
	{
		fragmentManager  = manager;
	}
	
	/**
	 * Clears the book cache shared by all rows; after this every row fetches its book data again.
	 */
	public static void onDestory()
	{
		statMap.clear();
	}
	
	/**
	 * Must follow createView, since it touches the injected book view; calling it before setData
	 * also prevents book requests for that row.
	 */
	public void hideBookInfo(){
		isHideBookInfo = true;
		rl_dynamic_book_info.setVisibility(View.GONE);
	}
}
