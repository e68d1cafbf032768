/*
 * Shows a theme page of the bookstore: a pull-to-refresh grid of books under a header that carries
 * a banner and a row of theme tabs. onCreateView builds the views and asks for the theme list.
 * Results come back through onEventMainThread, where each handler acts on one request id. The
 * theme list fills the tabs and requests the first theme's book list and banner. The book list
 * stores the book guids in themes and requests their details, which fill bookDataMap for the grid
 * cells.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.ImageActionFactory;
import cn.mibetia.androidpad.action.factory.TypeTreeActionFactory;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.engine.bean.ThemeType;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.widget.other.HeaderGridView;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.jalrenex.widget.holder.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreThemeFragment extends BaseFragment {

	/**
	 * Tag attached to every request sent here; onEventMainThread ignores results carrying any
	 * other tag.
	 */
	private static final String TAG= BookStoreThemeFragment.class.getName();
	private ViewGroup view;
	private SwipeRefreshLayout theme_swipe_container;
	private HeaderGridView theme_headergridview;
    private LinearLayout tabs,header_tabs;
    private List<ThemeType> themeTypes;
    /**
     * Id of the selected theme, set to the first theme on load and by tab clicks; sendRequest
     * reads it for the banner request.
     */
    protected int themeid;
    private RelativeLayout rl;
    private GridAdapter adapter;
    /**
     * Guids of the books in the selected theme, replaced by each book-list result; its size is the
     * grid's item count.
     */
    private List<String> themes;
    /**
     * Book details keyed by guid; entries are only added here, so details from earlier themes stay
     * in the map.
     */
    private Map<String, BookData> bookDataMap;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static BookStoreThemeFragment newInstance() {
		return new BookStoreThemeFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both collections are created before any request, so getCount returns 0 until the first
		// book list arrives.
		themes=new ArrayList<String>();
		bookDataMap=new HashMap<String, BookData>();
		init();
		// The request goes out after init because every result handler touches the views that init
		// creates.
		send();
		return view;
	}

	/**
	 * Requests the theme list; this runs on first display and on each pull-to-refresh.
	 */
	private void send() {
		Action ynamicAction = TypeTreeActionFactory.getFreeList(TAG);
		RequestManager.execute(ynamicAction);
	}
	private void init() {
		view=(ViewGroup) View.inflate(context, R.layout.fragment_theme, null);
		tabs = (LinearLayout)view.findViewById(R.id.tabs);
		theme_swipe_container=(SwipeRefreshLayout) view.findViewById(R.id.theme_swipe_container);
		theme_headergridview=(HeaderGridView) view.findViewById(R.id.theme_headergridview);
		theme_swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				send();
			}
		});
		
		
		//实例化listview的headerview以及相关报件
		rl=(RelativeLayout) View.inflate(context, R.layout.theme_header, null);
		// -1 is MATCH_PARENT, so the header spans the grid's width with a height taken from a
		// dimension resource.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(-1, getDemin(R.dimen.theme_header_height));
		header_tabs=(LinearLayout) rl.findViewById(R.id.header_tabs);
		rl.setLayoutParams(params);
		theme_headergridview.addHeaderView(rl);
		adapter = new GridAdapter();
		theme_headergridview.setAdapter(adapter);
		theme_headergridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			// Compares the header tab row's window y position with its own height to pick which
			// tab row shows. If the row is 48 px tall and sits at y=200, the header copy shows and
			// the fixed bar hides; once scrolling lifts it to y=30, the fixed bar takes over.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int[] location=new int[2];
				header_tabs.getLocationInWindow(location);
				if(location[1]>header_tabs.getHeight()){
					header_tabs.setVisibility(View.VISIBLE);
					tabs.setVisibility(View.INVISIBLE);
				}else{
					header_tabs.setVisibility(View.INVISIBLE);
					tabs.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	@Override
	public void onEventMainThread(Action result){
		super.onEventMainThread(result);
		// Every handler runs, but each checks its own request id, so only the matching one acts.
		if(result.tag.equals(TAG)){
			getTypeBookTheme(result);
			getGradeImage(result);
			getThemes(result);
			getBookData(result);
		}
	}

	private void getBookData(Action result) {
		// A successful result adds each book by guid. Setting the adapter again rebuilds the cells
		// so the names and authors appear. An empty list runs no loop, so the refresh indicator is
		// not stopped here.
		if(result.reqid==ReqID.GET_BOOK_DATA && result.error==0){
			@SuppressWarnings("unchecked")
			ArrayList<BookData> list=(ArrayList<BookData>) result.t;
			for(int i=0;i<list.size();i++){
				BookData bookData = list.get(i);
				bookDataMap.put(bookData.getGuid(), bookData);
				theme_headergridview.setAdapter(adapter);
				theme_swipe_container.setRefreshing(false);
			}
		}
		
	}

	private void getThemes(Action result) {
		// The guid list is sent as a JSON array string to fetch details for those books.
		if(result.reqid==ReqID.GET_FREE_BOOK_LIST && result.error==0 && result.t!=null){
			themes=(List<String>) result.t;
			//请求初始化主题书籍
			Action action=BookDataActionFactory.createGetBookDataAction(JSON.toJSONString(themes), TAG);
			RequestManager.execute(action);
		}
		
	}

	private void getGradeImage(Action result) {
		// The returned bitmap becomes the background of the header's title view; there is no error
		// check on this result.
		if(result.reqid==ReqID.GET_BANNER_IMAGE){
			Bitmap bm=(Bitmap) result.t;
			rl.findViewById(R.id.title).setBackgroundDrawable(new BitmapDrawable(bm));
		}
		
	}

	/**
	 * On success, the first theme is selected and the tabs are labelled. Code 600404 shows a
	 * network-lost toast; any other error is ignored. Both branches stop the refresh indicator.
	 */
	private void getTypeBookTheme(Action result) {
		if(result.reqid==ReqID.GET_FREE_LIST){
			if(result.error==0){
				themeTypes=(List<ThemeType>) result.t;
				// With no themes, no book list or banner is requested, but setTabs still runs and
				// only makes the bar visible.
				if(themeTypes.size()>0){
					themeid=themeTypes.get(0).id;
					sendRequest(themeid);
				}
				setTabs(tabs,header_tabs);
				PromptManager.closeTransParentDialog();
				theme_swipe_container.setRefreshing(false);
			}else if(result.error==600404){
				showToast("网络断开！");
				theme_swipe_container.setRefreshing(false);
			}
		}
		
	}

	
	/**
	 * 向列表添加tabs
	 * @param innerTabs  头部主题隐藏tabs
	 * @param tab 底部显示tabs
	 */
	private void setTabs(final LinearLayout innerTabs,final LinearLayout tab) {
		// Child i of each bar is bound to theme i, so each bar needs at least as many TextView
		// children as there are themes. The first pair starts highlighted.
		for(int i=0;i<themeTypes.size();i++){
			final TextView tv=(TextView) innerTabs.getChildAt(i);
			final TextView tv1=(TextView) tab.getChildAt(i);
			ThemeType themeType=themeTypes.get(i);
			tv.setText(themeType.title);
			tv1.setText(themeType.title);
			if(i==0){
				tv.setBackgroundColor(getColor(R.color.theme_tab_item_bg));
				tv1.setBackgroundColor(getColor(R.color.theme_tab_item_bg));
			}
			final int j=i;
			// Clicking either copy clears every tab background in both bars, highlights the same
			// position in both, and loads theme j.
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int childCount = tabs.getChildCount();
					for(int x=0;x<childCount;x++){
						TextView childAt=(TextView) tabs.getChildAt(x);
						TextView childAt2=(TextView) header_tabs.getChildAt(x);
						if(childAt!=null){
							childAt.setBackgroundColor(0);
						}
						if(childAt2!=null){
							childAt2.setBackgroundColor(0);
						}
					}
					// The position comes from tv in innerTabs, so it matches j whichever copy was
					// clicked.
					int i1=innerTabs.indexOfChild(tv);
					((TextView) header_tabs.getChildAt(i1)).setBackgroundColor(getColor(R.color.theme_tab_item_bg));
					((TextView) tabs.getChildAt(i1)).setBackgroundColor(getColor(R.color.theme_tab_item_bg));
					themeid=themeTypes.get(j).id;
					sendRequest(themeid);
				}
			});
			tv1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int childCount = tabs.getChildCount();
					for(int x=0;x<childCount;x++){
						TextView childAt=(TextView) tabs.getChildAt(x);
						TextView childAt2=(TextView) header_tabs.getChildAt(x);
						if(childAt!=null){
							childAt.setBackgroundColor(0);
						}
						if(childAt2!=null){
							childAt2.setBackgroundColor(0);
						}
					}
					int i1=innerTabs.indexOfChild(tv);
					((TextView) header_tabs.getChildAt(i1)).setBackgroundColor(getColor(R.color.theme_tab_item_bg));
					((TextView) tabs.getChildAt(i1)).setBackgroundColor(getColor(R.color.theme_tab_item_bg));
					themeid=themeTypes.get(j).id;
					sendRequest(themeid);
				}
			});
		}
		innerTabs.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Requests the book list for id and the banner for themeid. Callers set themeid to id first,
	 * so both requests name the same theme.
	 */
	private void sendRequest(int id) {
		Action ynamicAction=TypeTreeActionFactory.getFreeBooList(id, TAG);
		RequestManager.execute(ynamicAction);
		
		Action getBannerAction=ImageActionFactory.getBannerImage(themeid,GloableParams.devicetype,TAG);
		RequestManager.execute(getBannerAction);
	}
	
	
	/**
	 * Builds one cell per guid in themes, with text taken from bookDataMap once the details have
	 * arrived.
	 */
	class GridAdapter extends BaseAdapter{

		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			// The grid code shown never asks for items or ids, so these return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.theme_gv_item, null);
			}
			ImageView theme_gv_item_book=ViewHolder.get(convertView, R.id.theme_gv_item_book);
			TextView theme_gv_item_name=ViewHolder.get(convertView, R.id.theme_gv_item_name);
			TextView theme_gv_item_auther=ViewHolder.get(convertView, R.id.theme_gv_item_auther);
			TextView theme_gv_item_detail=ViewHolder.get(convertView, R.id.theme_gv_item_detail);
			Button theme_gv_item_read=ViewHolder.get(convertView, R.id.theme_gv_item_read);
			setAdapterData(position,theme_gv_item_book,theme_gv_item_name,theme_gv_item_auther,theme_gv_item_detail,theme_gv_item_read);
			Logger.i(TAG, "Theme gridview position "+position);
			return convertView;
		}

		private void setAdapterData(int position, ImageView theme_gv_item_book,
				TextView theme_gv_item_name, TextView theme_gv_item_auther,
				TextView theme_gv_item_detail, Button theme_gv_item_read) {
			// The cell's guid comes from its position; the cover and source loaders start even
			// before the book details arrive.
			final String guid=themes.get(position);
			//设置cover和source
			BookCoverLoaderFactory.createLoader(guid, theme_gv_item_book);
			BookSourceLoader loader=new BookSourceLoader();
			loader.setParams(guid, theme_gv_item_detail);
			
			BookData bookData = bookDataMap.get(guid);
			// Without details, the cell is blanked and its cover click removed, so a recycled view
			// does not keep the previous book's text or target.
			if(bookData!=null){
				theme_gv_item_name.setText(bookData.getName());
				// Removes quotes and brackets from the author list, so ["A","B"] becomes A,B.
				String authors = bookData.getAuthors().replace("\"", "").replace("[", "").replace("]", "");
				theme_gv_item_auther.setText(authors);
				theme_gv_item_book.setOnClickListener(new View.OnClickListener() {
					// Each listener keeps its last dialog, so clicks while that dialog is visible
					// do not open another.
					BookDetailMainFragment dialog;
					@Override
					public void onClick(View v) {
						if(dialog == null || !dialog.isVisible()){
							dialog = BookDetailMainFragment.create();
							Bundle args = new Bundle();
							args.putString("guid", guid);
							dialog.setArguments(args);
							dialog.show(getFragmentManager(), TAG);
						}
					}
				});
				
			}else{
				theme_gv_item_name.setText("");
				theme_gv_item_auther.setText("");
				theme_gv_item_book.setOnClickListener(null);
			}
			// The read button always opens the detail dialog for the guid, even when the details
			// are not yet loaded.
			theme_gv_item_read.setOnClickListener(new View.OnClickListener() {
				BookDetailMainFragment dialog;
				@Override
				public void onClick(View v) {
					if(dialog == null || !dialog.isVisible()){
						dialog = BookDetailMainFragment.create();
						Bundle args = new Bundle();
						args.putString("guid", guid);
    					dialog.setArguments(args);
						dialog.show(getFragmentManager(), TAG);
					}
					
				}
			});
			
		}
		
	}
	
}
