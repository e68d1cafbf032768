/*
 * Shows one book page by page in a ScaleLayout and runs the reading toolbar around it. On creation
 * it takes the guid and an optional pageno from the arguments and sends four requests. Their
 * replies come back through onEventMainThread, which passes every Action tagged with TAG to each
 * handler in turn, and each handler acts only on its own request id. The book-resource reply
 * drives the rest: it sets the page counts and page height, builds the adapter, starts the
 * periodic history commit and asks for the read history. That reply places the pager and then
 * requests local bookmarks. Bookmark state lives in bookMarks, keyed by one-based page number, and
 * is mirrored by isBmDrawable and the bookmark button's background.
 */
package cn.mibetia.androidpad.fragment.read;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.BookMarkActionFactory;
import cn.mibetia.androidpad.action.factory.DrawDataActionFactory;
import cn.mibetia.androidpad.action.factory.ReadHistoryActionFactory;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.buissutil.BookTextParser;
import cn.mibetia.androidpad.buissutil.CreateTitle;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookMark;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.BookText;
import cn.mibetia.androidpad.db.bean.ReadHistory;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.engine.bean.ReadData;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.adapter.BookViewPagerAdapter;
import cn.mibetia.androidpad.view.listener.ReadOnSeekBarChangeListener;
import cn.mibetia.androidpad.view.widget.read.PageLayout;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalrenex.SpUtil;
import com.jalrenex.phone.PhoneStateUtil;
import com.jalrenex.scaleLayout.ScaleLayout;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BookFragment extends BaseFragment {

	/**
	 * Sent as the tag of every request; onEventMainThread handles only events whose tag equals it.
	 */
	public static final String TAG = BookFragment.class.getName();
	
	/**
	 * Shared static slot, set back to null on every page change, so anything stored here lasts
	 * only until the reader turns a page.
	 */
	public static Object[] objArr;
	@ViewInject(R.id.book_vp)
	private ScaleLayout bookVp;
	private BookViewPagerAdapter bookViewPagerAdapter;
	private View view;
	private String guid;
	private BookData bookData;
	@ViewInject(value = R.id.read_top_tv_name)
	private TextView read_top_tv_name;
	@ViewInject(value = R.id.read_top_btn_bookmark)
	private Button read_top_btn_bookmark;
	@ViewInject(value = R.id.read_top_btn_readmenu)
	private Button read_top_btn_catalogue;
	@ViewInject(value = R.id.read_top_btn_eyeshield)
	private Button read_top_btn_eyeshield;
	@ViewInject(value = R.id.read_collect)
	private Button read_collect;
	@ViewInject(value = R.id.read_crop)
	private Button read_crop;
	@ViewInject(value = R.id.read_top_btn_recommend)
	private Button read_top_btn_recommend;

	@ViewInject(value = R.id.read_top_btn_back)
	private Button read_top_btn_back;

	@ViewInject(value = R.id.read_buttom_ll)
	private RelativeLayout readButtomLl;
	@ViewInject(value = R.id.read_sb_progress)
	private SeekBar readSbProgress;
	/**
	 * Total page count from the PDFPC key; it stays 0 until the resource reply, which is why both
	 * progress calculations check it before dividing.
	 */
	private int totalPdfPage;

	/**
	 * Starts at bodyPdfPage and serves as the start page when there is no saved history and no
	 * pageno argument.
	 */
	private int currentPdfPage;
	private int bodyPdfPage;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Page height in pixels, computed by getLandcapeHeight and handed to every adapter built here.
	 */
	private int pageHeight;

	private Drawable bmDrawable;
	private Drawable bmSelectDrawable;
	/**
	 * Marked pages keyed by one-based page number (pager index + 1). The GET_BOOKMARKS reply
	 * replaces the whole array, and adding or deleting a mark edits it locally.
	 */
	private SparseArray<BookMark> bookMarks;
	@ViewInject(value = R.id.read_top_tool)
	private RelativeLayout rlReadTopTool;

	private ReadMenuFragment readMenuFragment;
	/**
	 * Single thread that runs CommitHistoryTask; onDestroy shuts it down and clears the field.
	 */
	private ScheduledExecutorService exe = 
			Executors.newSingleThreadScheduledExecutor();

	/**
	 * True while the bookmark button shows the selected drawable; onClickBookMark uses it to
	 * choose between add and delete.
	 */
	private boolean isBmDrawable;

	/**
	 * Start index from the "pageno" argument, passed straight to setCurrent; -1 means none was
	 * given, so getReadHistory falls back to the history or body page.
	 */
	private int pageno  = -1;

	public static BookFragment create() {
		return new BookFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		super.onCreate(savedInstanceState);
		// The inflated view is kept in a field, so a recreated fragment view returns the same view
		// and skips injection, init and the requests.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_book, container, false);
			guid = getArguments().getString("guid");
			if(getArguments().containsKey("pageno")){
				pageno = getArguments().getInt("pageno");
			}
			// Injection must come before init, which uses the injected pager and buttons.
			ViewUtils.inject(this, view);
			init();
			send();
		}
		return view;
	}

	private void init() {
		screenWidth = GloableParams.WIDTH;
		screenHeight = GloableParams.HEIGHT;
		bookMarks = new SparseArray<BookMark>();
		// A tap on the page shows or hides the toolbars.
		bookVp.setOnClickListener(new ReadOnClickListener());
		bookVp.setOnScaleLayoutlistener(new ScaleLayout.OnScaleLayoutListener() {

			@Override
			public void onPageChange(int position, int width, int height) {
				Logger.i(TAG, "positin :" + position);
				// position is zero-based, so position + 1 equal to the total means the last page.
				if(position+1 == totalPdfPage){
					showToast("已经到了最后一页！");
				}
				setBookMark(position + 1);
				if (totalPdfPage > 0) {
					// Example: position 49 of 200 pages gives 49*100/200 = 24; the last position,
					// 199, gives 99.
					int progress = position * 100 / totalPdfPage;
					readSbProgress.setProgress(progress);
				}
				hideTopAndBottomMenu();
				objArr = null;

			}
		});

		bmDrawable = context.getResources().getDrawable(
				R.drawable.read_top_tool_bookmark_selector);

		bmSelectDrawable = context.getResources().getDrawable(
				R.drawable.read_label_normal_press);
		
		// Restores the eyeshield toggle from preferences, where it defaults to off.
		boolean isEyeshield = SpUtil.getSp().getBoolean("EYESHIELD", false);
		if(isEyeshield){
			read_top_btn_eyeshield.setSelected(true);
		}else{
			read_top_btn_eyeshield.setSelected(false);
		}
	}

	/**
	 * position here is one-based, the key used in bookMarks.
	 */
	private void setBookMark(int position) {
		BookMark bookMark = bookMarks.get(position);
		setBookMarkBackground(bookMark);
	}

	@OnClick(value = R.id.read_top_btn_back)
	public void onClickBack(View v){
		finish();
	}
	@OnClick(value = R.id.read_collect)
	public void onClickCollect(View v){
		// The reply is handled in collectBook.
		Action action = ShelfActionFactory.collectBook(guid,TAG);
		RequestManager.execute(action);
	}
	@OnClick(value = R.id.read_top_btn_eyeshield)
	public void onClickEyeshield(View v){
		changeEyeshiedState();
		refreshBookVp();
	}
	
	/**
	 * Reads the stored flag, flips it, shows the new value on the button, then stores it so init
	 * restores it next time.
	 */
	private void changeEyeshiedState() {
		boolean isEyeshield = SpUtil.getSp().getBoolean("EYESHIELD", false);
		PhoneStateUtil.setBrightness(context);
		isEyeshield = !isEyeshield?true:false;
		
		if(isEyeshield){
			read_top_btn_eyeshield.setSelected(true);
		}else{
			read_top_btn_eyeshield.setSelected(false);
		}
		
		SpUtil.putBoolean("EYESHIELD", isEyeshield);
	}
	private void changeCropState() {
        // READ_MODE defaults to true. It is flipped, the button background shows the new value and
        // the value is written back.
        boolean mode = SpUtil.getSp().getBoolean("READ_MODE", true);
        mode = !mode;
        if(mode){
        	read_crop.setBackgroundDrawable(getDrawable(R.drawable.unurgent));
        }else{
        	read_crop.setBackgroundDrawable(getDrawable(R.drawable.urgent));
        }
        SpUtil.putBoolean("READ_MODE", mode);
	}

	@OnClick(value = R.id.read_crop)
	public void onClickCrop(View v){
		changeCropState();
		refreshBookVp();
	}
	/**
	 * Rebuilds the pager on the same page after a display setting changes: it saves the current
	 * index, tears down the old pages, builds a new adapter with the stored count and height, and
	 * sets the index again.
	 */
	private void refreshBookVp() {
		int pageno = bookVp.getCurrent();
		bookVp.destory();
		
		bookViewPagerAdapter = new BookViewPagerAdapter(context,
								guid, totalPdfPage, pageHeight,bookVp);
		bookVp = (ScaleLayout) view.findViewById(R.id.book_vp);
		
		bookVp.setAdapter(bookViewPagerAdapter);
		bookVp.setCurrent(pageno);
		
	}
	@OnClick(value = R.id.read_top_btn_readmenu)
	public void onClickReadMenu(View v){
		showReadMenu(0, 0);
	}
	@OnClick(value = R.id.read_top_btn_recommend)
	public void onClickRecommend(View v){
		
		RecommendPopWindow pop = new RecommendPopWindow(context, guid);
		pop.showAsDropDown(read_top_btn_recommend);
	}
	
	@OnClick(value = R.id.read_top_btn_bookmark)
	public void onClickBookMark(View v) {
		// The server and bookMarks use one-based pages, while the pager index is zero-based.
		int pageno = bookVp.getCurrent() + 1;
		// isBmDrawable mirrors whether the current page is marked. The icon flips at once without
		// waiting for the server response, and bookMarks is updated here as well.
		if (!isBmDrawable) {
			long clr = 0xffff0000L;
			Action action = BookMarkActionFactory.addMarkAction(guid, pageno,
					ParserPdfToPage.parserPdf(pageno, true), clr, TAG);
			RequestManager.execute(action);
			// An empty BookMark is enough, since lookups only test whether an entry exists.
			bookMarks.put(pageno, new BookMark());

			isBmDrawable = true;
			read_top_btn_bookmark.setBackgroundDrawable(bmSelectDrawable);
		} else {
			Action action = BookMarkActionFactory.delBookMarkAction(guid,
					pageno, TAG);
			RequestManager.execute(action);
			bookMarks.remove(pageno);

			isBmDrawable = false;
			read_top_btn_bookmark.setBackgroundDrawable(bmDrawable);
		}

	}

	/**
	 * A null argument means the page has no mark.
	 */
	private void setBookMarkBackground(BookMark bm) {
		if (bm != null) {
			read_top_btn_bookmark.setBackgroundDrawable(bmSelectDrawable);
			isBmDrawable = true;
		} else {
			read_top_btn_bookmark.setBackgroundDrawable(bmDrawable);
			isBmDrawable = false;

		}
	}

	/**
	 * Four independent requests for the same guid, all tagged with TAG. Each reply is picked up by
	 * the handler that matches its request id.
	 */
	private void send() {

		String guids = StringUtil.toDQMStringArray(new String[] { guid });
		Action bookDataAction = BookDataActionFactory.createGetBookDataAction(
				guids, TAG);
		RequestManager.execute(bookDataAction);
		
		Action bookResourceAction = BookDataActionFactory
				.createGetBookResourceAction(guid, TAG);
		RequestManager.execute(bookResourceAction);
		
		Action getBookTextAction = BookDataActionFactory.createGetBookTextAction(
				guid, TAG);
		RequestManager.execute(getBookTextAction);
		
		Action userBook = ShelfActionFactory.getUserBookByGuid(guid, TAG);
		RequestManager.execute(userBook);
	}

	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		
		// Every handler is called for every tagged event and filters by reqid itself, so a new
		// reply type needs a new call here.
		if (event.tag.equals(TAG)) {
			setBookDataInfo(event);
			getBookResource(event);
			geetBookText(event);
			getBookMarks(event);
			deleteBookMarkResponse(event);
			skip(event);
			getReadHistory(event);
			showZonePostil(event);
			collectBook(event);
			getUserBook(event);
			commendScore(event);
			openBook(event);
		}
	}

	private void openBook(Action event) {
		// This error pair makes the fragment show a no-permission message and close.
		if (event.error == 131 && event.busierror == 16) {
			showToast("您没有权限阅读本书！");
			finish();
		}
	}

	private void commendScore(Action event) {
		if(event.reqid == ReqID.RECOMMEND_SCORE && event.error == 0){
			PromptManager.showToast(context, "打分成功！");
		}
		
	}

	private void getUserBook(Action event) {
		if(event.reqid == EngineID.GET_USER_BOOK_BY_GUID && event.error == 0){
			UserBook userBook = (UserBook) event.t;
			if(userBook != null){
				// A non-null result means the book is already on the shelf, so the collect button
				// is hidden.
				read_collect.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	private void collectBook(Action event) {
		if(event.reqid == ReqID.COLLECT_BOOK && event.error == 0){
			read_collect.setVisibility(View.GONE);
			showToast("已收藏到您的书架中！");
		}
		
	}

	@SuppressWarnings("unchecked")
	private void showZonePostil(Action event) {
		if (event.reqid == UIReqID.SHOW_ANNOTATION_BY_ZONE) {
			// The event carries a map with "zone" and "mycount"; unboxing a missing key throws
			// NullPointerException.
			Map<String, Integer> map = (Map<String, Integer>) event.t;
			int zone = map.get("zone");
			int mycount = map.get("mycount");
			showReadMenu(zone,mycount);
		}
	}

	/**
	 * The toolbar button calls this with zone 0 and mycount 0. The menu gets the one-based current
	 * page.
	 */
	private void showReadMenu(int zone,int mycount) {
		readMenuFragment = new ReadMenuFragment();
		Bundle bundle = new Bundle();

		bundle.putString("guid", guid);
		bundle.putInt("currentPage", bookVp.getCurrent() + 1);
		bundle.putInt("mycount", mycount);
		bundle.putInt("zone",zone);
		readMenuFragment.setArguments(bundle);
		addFragment(R.id.container, readMenuFragment);

	}

	/**
	 * Chooses the start index: the pageno argument first, then the saved history page minus 1
	 * (history 12 gives index 11), then the body page minus 1. Bookmarks are requested only after
	 * the pager is placed, so getBookMarks checks the page actually shown.
	 */
	private void getReadHistory(Action event) {
		if(event.reqid == EngineID.GET_READ_HISTORY_BY_GUID){
			if(event.t!=null){
				ReadHistory rh = (ReadHistory) event.t;
				if(pageno > -1){
					bookVp.setCurrent(pageno);
				}else{
					bookVp.setCurrent(rh.pageno-1);
				}
			}else{
				if(pageno > -1){
					bookVp.setCurrent(pageno);
				}else{
					bookVp.setCurrent(currentPdfPage-1);
				}
			}
			
			
			Action getLocalBookMarkAction = BookMarkActionFactory.getLocalBookMarkAction(guid, TAG);
			RequestManager.execute(getLocalBookMarkAction);
		}
		
	}

	private void skip(Action event) {
		// pageno stays 0 for other request ids, so the pageno > 0 test skips the jump. The four
		// skip requests carry a one-based page.
		int pageno = 0;
		switch (event.reqid) {
		case UIReqID.SKIP_BOOKMARK:
		case UIReqID.SKIP_CATAGORY:
		case UIReqID.SKIP_SEACH:
		case UIReqID.SKIP_MY_SIGN:
			pageno = (Integer) event.t;
			break;
		default:
			break;
		}
		if (pageno > 0) {
			bookVp.setCurrent(pageno - 1);
			setBookMark(pageno);
			// Closes the menu the jump came from.
			removeFragment(readMenuFragment);
		}
	}

	private void deleteBookMarkResponse(Action event) {

		// A delete from the menu sends the delete request, drops the local entry, and resets the
		// button only if the deleted page is the one being shown.
		if (event.reqid == UIReqID.DELETE_BOOKMARK && event.error == 0) {
			if (event.t != null) {
				int pageno = (Integer) event.t;
				Action addMarkAction = BookMarkActionFactory.delBookMarkAction(
						guid, pageno, TAG);
				RequestManager.execute(addMarkAction);

				bookMarks.remove(pageno);

				if (pageno == bookVp.getCurrent() + 1) {
					read_top_btn_bookmark.setBackgroundDrawable(bmDrawable);
					isBmDrawable = false;
				}
				removeFragment(readMenuFragment);
			}

		}
	}

	@SuppressWarnings("unchecked")
	private void getBookMarks(Action event) {
		if (event.reqid == EngineID.GET_BOOKMARKS) {
			// The reply replaces the local array; a null reply becomes an empty array so later
			// get, put and remove calls work. The button is refreshed only when there are marks,
			// so with none it keeps its current state.
			bookMarks = (SparseArray<BookMark>) event.t;
			if (bookMarks == null) {
				bookMarks = new SparseArray<BookMark>();
			}
			if (bookMarks != null && bookMarks.size() > 0) {
				int pageno = bookVp.getCurrent() + 1;
				BookMark bm = bookMarks.get(pageno);
				setBookMarkBackground(bm);
			}
		}
	}
	private void geetBookText(Action event) {
		if (event.reqid == ReqID.GET_BOOK_TEXT) {
			BookText bookText = (BookText) event.t;
			// Hands the received text to BookTextParser for later lookups.
			BookTextParser.inject(bookText);
		}
	}

	private void getBookResource(Action event) {
		if (event.reqid == ReqID.GET_BOOK_RESOURCE) {

			if (event.t == null)
				return;
			BookResource br = (BookResource) event.t;

			// readbase is a JSON object of string values. Integer.valueOf throws
			// NumberFormatException if a key it reads is missing or not numeric.
			Map<String, String> brMap = JSON.parseObject(br.getReadbase(),
					new TypeReference<Map<String, String>>() {
					});

			totalPdfPage = Integer.valueOf(brMap.get("PDFPC"));
			// Must run before the adapter is built, because the adapter takes pageHeight.
			getLandcapeHeight(brMap);
			bodyPdfPage = Integer.valueOf(brMap.get("BodyPDFPageNo"));
			currentPdfPage = bodyPdfPage;
			
			Logger.i(TAG, new StringBuilder().append(pageHeight).toString());
			bookViewPagerAdapter = new BookViewPagerAdapter(context,
					guid, totalPdfPage, pageHeight,bookVp);
			
			bookVp.setAdapter(bookViewPagerAdapter);

			readSbProgress
					.setOnSeekBarChangeListener(new ReadOnSeekBarChangeListener(
							context, currentPdfPage, totalPdfPage,
							bodyPdfPage, bookVp) {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							super.onStopTrackingTouch(seekBar);
							// After a drag ends, the bookmark button is refreshed for the page the
							// bar moved to.
							setBookMark(bookVp.getCurrent() + 1);
						}
					});
			String str = brMap.get("PDFNoInfo");

			ParserPdfToPage.inject(str);
			CreateTitle.inject(bodyPdfPage);
			// The task schedules itself in its constructor
			new CommitHistoryTask();
			// The history request is sent last, so its reply finds the adapter already set.
			Action readHistoryByGuid = ReadHistoryActionFactory.getReadHistoryByGuid(guid, TAG);
			RequestManager.execute(readHistoryByGuid);

		}
	}

	/** Commits the reading history every 5 seconds once created. */
	class CommitHistoryTask implements Runnable {

		/**
		 * The first run comes 5 seconds after creation; with a fixed delay, each later run starts
		 * 5 seconds after the previous one ends.
		 */
		public CommitHistoryTask() {
			exe.scheduleWithFixedDelay(this, 5, 5, TimeUnit.SECONDS);
		}

		@Override
		public void run() {
			Logger.i(TAG,"COMMINT HISTORY");
			// run executes on the scheduler thread, so the commit, which reads bookVp, is posted
			// to the UI thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commitHistory();
				}
			});
		}

	}

	/**
	 * One-based page saved at the last commit; 0 before the first commit.
	 */
	private int readpage;

	/**
	 * Commits the shown page and how far the reader moved since the last commit, with the time in
	 * seconds. A distance of 0 (same page) is not sent. Example: last 10, now 13 gives 3; back to
	 * 7 gives 3.
	 */
	private void commitHistory() {
		int currentNo = bookVp.getCurrent()+1;
		int pagecount = getPageCount(currentNo);
		readpage = currentNo;
		ReadData rd = new ReadData(guid, currentNo,
				ParserPdfToPage.parserPdf(currentNo, true), pagecount, 20,
				(int) (System.currentTimeMillis() / 1000l));
		if (rd.getPagecount() > 0) {
			Action historyAction = ReadHistoryActionFactory.commitUserReadHistoryAction(
					JSON.toJSONString(rd), TAG);
			RequestManager.execute(historyAction);
		}
		
	}

	private int getPageCount(int currentNo) {
		int pagecount;
		// On the first commit there is no previous page, so one page counts as read.
		if (readpage == 0) {
			pagecount = 1;
		} else {
			pagecount = Math.abs(currentNo - readpage);
		}
		return pagecount;
	}

	/**
	 * Aspect ratio in integer maths, scaled by screen height, with the ratio kept to one decimal
	 * place by *10 and /10. Example: PDFH 842, PDFW 595, screenHeight 800: 8420/595 = 14, 14*800 =
	 * 11200, /10 = 1120.
	 */
	private void getLandcapeHeight(Map<String, String> brMap) {
		pageHeight = Integer.valueOf(brMap.get("PDFH")) * 10
				/ Integer.valueOf(brMap.get("PDFW")) * screenHeight / 10;
	}

	private void setBookDataInfo(Action event) {
		if (event.reqid == ReqID.GET_BOOK_DATA && event.error == 0) {
			@SuppressWarnings("unchecked")
			List<BookData> list = (List<BookData>) event.t;
			// Only the first entry is used; its name becomes the toolbar title.
			if (list.size() > 0) {
				bookData = list.get(0);
				if (bookData != null) {
					read_top_tv_name.setText(bookData.getName());
				}
			}

		}
	}

	class ReadOnClickListener implements View.OnClickListener {
		private boolean changed;

		@Override
		public void onClick(View v) {
			// While changed is false, a tap first syncs the seek bar to the current index
			// (index*100/total) and then toggles the menus.
			if (changed) {
				hideTopAndBottomMenu();
			} else {
				if(totalPdfPage > 0){
					int position= bookVp.getCurrent() * 100 / totalPdfPage;
					readSbProgress.setProgress(position);
					topAndBottomMenu();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// The final commit runs before the pager is destroyed, because commitHistory reads its
		// current page.
		commitHistory();
		bookVp.destory();
		if(Controller.eventBus.isRegistered(this))
			Controller.eventBus.unregister(this);
		// Posted after unregistering, so this fragment does not receive its own close event.
		Action action = ResponseFactory.create(UIReqID.CLOSE_BOOK, null, TAG);
		Controller.eventBus.post(action);
		// Stops further scheduled commits once the fragment is gone.
		exe.shutdown();
		exe = null;
		super.onDestroy();
	}

	private void topAndBottomMenu() {

		Animation animation;
		Animation buttomAnimation;
		// Toggles: GONE becomes visible with slide-in animations, anything else becomes GONE with
		// slide-out ones.
		if (rlReadTopTool.getVisibility() == View.GONE) {
			rlReadTopTool.setVisibility(View.VISIBLE);
			readButtomLl.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_from_top);
			buttomAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_from_bottom);
		} else {

			rlReadTopTool.setVisibility(View.GONE);
			readButtomLl.setVisibility(View.GONE);
			animation = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_to_top);
			buttomAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_to_bottom);
		}
		rlReadTopTool.startAnimation(animation);
		readButtomLl.startAnimation(buttomAnimation);

	}

	private void hideTopAndBottomMenu() {

		Animation animation;
		Animation buttomAnimation;
		// Acts only when the menus are showing, so turning pages with hidden menus does not replay
		// the slide-out.
		if (rlReadTopTool.getVisibility() != View.GONE) {
			rlReadTopTool.setVisibility(View.GONE);
			readButtomLl.setVisibility(View.GONE);
			animation = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_to_top);
			buttomAnimation = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_to_bottom);
			rlReadTopTool.startAnimation(animation);
			readButtomLl.startAnimation(buttomAnimation);
		}

	}

	@Override
	public void otherLogin() {
		// Closes the host activity.
		context.finish();
	}
	@Override
	public void onLine() {
		
		int width = bookVp.getMeasuredWidth();
		int height = bookVp.getMeasuredHeight();
		// Requests drawing data for the current one-based page at the pager's measured size. Its
		// tag is not TAG, so onEventMainThread here does not handle the reply.
		Action action = DrawDataActionFactory.createGetPageAction(guid, width, height, bookVp.getCurrent()+1, 
				new StringBuilder().append(PageLayout.class.getName()).append(guid).append(bookVp.getCurrent()+1).toString());
		RequestManager.execute(action);
		
		super.onLine();
	}

}
