/*
 * Shows the details of one book, chosen by the "guid" argument, inside the detail dialog. On the
 * first view creation it injects the views, shows the summary tab, sets up the download button and
 * sends five requests tagged with TAG. Replies arrive in onEventMainThread, which hands each
 * Action to handlers that match on reqid and fill in text, the cover, statistics, score and shelf
 * controls. A UserBook reply switches the collect button into a move popup and asks for the
 * download state. Closing, reading and recommending work by posting UI events tagged with
 * BookDetailMainFragment's name.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookStat;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.draw.download.DS;
import cn.mibetia.androidpad.draw.download.DownState;
import cn.mibetia.androidpad.draw.download.Downloader;
import cn.mibetia.androidpad.engine.bean.BookScore;
import cn.mibetia.androidpad.fragment.BookSummaryFragment;
import cn.mibetia.androidpad.fragment.userdetail.rechange.RechangeFragment;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.ImageShowDialog;
import cn.mibetia.androidpad.view.widget.ProgressButton;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalrenex.TimeUtil;

import java.util.List;
import java.util.Map;

/**
 * 图书详情
 */
public class BookDetailFragment extends BaseFragment {
	/**
	 * Every request sent here carries TAG, and onEventMainThread only handles replies whose tag
	 * equals it, apart from download progress.
	 */
	public static final String TAG = BookDetailFragment.class.getName();
	public static int SHELF = 1;// 书架状态
	private Activity context;
	private View view;
	
	@ViewInject(R.id.detail_tv_summary)
	private RadioButton detail_tv_summary;
	@ViewInject(R.id.detail_tv_discuss)
	private RadioButton detail_tv_discuss;
	@ViewInject(R.id.detail_tv_annotation)
	private RadioButton detail_tv_annotation;
	@ViewInject(R.id.bookstore_show_rl)
	private RelativeLayout bookstore_show_rl;
	@ViewInject(R.id.book_iv)
	private TextView book_iv;
	@ViewInject(R.id.book_title)
	private TextView book_title;
	@ViewInject(R.id.book_alert_author)
	private TextView book_alert_author;
	@ViewInject(R.id.book_alert_publisher)
	private TextView book_alert_publisher;
	@ViewInject(R.id.book_alert_publish_data)
	private TextView book_alert_publish_data;
	@ViewInject(R.id.book_alert_page)
	private TextView book_alert_page;
	@ViewInject(R.id.book_alert_word_count)
	private TextView book_alert_word_count;
	@ViewInject(R.id.book_alert_recommend)
	private TextView book_alert_recommend;
	@ViewInject(R.id.book_alert_close)
	private TextView book_alert_close;
	@ViewInject(R.id.book_recommend)
	private TextView book_recommend;
	@ViewInject(R.id.btn_book_read)
	private Button btn_book_read;
	@ViewInject(R.id.btn_book_collect)
	private Button btn_book_collect;
	@ViewInject(R.id.btn_book_download)
	private ProgressButton btn_book_download;
	@ViewInject(R.id.btn_book_del)
	private Button btn_book_del;
	
	private BookRecommendFragment recommendFragment;
	private RechangeFragment rechangeDialog;
	private String guid;
	/**
	 * Holds the instance most recently made by create(); onDestroy clears it only if it still
	 * points at the instance being destroyed.
	 */
	private static BookDetailFragment dialog;
	private int from;
	private BookData bookData;
	private UserBook ub;
	/**
	 * Set only when the shelf lookup returns a UserBook, and always together with ub, so a move
	 * popup never gets a null ub from this code.
	 */
	private boolean isMove;
	public static BookDetailFragment create(){
		dialog = new BookDetailFragment();
		return dialog;
	}

