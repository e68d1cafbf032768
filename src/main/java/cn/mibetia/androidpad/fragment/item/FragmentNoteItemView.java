/*
 * Binds one note row, identified by an Integer id, to its layout. createView inflates the layout
 * and injects the views. setData then either fills the row from CacheManager.dynamicCache or
 * requests the note, and onEventMainThread takes the replies from the event bus, filtered by this
 * instance's TAG. setParmas fills the note's text, picture, device and counts, while book details
 * are fetched once per guid into the static statMap shared by every row. Taps on the row, picture,
 * book name, like icon and delete button start activities, open a dialog or send further requests.
 */
package cn.mibetia.androidpad.fragment.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.DynamicData;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.DynamicOp;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.util.AnimateFirstDisplayListener;
import cn.mibetia.androidpad.util.ExpressAsyncUtil;
import cn.mibetia.androidpad.util.ExpressionUtil;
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

public class FragmentNoteItemView extends IViewProxy<Integer> {
	@ViewInject(R.id.book_info)
	protected TextView book_info;
	/**
	 * Book details keyed by the bare guid and shared by every row, so each book is fetched once;
	 * only onDestory empties it.
	 */
	private static Map<String, BookData> statMap = new HashMap<String, BookData>();
	@ViewInject(R.id.mycenter_tv_content_say)
	protected SapnnableTextView content_souce_isay;
	@ViewInject(R.id.news_image)
	protected ImageView news_image;
	@ViewInject(R.id.mycenter_tv_content)
	protected TextView tv_content;
	@ViewInject(R.id.note_devicetype)
	protected TextView note_device;

	@ViewInject(R.id.dynamic_book_name)
	protected TextView dynamic_book_name;
	@ViewInject(R.id.mycenter_tv_time)
	protected TextView mycenter_tv_time;
	@ViewInject(R.id.rl_dynamic_book_info)
	protected RelativeLayout rl_dynamic_book_info;
	@ViewInject(R.id.tv_reply)
	protected TextView tv_reply;
	@ViewInject(R.id.tv_reply_count)
	protected TextView tv_reply_count;
	@ViewInject(R.id.iv_zan)
	protected ImageView iv_zan;
	@ViewInject(R.id.tv_zan_count)
	protected TextView tv_zan_count;
	@ViewInject(R.id.news_rl_image)
	protected RelativeLayout news_rl_image;
	/**
	 * Injected from the same view id as mycenter_tv_time, so both fields refer to one view and
	 * setCommonDynamic writes the time to it twice.
	 */
	@ViewInject(R.id.mycenter_tv_time)
	protected TextView tv_time;
	/**
	 * Random per instance and attached to every request, so onEventMainThread handles only replies
	 * to this row's own requests even though the bus delivers each Action to every registered
	 * proxy.
	 */
	private final String TAG = UUID.randomUUID().toString();
	protected Context context;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public View createView(Context context) {
		// Must run before setData, which reads view and the injected fields.
		view = View.inflate(context, R.layout.mycenter_note_item, null);
		this.context=context;
		ViewUtils.inject(FragmentNoteItemView.class, this, view);
		return view;
	}

	@Override
	public void onEventMainThread(Action event) {

		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_DYNAMICS:
				// The row may be bound to a new id while the request is pending; a reply for an
				// older id is dropped here.
				if (id.toString().equals(event.params.get("id"))) {
					DynamicInfo dynamicinfo = (DynamicInfo) event.t;
					if (dynamicinfo == null) {
						break;
					}
					// Cached so a later setData for the same id binds without a request.
					CacheManager.dynamicCache.put(
							Integer.valueOf(event.params.get("id")),
							dynamicinfo);
					setParmas(dynamicinfo);
					getBookData(dynamicinfo);
				}

				break;
			case ReqID.DELETE_DYNAMIC:
				if (event.error == 0) {
					Toast.makeText(context, "删除批注成功", Toast.LENGTH_SHORT).show();
					if (adapter != null) {
						// id is an Integer, so this calls remove(Object) and removes the matching
						// value, not the element at that index.
						listAll.remove(id);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case ReqID.ZAN_DELE_ADD:
				if (event.error == 0) {
					// op mirrors the tag sent by zanDynamic: "0" after a like, "1" after an
					// unlike; any other value shows an empty toast.
					String op = event.params.get("op");
					String text = "";
					if (op.equals("0")) {
						text = "添加点赞成功！";
					} else if (op.equals("1")) {
						text = "删除点赞成功！";
					}
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
				break;
			case ReqID.GET_BOOK_DATA:
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) event.t;
				String guids = event.params.get("guids");
				// Drops the first and last characters of the request parameter, giving the same
				// bare key that getBookData and setBookData use; a value of length n becomes its
				// n-2 inner characters.
				String guid = guids.substring(1, guids.length() - 1);
				// Only the first returned entry is stored; a null or empty list leaves statMap
				// unchanged, so the next bind of this guid requests it again.
				if (bookDatas != null && !bookDatas.isEmpty()) {
					statMap.put(guid, bookDatas.get(0));
					setBookInfo(guid);
				}
				break;
			default:
				break;
			}
		}
	}

