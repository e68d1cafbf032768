/*
 * Fills a grid with book cells from an array of guids, taking each book's name, authors, brief and
 * note count from static maps. When a guid is missing from a map, getView stores a null value for
 * it and sends a request. onEventMainThread then fills the map from the response and asks the
 * grid's adapter to redraw. The grid height is set once from the first measured cell and saved per
 * list position, so a later adapter for the same position reuses it. Tapping a cover opens the
 * book detail dialog, and tapping the note count opens the note dialog.
 */
package cn.mibetia.androidpad.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.engine.bean.BookNoteStat;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.fragment.detail.BookNoteDetailDialog;
import cn.mibetia.androidpad.net.ImageLoaderSingle;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid adapter for one row of recommended books, each book identified by a guid string. The static
 * caches are shared by every instance and keyed by guid (the note counts by class and guid), so
 * each guid's data is requested at most once per process.
 */
public class RecommendBookAdapter extends BaseAdapter {

	private ImageLoaderSingle loaderImage;
	
	private int classid;
	
	private String []books;
	private int listPosition;
	private GridView gv_commend;
	private Context context;
	
	/**
	 * Keyed by list position. itemCount holds the book count recorded when the first measured cell
	 * is drawn. viewHeight holds the grid height in pixels computed by measureGridHeight, which is
	 * reused instead of measuring again.
	 */
	public static Map<Integer, Integer> itemCount = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> viewHeight = new HashMap<Integer, Integer>();
	/**
	 * A guid whose value is null has had its request sent, but no response has filled it yet.
	 */
	private static Map<String, BookResource> viewMap = new HashMap<String, BookResource>();
	public static Map<String, BookData> bookDataMap = new HashMap<String, BookData>();
	/**
	 * Keyed by classid followed by guid. As in the other maps, a null value means the request is
	 * still pending.
	 */
	private static Map<String, BookNoteStat> bookStatMap = new HashMap<String, BookNoteStat>();
	private String TAG = getClass().getName();
	
	/**
	 * Sizes the grid for two books per row, rounding the row count up. For example, 5 books give 3
	 * rows, and with itemHeitht 110 the height becomes 330, which is also saved in viewHeight for
	 * this position.
	 */
	private void measureGridHeight(GridView gv, int itemHeitht) {
		int count = itemCount.get(listPosition);
		int rowCount = getCount() % 2 > 0 ? (count / 2 + 1) : count / 2;
		int totalHeight = 0;
		for (int i = 0; i < rowCount; i++) {
			totalHeight += itemHeitht;
		}
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		params.height = totalHeight;
		gv.setLayoutParams(params);
		viewHeight.put(listPosition, totalHeight);
	}

	
	/**
	 * Limits the height setup in getView to the first call that finds an already measured cell.
	 */
	private boolean isFirst = true;
	private FragmentManager manager;
	