	@Override
	public void onDestroy() {
		if(dialog == this){
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		// The view is kept after the first call, so a later onCreateView reuses it without
		// injecting again or resending the requests.
		if(view == null){
			view = inflater.inflate(R.layout.book_alert_layout, container, false);
			ViewUtils.inject(this, view);
			// init must run before sendRequest because init reads guid from the arguments, and
			// every request uses it.
			init();
			sendRequest();
		}
		return view;
	}

	private void sendRequest() {
		//图书信息
		String guids = StringUtil.toDQMStringArray(new String[]{guid});
		// The book data request takes guids in the form built by StringUtil.toDQMStringArray.
		Action action = BookDataActionFactory.createGetBookDataAction(guids, TAG);
		RequestManager.execute(action);
		//图书图片
		Action iamgeAction  = BookDataActionFactory.createGetBookImagePostAction(guid, TAG);
		RequestManager.execute(iamgeAction);		
		//用户书架中的该书
		Action getUserBook = ShelfActionFactory.getUserBookByGuid(guid, TAG);
		RequestManager.execute(getUserBook);
		//智能评分
		Action bookScore = CommunityActionFactory.getRecommendScore(guid, TAG);
		RequestManager.execute(bookScore) ;
		//数量统计
		Action statisInfo = CommunityActionFactory.getBookStatisInfo("[\"" + guid + "\"]", TAG);
		RequestManager.execute(statisInfo);
	}

	private void init() {
		guid = getArguments().getString("guid");
		from = getArguments().getInt("from");
		// The summary is the tab shown at first; each getSmmary call also replaces the stored
		// recommendFragment.
		replaceFragment(R.id.bookstore_show_rl, getSmmary(), this);
		// The recommend button is shown only for the TEACHER and TEACHERFAMILY roles and hidden
		// for every other role.
		if(GloableParams.userRole == GloableParams.UserRole.TEACHER || GloableParams.userRole == GloableParams.UserRole.TEACHERFAMILY){
			book_recommend.setVisibility(View.VISIBLE);
		}else{
			book_recommend.setVisibility(View.GONE);
		}
		btn_book_download.setState(ProgressButton.State.START);
		btn_book_download.setOnClickLinstener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// START and STOP both send a download request, so STOP acts as resume. RUNNING
				// sends a pause and sets STOP right away, without waiting for a reply. Any other
				// state, such as WAITING, does nothing.
				switch(btn_book_download.getState()){
				case STOP:
				case START:
					showToast("开始下载！");
					Action actionDownLoad = DownActionFactory.downLoadAction(guid, TAG);
					RequestManager.execute(actionDownLoad);
					break;
				case RUNNING:
					Action actionPause = DownActionFactory.pauseDownLoadAction(guid, TAG);
					RequestManager.execute(actionPause);
					btn_book_download.setState(ProgressButton.State.STOP);
					showToast("暂停下载！");
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	private BookSummaryFragment getSmmary(){
		BookSummaryFragment summary = new BookSummaryFragment();
		Bundle args = new Bundle();
		args.putString("guid", guid);
		summary.setArguments(args);
		//创建推荐
		recommendFragment = BookRecommendFragment.create();
		return summary;
	}
	
	@OnClick(R.id.book_recommend)
	public void bookRecommend(View v){
		//跳转推荐页面
		Controller.eventBus.post(ResponseFactory.create(UIReqID.SKIP_RECOMMEND, null, BookDetailMainFragment.class.getName()));
	}
	
	@OnClick(R.id.book_alert_close)
	public void closeBookAlert(View v){
		Controller.eventBus.post(ResponseFactory.create(UIReqID.CLOSE_BOOK_DETAIL, null, BookDetailMainFragment.class.getName()));
	}
	
	@OnClick(R.id.btn_book_read)
	public void readBook(View v){
		Action userBookverAction = UserInfoActionFactory.openBook(guid, TAG);
		RequestManager.execute(userBookverAction);
	}
	
	@OnClick(R.id.btn_book_collect)
	public void collectBook(View v){
		if(isMove){
			// Offsets the popup up and to the left by twice the button's size: a 80x40 button
			// gives offsets -160 and -80.
			int width = btn_book_collect.getWidth() * 2;
			int height = btn_book_collect.getHeight() * 2;
			new BookMovePopupWindow().getInstance(ub,context).showAsDropDown(btn_book_collect, -width, -height);
		}else{
			// Not on the shelf yet, so this sends a collect request; a successful reply closes the
			// detail dialog in collectBook(Action).
			Action action = ShelfActionFactory.collectBook(guid, TAG);
			RequestManager.execute(action);
		}
	}
	
	@OnClick(R.id.btn_book_del)
	public void delBook(View v){
		Action action = ShelfActionFactory.delBook(guid, TAG);
		RequestManager.execute(action);
		// The toast appears as soon as the request is sent, not on its reply.
		// BookDetailMainFragment closes the dialog when the DEL_BOOK reply arrives.
		showToast("图书删除成功！");
	}
	
	@OnClick(R.id.detail_tv_summary)
	public void switchSummary(View v){
		// The selected tab gets white text and the other two get dark gray. Each switch builds a
		// new child fragment in the shared container.
		detail_tv_annotation.setTextColor(getColor(R.color.dark_gray1));
		detail_tv_discuss.setTextColor(getColor(R.color.dark_gray1));
		detail_tv_summary.setTextColor(getColor(android.R.color.white));
		replaceFragment(R.id.bookstore_show_rl, getSmmary(), this);
	}
	
	@OnClick(R.id.detail_tv_discuss)
	public void switchDiscuss(View v){
		detail_tv_annotation.setTextColor(getColor(R.color.dark_gray1));
		detail_tv_summary.setTextColor(getColor(R.color.dark_gray1));
		detail_tv_discuss.setTextColor(getColor(android.R.color.white));
		replaceFragment(R.id.bookstore_show_rl, getDiscuss(), this);
	}
	
	private BookAlsertCommentFragment getDiscuss(){
		Bundle args = new Bundle();
		args.putString("guid", guid);
		BookAlsertCommentFragment potstil = new BookAlsertCommentFragment();
		potstil.setArguments(args);
		return potstil;
	}
	
	@OnClick(R.id.detail_tv_annotation)
	public void switchAnnotation(View v){
		detail_tv_annotation.setTextColor(getColor(android.R.color.white));
		detail_tv_discuss.setTextColor(getColor(R.color.dark_gray1));
		detail_tv_summary.setTextColor(getColor(R.color.dark_gray1));
		replaceFragment(R.id.bookstore_show_rl, getAnnotation(), this);
	}
	
	private BookAlertPotstilFragment getAnnotation() {
		Bundle args = new Bundle();
		args.putString("guid", guid);
		BookAlertPotstilFragment potstil = new BookAlertPotstilFragment();
		potstil.setArguments(args);
		return potstil;
	}
	
	@Override
	public void onEventMainThread(Action event){
		// Each handler checks its own reqid, so at most the matching one acts. downloadProgress
		// sits outside the tag check because Downloader events carry Downloader's name as their
		// tag.
		if(event.tag.equals(TAG)){
			setBookDataInfo(event);
			setBookImage(event);
			collectBook(event);
			getDownloadInfo(event);
			getUserBookByGuid(event);
			getRecommendScore(event);
			getStaticInfo(event);
			openBook(event);
		}
		downloadProgress(event);
	} 

	private void openBook(Action event) {
		//打开文件阅读
		if(event.reqid == ReqID.OPEN_BOOK){
			if(event.error == 0){
				// Reads event.t as an Integer. 0 shows the recharge dialog, 1 opens the reader,
				// and any other value does nothing.
				int power = (Integer)event.t;
				if(power == 0){
					showToast("你还没有购买会员权限，及时购买吧！");
					// Builds a new recharge dialog only when none exists or the last one is no
					// longer visible, so two are never stacked.
					if(rechangeDialog == null || !rechangeDialog.isVisible()){
						rechangeDialog  = RechangeFragment.create();
						Bundle args = new Bundle();
						rechangeDialog.setArguments(args);
						rechangeDialog.show(getFragmentManager(), TAG);
					}
				}else if(power == 1){
					startRead();
				}
			}else if(event.error == 600404){
				// Error code 600404 also opens the reader.
				startRead();
			}
		}
	}

	private void startRead() {
		Intent intent = new Intent();
		intent.putExtra("guid", guid);
		startActivity(BookActivity.class, intent);
		// After starting the reader, closes the detail dialog through the host's CLOSE_BOOK_DETAIL
		// event.
		Controller.eventBus.post(ResponseFactory.create(UIReqID.CLOSE_BOOK_DETAIL, null, BookDetailMainFragment.class.getName()));
	}

	@SuppressWarnings("unchecked")
	private void getStaticInfo(Action event) {
		if(event.reqid == ReqID.BOOK_STATIS_INFO && event.t != null){
			Map<String,BookStat> map = (Map<String, BookStat>) event.t;
			// The map is keyed by guid; if this book has no entry, the tab labels stay as they
			// are.
			BookStat bookStat = map.get(guid);
			if(bookStat != null){
				detail_tv_discuss.setText(setStatistics(detail_tv_discuss, bookStat.getComment()));
				detail_tv_annotation.setText(setStatistics(detail_tv_annotation, bookStat.getPostil()));
			}
		}
	}

	private Spannable setStatistics(TextView detailTvDiscuss2, int comment) {
		// Adds the count in parentheses after the tab's current text, for example "Comments" with
		// 12 gives "Comments(12)". The part from "(" onward gets a size 5 px smaller.
		int textSize = (int) detailTvDiscuss2.getTextSize();
		return StringUtil.changeFontSize(detailTvDiscuss2.getText() + 
				"(" + comment + ")", "(", textSize,textSize - 5);
	}

	private void getRecommendScore(Action event) {
		if(event.reqid == ReqID.GET_RECOMMEND_SCORE 
				&& event.t != null){
			BookScore bookscore = (BookScore) event.t;
			Float rating = bookscore.getStars();
			// Rounds to two decimals: 4.567 becomes 456.7, then 457, then 4.57.
			rating = Math.round(rating * 100) / 100.0f;
			int textSize = (int) book_alert_recommend.getTextSize();
			// Passes the full text size and 80% of it split at ".", so a 20 px size gives 16 px.
			int max = (int)(textSize * 0.8F);
			Spannable changeFontSize = StringUtil.changeFontSize(rating + "", ".", textSize, max);
			book_alert_recommend.setText(changeFontSize);
		}		
	}

	private void getUserBookByGuid(Action event) {
		// This reply's reqid comes from EngineID, not ReqID. A non-null UserBook means the book is
		// on the shelf, and null hides the download and delete buttons.
		if(event.reqid == EngineID.GET_USER_BOOK_BY_GUID){
			if(event.t != null){
				ub = (UserBook) event.t;
				isMove = true;
				Action getTag = ShelfActionFactory.getLocalTag(TAG);
				// Once the book is on the shelf, local tags and the download state are requested,
				// and the download reply is handled by getDownloadInfo.
				RequestManager.execute(getTag);
				btn_book_collect.setText("移动");
				btn_book_download.setVisibility(View.VISIBLE);
				btn_book_del.setVisibility(View.VISIBLE);
				//获取下载信息
				Action downloadInfo = DownActionFactory.getDownloadInfoByGuid(guid, TAG);
				RequestManager.execute(downloadInfo);
			}else{
				btn_book_download.setVisibility(View.GONE);
				btn_book_del.setVisibility(View.GONE);
			}
		}
	}

	private void getDownloadInfo(Action event) {
		if(TAG.equals(event.tag) && event.reqid == EngineID.GET_DOWNLOAD_BY_GUID){
			//显示下载状态
			  DownLoadInfo info = (DownLoadInfo) event.t;
			  // The totalpage check avoids dividing by zero. For example, 30 of 120 pages gives
			  // 25.
			  if(info.totalpage > 0){
				 int progress = (info.pagecount * 100) / info.totalpage;
				 btn_book_download.setProgerssProxy(progress);
			  }
			  // Maps the stored download state to the button. FINISHED uses INVISIBLE, so the
			  // button keeps its layout space.
			  if(info.state == DownState.WAITING){
				  btn_book_download.setState(ProgressButton.State.WAITING);
			  }
			  if(info.state == DownState.PAUSE){
				  btn_book_download.setState(ProgressButton.State.STOP);
			  }
			  if(info.state == DownState.DOWNLOADING){
				  btn_book_download.setState(ProgressButton.State.RUNNING);
			  }
			  if(info.state == DownState.FINISHED){
				  btn_book_download.setVisibility(View.INVISIBLE);
			  }
			  if(info.state == DownState.DOWNLOADING){
				  btn_book_download.setState(ProgressButton.State.RUNNING);
			  }
		}
		
	}

	private void downloadProgress(Action event) {
		// Downloader events are sent for every book, so progress is applied only when the info's
		// guid matches this book.
		if(Downloader.class.getName().equals(event.tag)){
			if(event.reqid == DS.SEND_PROGRESS){
				DownLoadInfo downLoadInfo = (DownLoadInfo) event.t;
				if(downLoadInfo.guid.equals(guid) && downLoadInfo.totalpage > 0){
					int progress = (Integer.valueOf(downLoadInfo.pagecount) * 100) / downLoadInfo.totalpage;
					// Integer division gives 100 once pagecount reaches totalpage. It is capped at
					// 99 unless the two are equal, so only an exact 120 of 120 hides the button.
					if(progress == 100 && Integer.valueOf(downLoadInfo.pagecount) != downLoadInfo.totalpage){
						progress = 99;
					}
					btn_book_download.setState(ProgressButton.State.RUNNING);
					btn_book_download.setProgerssProxy(progress);
					if(progress == 100){
						btn_book_download.setVisibility(View.GONE);
					}
				}
			}
			// For the WAITING event, event.t is the guid string of the book that is queued.
			if(event.reqid == DownState.WAITING){
				if (guid.equals((String)event.t)) {
					btn_book_download.setState(ProgressButton.State.WAITING);
				}
			}
		}
	}

	private void collectBook(Action event) {
		if(event.reqid == ReqID.COLLECT_BOOK
				&& event.error == 0){
			// A successful collect shows a toast and then closes the detail dialog.
			showToast("已收藏到您的书架中！");
			Controller.eventBus.post(ResponseFactory.create(UIReqID.CLOSE_BOOK_DETAIL, null, BookDetailMainFragment.class.getName()));
		}
	}

	private void setBookImage(Action event) {
		if(event.reqid == ReqID.GET_BOOK_IMAGE_POST){
			// Uses the reply's Bitmap as the background of the book_iv TextView.
			book_iv.setBackgroundDrawable(new BitmapDrawable((Bitmap)event.t));
		}
	}
	
	@OnClick(R.id.book_iv)
	public void onClickBooImg(View v){
		// Builds the large cover picture address from guid and opens ImageShowDialog as an
		// activity, with that address as the "picurl" extra.
		String picUrlDown3 = 
			 	"http://d8.bookserver.example:8080/?reqid=3106&reqver=1&picno=8&guid=" + guid;
		Intent diaImage = new Intent(context, ImageShowDialog.class);
		diaImage.putExtra("picurl", picUrlDown3);
		diaImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(diaImage);
	}
	
	@SuppressWarnings("unchecked")
	private void setBookDataInfo(Action event) {
		if(event.reqid == ReqID.GET_BOOK_DATA 
				&& event.error == 0 && event.t != null){
			// Only the first BookData in the list is shown; an empty list leaves the fields as
			// they are.
			List<BookData> list = (List<BookData>) event.t;
			if(list.size() > 0){
				bookData = list.get(0);
				if(bookData != null){
					book_title.setText(bookData.getName());
					// Authors arrive as an array string, and stripping quotes and brackets turns
					// ["A","B"] into A,B.
					String authors = bookData.getAuthors().replace("\"", "").replace("[", "").replace("]", "");
					book_alert_author.setText(authors);
					book_alert_publisher.setText(bookData.getPress());
					// The press time is passed to TimeUtil.getStrTime as a string for display.
					String date = TimeUtil.getStrTime(bookData.getPresstime() + "");
					book_alert_publish_data.setText(date);
					book_alert_page.setText(bookData.getPagecount() + "");
					book_alert_word_count.setText(bookData.getWordcount() + "");
				}
			}			
		}
	}
		
}
