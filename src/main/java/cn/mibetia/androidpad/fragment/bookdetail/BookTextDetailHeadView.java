/*
 * Builds the header view shown above a reply list for one dynamic post. getView inflates the
 * layout and looks up its widgets (init), routes the three count views to this object
 * (setListener), then fills them from the DynamicInfo (initData); later steps use fields that init
 * assigns. Clicking flowers, reviews or the reply count darkens that count, greys the others and
 * tells the HeaderSwitchListener which list to show. Posts linked to a book get a title link,
 * quoted text and a page line that BookResourceLoader fills later. Other posts may get a thumbnail
 * that opens a larger image.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.DynamicData;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.util.AnimateFirstDisplayListener;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.androidpad.view.widget.ImageShowDialog;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalrenex.TimeUtil;

import java.util.Map;

/**
 * 回复列表的头部显示 获得 头部View
 * 
 * 我说 右边的回复列表显示
 */
public class BookTextDetailHeadView implements OnClickListener {
	/**
	 * Also serves as the fragment tag when the book detail dialog is shown.
	 */
	protected static final String TAG = BookTextDetailHeadView.class.getName();
	/**
	 * 回复列表的头部
	 */
	private View headView;
	/**
	 * 当前文件下的所有控件
	 */
	private TextView mycenter_reply_replycount, mycenter_reply_type;
	private TextView tv_replyTime;
	private SapnnableTextView tv_tContent;
	private LinearLayout detail_booktitle;
	private TextView reply_detail_note_bookname;
	private TextView reply_detail_book_currentpage;
	private TextView book_source_isay;
	private Button bt_dianping;
	private Button bt_flower;
	private TextView tv_dianping_count;
	private TextView tv_flower_count;
	private ImageView iv_imageview;
	private ImageView iv_read_page;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context context;
	private int id;
	/**
	 * onClick calls this without a null check, so the caller must pass a listener to getView
	 * before any count is clicked.
	 */
	private HeaderSwitchListener listener;

	/**
	 * Each call inflates a fresh header and reassigns every widget field. The guid is the book id
	 * that BookResourceLoader uses for the page line.
	 */
	public View getView(Context context, DynamicInfo dynamicInfo,
			HeaderSwitchListener listener, final String guid, int id) {
		this.context = context;
		this.id = id;
		this.listener = listener;
		init(context);
		setListener();
		initData(context, dynamicInfo, guid);

		return headView;
	}