	private void getBookData(DynamicInfo dynamicinfo) {
		Map<String, String> contentMap = dynamicinfo.dynamicData.getContent();
		if (contentMap.containsKey("guid")) {
			String guid = StringUtil.toDQMStringArray(new String[] { contentMap
					.get("guid") });
			// the request takes the quoted form, the cache key the bare guid
			String bareGuid = guid.substring(1, guid.length() - 1);
			// Skips the request when any row has already fetched this book.
			if (!statMap.containsKey(bareGuid)) {
				Action action = BookDataActionFactory.createGetBookDataAction(
						guid, TAG);
				RequestManager.execute(action);
			}
		}
	}

	private BaseAdapter adapter;
	private List<Integer> listAll;

	public void injectAdapter(BaseAdapter adapter, List<Integer> listAll) {
		this.adapter = adapter;
		this.listAll = listAll;
	}

	private Integer id;

	/**
	 * super.setData registers this instance on the event bus before any request can reply.
	 */
	public void setData(final Integer id) {
		super.setData(id);
		this.id = id;

		// A cache hit binds at once; a miss sends a request, and binding waits for the
		// GET_DYNAMICS reply.
		if (CacheManager.dynamicCache.get(id) != null) {
			DynamicInfo dynamicInfo = CacheManager.dynamicCache.get(id);
			if (dynamicInfo != null) {
				setParmas(dynamicInfo);
				getBookData(dynamicInfo);
			}
		} else {
			Action action = DynamicActionFactory.getDynamicInfo(id, TAG);
			RequestManager.execute(action);
		}
		// Reassigned on every bind so the delete request carries the current id.
		view.findViewById(R.id.tv_dynamic_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Action deleteDynamic = DynamicActionFactory.deleteDynamic(id, TAG);
				RequestManager.execute(deleteDynamic);
			}
		});
	}

	private void setParmas(DynamicInfo info) {

		final UserInfo userInfo = info.user;
		final DynamicOp dynamicOP = info.dynamicOp;
		final DynamicData data = info.dynamicData;
		final Map<String, String> contentMap = data.getContent();
		// The listeners capture these objects, and zanDynamic changes their favour state and count
		// on each tap.
		zanDynamic(dynamicOP, data);

		setCommonDynamic(dynamicOP, data, userInfo);
		setBookData(contentMap);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, MycenterReplyDetailSource.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("guid", contentMap.get("guid"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				v.getContext().startActivity(intent);
			}
		});

		String str = contentMap.get("text");
		// Only the first 100 characters go to expression parsing; a 130-character note shows
		// characters 0 to 99.
		if (str.length() > 100) {
			str = str.substring(0, 100);
		}
		ExpressAsyncUtil util = new ExpressAsyncUtil() {
			public SpannableStringBuilder doInBackground(String text) {
				return ExpressionUtil.getExpressionString(context, text);
			};
			public void afterGetImage(SpannableStringBuilder spanstr) {
				// the row may have been rebound to another id meanwhile
				if (id.intValue() == data.getId()) {
					content_souce_isay.setText(spanstr);
				}
			};
		};
		util.loadExpress(str);
		getImage(contentMap);
	}

	private void setCommonDynamic(final DynamicOp dynamicOP,
			final DynamicData data, final UserInfo userInfo) {
		if (dynamicOP.getFavour() == 0) {
			iv_zan.setBackgroundDrawable(bt_zan_gray);
		} else {
			iv_zan.setBackgroundDrawable(bt_zan_press);
		}
		data.getType();
		data.getFlowercount();
		tv_time.setText(TimeUtil.getTime(Integer.valueOf(data.getTime())));
		
		String comefrom=UserInfoUtils.getDeviceType(data.getDevicetype());
		SpannableString span1 = new SpannableString(comefrom);
			// Colours from index 3 to the end and leaves the first three characters in the default
			// colour; a 7-character string colours indices 3 to 6. A string shorter than 3
			// characters makes setSpan throw.
			span1.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.reply_text_color)), 3,
						comefrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		note_device.setText(span1);
		
		tv_reply_count.setText(data.getReplycount() + "");
		tv_zan_count.setText(data.getFavourcount() + "");
		mycenter_tv_time.setText(TimeUtil.getTime(Integer.valueOf(data
				.getTime())));
	}

	private void getImage(final Map<String, String> contentMap) {
		// The image area is hidden when there is no picture, so a rebound row doesn't keep the
		// image area of its previous note.
		if (contentMap.containsKey("picurl")) {
			news_rl_image.setVisibility(View.VISIBLE);
			final String picUrl = contentMap.get("picurl");

			// The list shows the thumbnail form of the path with ".tb.jpg" appended; the click
			// handler opens the path without that suffix.
			String picUrlDown="http://img8.bookstore.example/i.ashx?&reqid=2902&path="+picUrl+".tb.jpg";
				GloableParams.imageloader.displayImage(picUrlDown, news_image, GloableParams.cacheoption, animateFirstListener);
			news_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picUrlDown="http://img8.bookstore.example/i.ashx?&reqid=2902&path="+picUrl;
					Intent diaImage = new Intent(context, ImageShowDialog.class);
					diaImage.putExtra("picurl", picUrlDown);
					diaImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(diaImage);
				}
			});
		} else {
			news_rl_image.setVisibility(View.GONE);
		}
	}

	private void setBookData(final Map<String, String> contentMap) {
		if (contentMap.containsKey("guid")) {
			rl_dynamic_book_info.setVisibility(View.VISIBLE);
			dynamic_book_name.setText("《" + contentMap.get("booktitle") + "》");
			dynamic_book_name.setOnClickListener(new View.OnClickListener() {
				private BookDetailMainFragment dialog;
				@Override
				public void onClick(View v) {
					// The dialog field lives in this listener, so a second tap while the dialog is
					// visible doesn't open another; each bind installs a new listener that starts
					// with no dialog.
					if (dialog == null || (!dialog.isVisible())) {
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", contentMap.get("guid"));
						dialog.setArguments(args);
						dialog.show(((FragmentActivity) context)
								.getSupportFragmentManager(), TAG);
					}
				}
			});
			String guid = StringUtil.toDQMStringArray(new String[] { contentMap
					.get("guid") });
			guid = guid.substring(1, guid.length() - 1);
			// When the details aren't cached yet, the GET_BOOK_DATA reply fills book_info later.
			if (statMap.containsKey(guid)) {
				setBookInfo(guid);
			}
		} else {
			rl_dynamic_book_info.setVisibility(View.GONE);
		}
	}

	private void setBookInfo(String guid) {
		BookData bookData = statMap.get(guid);
		if (bookData != null) {
			// Strips two characters from each end of the authors string; a 10-character value
			// keeps indices 2 to 7. A value shorter than 4 characters makes substring throw.
			book_info.setText(bookData.getAuthors().substring(2,
					bookData.getAuthors().length() - 2)
					+ "/"
					+ bookData.getPress()
					+ "/"
					+ TimeUtil.getYear(bookData.getPresstime()));
		}
	}

	private void zanDynamic(final DynamicOp dynamicOP, final DynamicData data) {
		iv_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int tag;
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1,
						1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				animationSet.addAnimation(scaleAnimation);
				// The favour state, count and icon change before the request is sent; favour 0
				// with count 4 becomes favour 1 and count 5, sent with tag 0. The ZAN_DELE_ADD
				// reply only shows a toast.
				if (dynamicOP.getFavour() == 0) {
					tag = 0;
					dynamicOP.setFavour(1);
					data.setFavourcount(data.getFavourcount() + 1);
					iv_zan.startAnimation(animationSet);
					iv_zan.setBackgroundDrawable(bt_zan_press);
					
				} else {
					tag = 1;
					dynamicOP.setFavour(0);
					data.setFavourcount(data.getFavourcount() - 1);
					iv_zan.setBackgroundDrawable(bt_zan_gray);
				}
				tv_zan_count.setText(data.getFavourcount() + "");
				Action action = DynamicActionFactory.delete_add_zan(
						data.getId(), tag, TAG);
				RequestManager.execute(action);
			}
		});
	}

	/**
	 * Clears the book details for all rows; the next bind of any guid requests its details again.
	 */
	public static void onDestory() {
		statMap.clear();
	}
}