	public RecommendBookAdapter(Context context, int classid, String []books, int position, GridView gv_commend, FragmentManager manager){
		this.context = context;
		this.classid = classid;
		this.books = books;
		this.manager = manager;
		this.gv_commend = gv_commend;
		listPosition = position;
		loaderImage = ImageLoaderSingle.getInstance(context, gv_commend);
		// Registration routes responses to onEventMainThread. The guard keeps the adapter from
		// being registered twice. RecommondBookFragment unregisters its adapters when it ends.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}
	
	
	public class ViewHolder {
		public ImageView iv_book_iamge;
		public TextView book_name;
		public TextView book_auther;
		public TextView book_detail;
		public TextView book_note_count;
	}
	
	@Override
	public int getCount() {
		// A null or empty books array gives an empty grid.
		return books != null && books.length > 0 ? books.length : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v = convertView;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}else {
			viewHolder = new ViewHolder();
			v = View.inflate(context, R.layout.recommond_book_item, null);
			viewHolder.iv_book_iamge = (ImageView) v.findViewById(R.id.iv_book_iamge);
			viewHolder.book_name = (TextView) v.findViewById(R.id.book_name);
			viewHolder.book_auther = (TextView) v.findViewById(R.id.book_auther);
			viewHolder.book_detail = (TextView) v.findViewById(R.id.book_detail);
			viewHolder.book_note_count = (TextView) v.findViewById(R.id.book_note_count);
			v.setTag(viewHolder);
		}
		
		final String guid = books[position];
		// Clears every text first, because a recycled cell still shows the previous book's values
		// until the cached ones are set below.
		viewHolder.book_note_count.setText("");
		viewHolder.book_name.setText("");
		viewHolder.book_auther.setText("");
		viewHolder.book_detail.setText("");
		// the note counts are the class's, so they are kept per class and guid
		final String statKey = classid + guid;
		if (bookStatMap.containsKey(statKey)) {
			if (bookStatMap.get(statKey) != null) {
				BookNoteStat bookNoteStat = bookStatMap.get(statKey);
				viewHolder.book_note_count.setText("读书笔记("+(bookNoteStat.getPostil()+bookNoteStat.getComment())+")");
			}
		}else {
			// Storing null before sending marks the request as pending, so later getView calls for
			// this key wait for the response instead of sending again.
			bookStatMap.put(statKey, null);
			Action noteStateActin = DynamicActionFactory.getClassNoteStates(classid, guid, TAG);
			RequestManager.execute(noteStateActin);
		}
		
		viewHolder.book_note_count.setOnClickListener(new View.OnClickListener() {
			BookNoteDetailDialog dialog;
			@Override
			public void onClick(View v) {
				// The dialog is remembered by this listener, so a tap while it is still visible
				// does nothing. The note count sent falls back to 0 while the stat is still
				// pending.
				if(dialog == null || !dialog.isVisible()){
				BookNoteStat bookNoteStat = bookStatMap.get(statKey);
				dialog = BookNoteDetailDialog.create();
				Bundle b = new Bundle();
				b.putString("guid", books[position]);
				b.putInt("notecount", 0);
				b.putInt("classid", classid);
				if (bookNoteStat != null) {
					b.putInt("notecount", bookNoteStat.getComment()+bookNoteStat.getPostil());
				}
				dialog.setArguments(b);
				dialog.show(manager, TAG);
				}
			}
		});
		// A freshly inflated cell reports height 0 until it has been laid out, so this block waits
		// for a measured cell. Each row gets that height plus 10 pixels.
		if (v.getMeasuredHeight() != 0 && isFirst) {
			isFirst = false;
			if (!itemCount.containsKey(listPosition)) {
				itemCount.put(listPosition, books.length);
			}
			if (!viewHeight.containsKey(listPosition)) {
				measureGridHeight(gv_commend, v.getMeasuredHeight() + 10);
			}else {
				// The height saved for this position is reused without measuring again.
				ViewGroup.LayoutParams params = gv_commend.getLayoutParams();
				params.height = viewHeight.get(listPosition);
				gv_commend.setLayoutParams(params);
			}
		}
		
		viewHolder.iv_book_iamge.setTag(guid);
		loaderImage.getImage(guid, viewHolder.iv_book_iamge, 0);
		final ViewHolder holder = viewHolder;
		if (!bookDataMap.containsKey(guid)) {
			bookDataMap.put(guid, null);
			Action action = BookDataActionFactory.createGetBookDataAction(StringUtil.toDQMStringArray(new String[]{guid}),TAG);
			RequestManager.execute(action);
		}else {
			BookData bookData = bookDataMap.get(guid);
			if (bookData != null) {
				holder.book_name.setText(bookData.getName());
				String content = bookData.getAuthors();
				// Strips quotes and square brackets from the authors string, so a value of
				// ["A","B"] shows as A,B.
				content = content.replace("\"", "").replace("[", "").replace("]", "");
				holder.book_auther.setText(content);
			}
			
		}
		if (!viewMap.containsKey(guid)) {
			viewMap.put(guid, null);
			Action action = BookDataActionFactory.createGetBookResourceAction(guid, TAG);
			RequestManager.execute(action);
		} else if(viewMap.get(guid) != null){
				viewHolder.book_detail.setText(viewMap.get(guid).getBrief());
		}
		viewHolder.iv_book_iamge.setOnClickListener(new View.OnClickListener() {
			BookDetailMainFragment controllAbleDialogFragmentDialog;
			
			@Override
			public void onClick(View v) {
				// Same visibility guard as the note dialog: taps while the detail dialog is
				// showing are ignored.
				if(controllAbleDialogFragmentDialog == null || !controllAbleDialogFragmentDialog.isVisible()){
					controllAbleDialogFragmentDialog = BookDetailMainFragment.create();
					Bundle b = new Bundle();
					b.putString("guid", books[position]);
					controllAbleDialogFragmentDialog.setArguments(b);
					controllAbleDialogFragmentDialog.show(manager, TAG);
				}		
			}
		});

		return v;
	}

	
	/**
	 * Called on the main thread for every posted Action. Only actions tagged with this class name
	 * are handled. Because TAG is the class name, every live instance handles every such response
	 * and refreshes its grid from the shared maps through the grid's current adapter, which may
	 * have been made after the response was posted and so not receive it.
	 */
	public void onEventMainThread(Action event) {
		if (event.tag.equals(TAG)) {
			switch (event.reqid) {
			case ReqID.GET_BOOK_DATA:
				@SuppressWarnings("unchecked")
				ArrayList<BookData> bookDatas = (ArrayList<BookData>) event.t;
				String guid = event.params.get("guids");
				// Drops two characters from each end of the guids parameter to get back the guid
				// used as the map key in getView.
				guid = guid.substring(2, guid.length()-2);
				// A null or empty result leaves the null pending marker in place, so the guid is
				// not requested again and its name and authors stay blank.
				if (bookDatas != null && !bookDatas.isEmpty()) {
					bookDataMap.put(guid, bookDatas.get(0));
				}
				((BaseAdapter) gv_commend.getAdapter()).notifyDataSetChanged();
				break;
			case ReqID.GET_BOOK_RESOURCE:
				BookResource br = (BookResource) event.t;
				viewMap.put(event.params.get("guid"), br);
				((BaseAdapter) gv_commend.getAdapter()).notifyDataSetChanged();
				break;
			case ReqID.GET_CLASS_NOTE_STATIS:
				BookNoteStat noteStat = (BookNoteStat) event.t;
				// Rebuilds the key in the same classid-then-guid form as statKey in getView.
				bookStatMap.put(event.params.get("classid") + event.params.get("guid"), noteStat);
				((BaseAdapter) gv_commend.getAdapter()).notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