	private void initData(Context context, DynamicInfo dynamicInfo,
			final String guid) {
		// With a null dynamicInfo, the widgets keep their layout defaults and have no data.
		if (dynamicInfo != null) {
			UserInfo user = dynamicInfo.user;
			final DynamicData dynamicData = dynamicInfo.dynamicData;
			final Map<String, String> map = dynamicData.getContent();
			// For user type 100, the flower and review buttons and their counts are hidden; the
			// reply count stays.
			if(user.getUsertype() == 100){
				//说明是老师
				bt_flower.setVisibility(View.GONE);
				tv_flower_count.setVisibility(View.GONE);
				bt_dianping.setVisibility(View.GONE);
				tv_dianping_count.setVisibility(View.GONE);
			}
			if (user.getName() != null) {
				// The post time is a string parsed with Integer.valueOf, so it must be a decimal
				// integer.
				tv_replyTime.setText(TimeUtil.getTime(Integer
						.valueOf(dynamicData.getTime())));
				String comefrom = UserInfoUtils.getDeviceType(dynamicData
						.getDevicetype());
				SpannableString span1 = new SpannableString(comefrom);
				// Colouring starts at index 3, so the first three characters keep the default
				// colour and the rest take reply_text_color. For a six-character string,
				// characters 3 to 5 are coloured. A string shorter than three characters makes
				// setSpan throw.
				span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_text_color)), 3, comefrom.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mycenter_reply_type.setText(span1);
				// Appending "" turns the int into text; setText(int) would instead treat the
				// number as a string resource id.
				tv_dianping_count.setText(dynamicData.getReviewcount()+"");
				tv_flower_count.setText(dynamicData.getFlowercount()+"");
				mycenter_reply_replycount.setText("评论"+dynamicData.getReplycount());
				SpannableStringBuilder contentSource = ExpressionUtil
						.getExpressionString(context, map.get("text"));
				tv_tContent.setText(contentSource);
			}else{
				tv_dianping_count.setText("0");
				tv_flower_count.setText("0");
				tv_replyTime.setText("0-00-00");
				mycenter_reply_replycount.setText("评论0");
			}
			// A "guid" key in the content marks a post tied to a book. Only those posts show the
			// title row, quoted text and page line.
			if (map.containsKey("guid")) {
				detail_booktitle.setVisibility(View.VISIBLE);
				reply_detail_note_bookname.setText("《" + map.get("booktitle")
						+ "》");
				reply_detail_note_bookname
						.setOnClickListener(new OnClickListener() {
							// The listener keeps its dialog, so repeated taps while the dialog is
							// visible do not open a second one.
							private BookDetailMainFragment dialog; // 只能显示一个实例

							@Override
							public void onClick(View v) {
								if (dialog == null || !dialog.isVisible()) {
									// 显示书籍详情Dialog
									dialog = BookDetailMainFragment.create();
									Bundle args = new Bundle();
									args.putString("guid", map.get("guid"));
									dialog.setArguments(args);
									// The cast requires the context passed to getView to be a
									// FragmentActivity.
									dialog.show(((FragmentActivity) context)
											.getSupportFragmentManager(), TAG);
								}
							}
						});
				if (map.containsKey("original")) {
					book_source_isay.setVisibility(View.VISIBLE);
					book_source_isay.setText(map.get("original"));
				} else {
					book_source_isay.setVisibility(View.GONE);
				}
				if (map.containsKey("page")) {
					reply_detail_book_currentpage.setVisibility(View.VISIBLE);
					// The page line is filled asynchronously, using the guid given to getView
					// rather than the map's guid.
					BookResourceLoader brl = new BookResourceLoader();
					brl.setParams(guid, reply_detail_book_currentpage,
							Integer.valueOf(map.get("page")));
					// Only dynamic type 20 shows the read-page icon.
					if (dynamicInfo.dynamicData.getType() == 20) {
						iv_read_page.setVisibility(View.VISIBLE);
						iv_read_page.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// One is subtracted from the stored page, so a stored page of "5"
								// opens BookActivity with pageno 4.
								intoBookFragment(map.get("guid"),
										Integer.valueOf(map.get("page")) - 1);
							}
						});
					} else {
						iv_read_page.setVisibility(View.GONE);
					}
				} else {
					reply_detail_book_currentpage.setVisibility(View.GONE);
				}

			} else {
				detail_booktitle.setVisibility(View.GONE);
				book_source_isay.setVisibility(View.GONE);
				
				// The thumbnail request appends ".tb.jpg" to the picture path; a click requests
				// the path without that suffix for the full-size dialog.
				if(dynamicData.getContent().containsKey("picurl")) {
					iv_imageview.setVisibility(View.VISIBLE);
					final String picUrl = dynamicData.getContent().get("picurl");
					final String picUrlDown = "http://img.example/i.ashx?&reqid=2902&path=" + picUrl +".tb.jpg";
					GloableParams.imageloader.displayImage( picUrlDown, iv_imageview , GloableParams.cacheoption, animateFirstListener);
					iv_imageview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String picUrlDown = "http://img.example/i.ashx?&reqid=2902&path=" + picUrl;
							Intent diaImage = new Intent(context, ImageShowDialog.class);
							diaImage.putExtra("picurl", picUrlDown);
							context.startActivity(diaImage);
						}
					});		
				}
			}
		}
	}

	/**
	 * All three views are handled by this object's onClick, which tells them apart by view id.
	 */
	private void setListener() {
		bt_dianping.setOnClickListener(this);
		bt_flower.setOnClickListener(this);
		mycenter_reply_replycount.setOnClickListener(this);

	}

	private void intoBookFragment(String guid, int pageno) {

		Intent intent = new Intent(context, BookActivity.class);
		intent.putExtra("guid", guid);
		intent.putExtra("pageno", pageno);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_dynamic_flower:
			changeViewState(tv_flower_count);
			listener.onChangeShowList(FLOWER);
			break;
		case R.id.bt_dianping:
			changeViewState(tv_dianping_count);
			listener.onChangeShowList(COMMENT);
			break;
		case R.id.mycenter_reply_replycount:
			changeViewState(mycenter_reply_replycount);
			listener.onChangeShowList(DISCUSS);
			break;
		}

	}

	/**
	 * After this call, exactly one of the three counts is black and the rest are grey, marking the
	 * list currently shown.
	 */
	private void changeViewState(TextView view) {
		tv_dianping_count.setTextColor(Color.GRAY);
		tv_flower_count.setTextColor(Color.GRAY);
		mycenter_reply_replycount.setTextColor(Color.GRAY);
		view.setTextColor(Color.BLACK);
	}

	/**
	 * Must run before setListener and initData, which use the fields assigned here.
	 */
	private void init(Context context) {
		headView = View.inflate(context,
				R.layout.mycenter_information_reply_detail_head, null);
		mycenter_reply_replycount = (TextView) headView
				.findViewById(R.id.mycenter_reply_replycount);
		tv_tContent = (SapnnableTextView) headView
				.findViewById(R.id.trans_content);
		tv_replyTime = (TextView) headView.findViewById(R.id.mycenter_reply_time);
		mycenter_reply_type = (TextView) headView
				.findViewById(R.id.mycenter_reply_type);
		detail_booktitle = (LinearLayout) headView
				.findViewById(R.id.reply_detail_note_booktitle);
		reply_detail_note_bookname = (TextView) headView
				.findViewById(R.id.reply_detail_note_bookname);
		reply_detail_book_currentpage = (TextView) headView
				.findViewById(R.id.reply_detail_book_currentpage);
		book_source_isay = (TextView) headView
				.findViewById(R.id.reply_detail_book_source);
		bt_dianping = (Button) headView.findViewById(R.id.bt_dianping);
		bt_flower = (Button) headView.findViewById(R.id.bt_dynamic_flower);
		tv_dianping_count = (TextView) headView
				.findViewById(R.id.tv_dianping_count);
		tv_flower_count = (TextView) headView.findViewById(R.id.tv_flower_count);
		iv_imageview = (ImageView) headView.findViewById(R.id.iv_imageview);
		iv_read_page = (ImageView) headView.findViewById(R.id.iv_read_page);
	}

	public interface HeaderSwitchListener {
		/**
		 * 右边的显示的列表改变 0 为评论 1 为点评 2 为鲜花
		 */
		public void onChangeShowList(int showType);
	}

	/**
	 * These values match the order given in the interface comment: 0 for replies, 1 for reviews, 2
	 * for flowers.
	 */
	public static final int DISCUSS = 0;
	public static final int COMMENT = 1;
	public static final int FLOWER = 2;

	public void setFlowerCount(String count) {
		tv_flower_count.setText(count);

	}

	public void setFavourCount(String count) {
		tv_dianping_count.setText(count);
	}

	/**
	 * Writes the text as given, without the "评论" prefix that initData adds, so callers supply the
	 * full label.
	 */
	public void setCommentCount(String count) {
		mycenter_reply_replycount.setText(count);

	}
}
