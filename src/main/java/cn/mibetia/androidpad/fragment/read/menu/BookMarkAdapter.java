/*
 * Adapter for the bookmark list. Each row shows the time saved and the formatted page number.
 * Tapping a row posts SKIP_BOOKMARK with its page number to BookFragment. The row's delete
 * callback removes the entry from bmList, posts DELETE_BOOKMARK and refreshes the list. bmList is
 * the caller's list, not a copy, so a delete also changes the list BookMarkFragment holds.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.BookMark;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.view.widget.BookMarkView;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;

import java.util.List;

public class BookMarkAdapter extends BaseAdapter {
	protected static final String TAG = BookMarkAdapter.class.getName();
	private Context context;
	private List<BookMark> bmList;

	public BookMarkAdapter(Context context, List<BookMark> bmList) {
		this.context = context;
		this.bmList = bmList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		// A fresh row is inflated on every call, ignoring convertView, so each row's listeners
		// close over its own current position.
		BookMarkView bmView = (BookMarkView) View.inflate(context,
				R.layout.read_menu_bookmark_item, null);
		bmView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		BookMark bm = bmList.get(position);
		if (bm != null) {
			String date = TimeUtil.getTime(bm.getTm());
			StringBuilder sb = new StringBuilder();
			// The saved time and the page text from ParserPdfToPage are joined by five spaces.
			sb.append(date).append("     ")
					.append(ParserPdfToPage.parserPdf(bm.getPageno(), false));
			bmView.setLeftText(sb.toString());
			bmView.setListener(new BookMarkView.DeleteListener() {
				
				@Override
				public boolean delete() {
				// Uses the position captured when the row was built. notifyDataSetChanged rebuilds
				// every row, so the positions line up with the shortened list again.
				BookMark bm = bmList.remove(position);
				int pageno = bm.getPageno();
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.DELETE_BOOKMARK, pageno,
						BookFragment.TAG));
				//删除书签
				BookMarkAdapter.this.notifyDataSetChanged();
				return false;
				}
			});
			bmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bookmark is looked up again at click time, by the captured position.
					BookMark bm = bmList.get(position);
					int pageno = bm.getPageno();
					Controller.eventBus.post(ResponseFactory.create(
							UIReqID.SKIP_BOOKMARK, pageno,
							BookFragment.TAG));
				}
			});
		}
		return bmView;
	}

	@Override
	public long getItemId(int position) {
		// The list never looks up rows through getItem or getItemId. Rows read bmList directly in
		// getView.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return bmList.size();
	}
	
	
}
