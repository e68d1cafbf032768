/*
 * Shows a book's title and note count, plus a content area that switches between a discussion list
 * and an annotation list. On first view creation it reads its arguments, shows the discussion
 * list, and sends two requests tagged with this class name: one for discussion and annotation
 * statistics and one for the book data. onEventMainThread routes the replies, setting the title
 * from the first book and appending counts to the two tab labels. The close button asks the
 * hosting dialog to close through the bus instead of dismissing anything directly.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookStat;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class BookNoteDetailFragment extends BaseFragment {

	/**
	 * Holds the most recently created instance; onDestroy clears it only while it still points at
	 * this one, so a newer instance is kept.
	 */
	private static BookNoteDetailFragment dialog;
	public static final String TAG = BookNoteDetailFragment.class.getName();
	public static int SHELF = 1;
	private View view;

	@ViewInject(R.id.book_alert_close)
	private TextView book_alert_close;

	@ViewInject(R.id.detail_tv_statistics)
	private RadioButton detail_tv_statistics;

	@ViewInject(R.id.detail_tv_discuss)
	private RadioButton detail_tv_discuss;

	@ViewInject(R.id.detail_tv_annotation)
	private RadioButton detail_tv_annotation;
	@ViewInject(R.id.tv_note_count)
	private TextView tv_note_count;

	@ViewInject(R.id.bookstore_show_rl)
	private RelativeLayout bookstore_show_rl;

	@ViewInject(R.id.book_title)
	private TextView book_title;

	private Activity context;
	private String guid;
	private UserBook ub;
	private boolean isMove;

	private BookRecommendFragment recommendFragment;
	private BookData bookData;
	private int from;
	private int notecount;
	private int classid;

	public static BookNoteDetailFragment create() {

		dialog = new BookNoteDetailFragment();

		return dialog;
	}

	@Override
	public void onDestroy() {
		if (dialog == this) {
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		super.onCreate(savedInstanceState);

		// Cached so that recreating the view does not re-inflate, reset the tabs or resend the
		// requests.
		if (view == null) {

			view = inflater.inflate(R.layout.book_note_alert_layout, container,
					false);
			// Injection must come first because init writes to tv_note_count, and init must
			// precede sendRequest because it sets the guid that sendRequest reads.
			ViewUtils.inject(this, view);
			init();
			sendRequest();
		}

		return view;
	}

	/**
	 * 获取图书信息
	 */
	private void sendRequest() {
		// The single guid is wrapped in a one-element array before being turned into the request
		// string.
		String guids = StringUtil.toDQMStringArray(new String[] { guid });
		Action action = BookDataActionFactory.createGetBookDataAction(guids,
				TAG);
		RequestManager.execute(action);
	}

	private void init() {

		guid = this.getArguments().getString("guid");
		from = this.getArguments().getInt("from");
		notecount = getArguments().getInt("notecount");
		// Bundle.getInt gives 0 for a missing key, so an absent count shows as "0".
		tv_note_count.setText(notecount+"");
		if (getArguments().containsKey("classid")) {
			classid = getArguments().getInt("classid");
		}

		
		// The discussion list is the first content shown.
		replaceFragment(R.id.bookstore_show_rl, getDiscuss(), this);
		// 获取讨论和批注的统计数据
		Action action = CommunityActionFactory.getBookStatisInfo("["
				+ "\"" + guid + "\"" + "]", TAG);
		// The argument built above is a one-element JSON-style array, for example guid abc gives
		// ["abc"].
		RequestManager.execute(action);
	}

	/**
	 * 关闭图书详情
	 * 
	 * @param v
	 */
	@OnClick(R.id.book_alert_close)
	public void closeBookAlert(View v) {
		// Posted under the dialog's class name, so BookNoteDetailDialog receives it and dismisses
		// itself.
		Action action = ResponseFactory.create(UIReqID.CLOSE_BOOK_DETAIL,
				null, BookNoteDetailDialog.class.getName());
		Controller.eventBus.post(action);
	}

	/**
	 * 讨论
	 * 
	 * @param v
	 */
	@OnClick(R.id.detail_tv_discuss)
	public void switchDiscuss(View v) {
		// Each switch recolors both labels and replaces the content with a freshly built fragment,
		// so the previous list's state is not kept.
		detail_tv_annotation.setTextColor(getColor(R.color.black));
		detail_tv_discuss.setTextColor(getColor(R.color.dark_green));
		replaceFragment(R.id.bookstore_show_rl, getDiscuss(), this);
	}

	/**
	 * classid is always passed and is 0 when the dialog was given none.
	 */
	private BookAlsertCommentFragment getDiscuss() {
		Bundle args = new Bundle();
		args.putString("guid", guid);
		args.putInt("classid", classid);
		BookAlsertCommentFragment potstil = new BookAlsertCommentFragment();
		potstil.setArguments(args);
		return potstil;
	}

	/**
	 * 批注
	 * 
	 * @param v
	 */
	@OnClick(R.id.detail_tv_annotation)
	public void switchAnnotation(View v) {
		detail_tv_annotation.setTextColor(getColor(R.color.dark_green));
		detail_tv_discuss.setTextColor(getColor(R.color.black));
		replaceFragment(R.id.bookstore_show_rl, getAnnotation(), this);
	}

	private BookAlertPotstilFragment getAnnotation() {
		Bundle args = new Bundle();
		args.putString("guid", guid);
		args.putInt("classid", classid);

		BookAlertPotstilFragment potstil = new BookAlertPotstilFragment();
		potstil.setArguments(args);
		return potstil;
	}

	/**
	 * 图书统计信息
	 * 
	 * @param v
	 */
	@OnClick(R.id.detail_tv_statistics)
	public void switchStatistics(View v) {
	}

	@Override
	public void onEventMainThread(Action event) {
		// Both handlers see every event with this tag; each one acts only on its own reqid.
		if (event.tag.equals(TAG)) {
			// 图书信息
			setBookDataInfo(event);
			// 设置统计信息
			getStaticInfo(event);
		}

	}
	
	/**
	 * 批注 讨论 的统计信息
	 * 
	 * @param event
	 */
	private void getStaticInfo(Action event) {
		// The reply map is keyed by guid; with no entry for this book, both labels stay unchanged.
		if (event.reqid == ReqID.BOOK_STATIS_INFO
				&& event.t != null) {
			Map<String, BookStat> map = (Map<String, BookStat>) event.t;
			BookStat bookStat = map.get(guid);
			if (bookStat != null) {
				// The count is appended to the label's current text rather than to a fixed
				// caption.
				detail_tv_discuss.setText(setStatistics(detail_tv_discuss,
						bookStat.getComment()));
				detail_tv_annotation.setText(setStatistics(detail_tv_annotation,
						bookStat.getPostil()));
			}
		}
	}

	/**
	 * 在文字后追加括号中的数量，括号部分使用较小字号
	 */
	private Spannable setStatistics(TextView textView, int sun) {
		// For a 30-pixel label with count 4, the text becomes the label plus "(4)", with "("
		// passed as the marker and sizes 30 and 25.
		int textSize = (int) textView.getTextSize();
		return StringUtil.changeFontSize(textView.getText()
				+ "(" + sun + ")", "(", textSize, textSize - 5);
	}

	/**
	 * 填充图书信息
	 * 
	 * @param event
	 */
	private void setBookDataInfo(Action event) {
		// Only a successful reply with a non-empty list is used, and only its first entry, since a
		// single guid was requested.
		if (event.reqid == ReqID.GET_BOOK_DATA
				&& event.error == 0 && event.t != null) {
			List<BookData> list = (List<BookData>) event.t;
			if (list.size() > 0) {
				bookData = list.get(0);
				if (bookData != null) {
					book_title.setText(bookData.getName());
				}
			}
		}
	}

}
