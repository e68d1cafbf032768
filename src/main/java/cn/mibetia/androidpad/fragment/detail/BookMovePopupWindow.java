/*
 * Shows a popup list of the user's local tags and moves one book into the tag the user taps.
 * getInstance builds the popup, registers this object on the shared event bus and sends a tag
 * request tagged with this class name. onEventMainThread fills the shared infos list from the
 * reply and refreshes the adapter that reads it. A tap sends a set-tag request for the tapped tag
 * and the book, then posts events to refresh the shelf and close the book detail. The bus
 * registration is dropped when the popup is dismissed.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.List;

public class BookMovePopupWindow implements AdapterView.OnItemClickListener {

	private static final String TAG = BookMovePopupWindow.class.getName();
	/**
	 * Shared by the event handler, the adapter and the click handler, so a row position is also an
	 * index into this list.
	 */
	private List<UserTag> infos = new ArrayList<UserTag>();
	private DownloadAdapter adapter;
	private PopupWindow downPop;
	/**
	 * Set by getInstance and read by onItemClick, so getInstance must run before any row can be
	 * tapped.
	 */
	private UserBook ub;
	
	public PopupWindow  getInstance(UserBook ub_,Context context) {
		this.ub = ub_;
		
		View view = View.inflate(context, R.layout.book_detail_move_book_to_tag_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.book_detail_move_lv);
		downPop = new PopupWindow(context);
		downPop.setContentView(view);
		downPop.setAnimationStyle(R.style.bookstore_sort_anim);
		downPop.setOutsideTouchable(true);
		downPop.setFocusable(true);
		// A background drawable is given so the popup can react to outside touches; alpha zero
		// keeps it invisible.
		downPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		downPop.update();
		downPop.setWidth(context.getResources().getDimensionPixelSize(R.dimen.detail_move_book_lv_width));
		downPop.setHeight(context.getResources().getDimensionPixelSize(R.dimen.detail_move_book_lv_height));
		
		// Registration comes before send() so the handler is already on the bus when the reply
		// arrives; the check stops a second getInstance call on the same object from registering
		// it twice.
		if(!Controller.eventBus.isRegistered(this)){
			Controller.eventBus.register(this);
		}
		//请求 标签
		send();
		
		adapter = new DownloadAdapter(context);
		lv.setAdapter(adapter);
		
		downPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Once dismissed, the popup no longer receives tag replies.
				if(Controller.eventBus.isRegistered(BookMovePopupWindow.this))
				{
					Controller.eventBus.unregister(BookMovePopupWindow.this);
				}
			}
		});
		lv.setOnItemClickListener(this);
		return downPop;
	}
	

	/**
	 * The request carries TAG, which is how onEventMainThread tells its own reply apart from other
	 * bus traffic.
	 */
	private void send() {
		Action action = ShelfActionFactory.getLocalTag(TAG);
		RequestManager.execute(action);
	}

	/**
	 * Accepts either the local or the server tag reply and replaces the list contents rather than
	 * appending, so a repeated reply does not duplicate rows.
	 */
	public void onEventMainThread(Action event) {
		if(TAG.equals(event.tag))
		{
			if(event.reqid == EngineID.GET_LOCAL_TAG || event.reqid == ReqID.GET_TAG)
			{
				infos.clear();
				final List<UserTag> t = (List<UserTag>) event.t;
				infos.addAll(t);
				
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * position indexes infos directly, matching the adapter's rows; the shelf refresh and detail
	 * close are posted right after the request is handed to RequestManager.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//为某个Tag添加某几本书
			Action action = ShelfActionFactory.setBookTag(infos.get(position).getLocalid(), ub.getLocalid(), TAG);
			RequestManager.execute(action);
			//图书移动到新标签后右边界面刷新
			Action a = ResponseFactory.create(UIReqID.UI_SHELF_TAG_CHANGE, null, ShelfFragment.class.getName());
			Controller.eventBus.post(a);
			//发送关闭图书详情
			Controller.eventBus.post(ResponseFactory.create(UIReqID.CLOSE_BOOK_DETAIL, null, BookDetailMainFragment.class.getName()));
	}
	
	/**
	 * getItem and getItemId carry no data, so rows are identified only by position into infos.
	 */
	class DownloadAdapter extends BaseAdapter {
		private Context context;

		public DownloadAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View dv;
			// A recycled row view is reused and only its text is reset.
			if (convertView == null) {
				dv = View.inflate(context, R.layout.book_detail_move_book_to_tag_item, null);
			} else {
				dv = convertView;
			}
			TextView tv = (TextView) dv.findViewById(R.id.book_detail_item_tv);
			UserTag userTag = infos.get(position);
			tv.setText(userTag.getName());
			return dv;
		}

	}
}
