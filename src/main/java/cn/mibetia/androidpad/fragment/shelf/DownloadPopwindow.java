/*
 * Builds a popup that lists download entries and keeps it in step with download events.
 * getInstance sets up the window, registers this object on the event bus, requests the list tagged
 * with TAG and attaches an adapter over infos. A GET_DOWNLOADS reply replaces infos and refreshes
 * the list, and a delete event requests the list again. Dismissing the popup calls destory on each
 * row view the adapter created and then leaves the bus.
 */
package cn.mibetia.androidpad.fragment.shelf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadPopwindow {

	private static final String TAG = DownloadPopwindow.class.getName();

	private PopupWindow downPop;
	private DownloadAdapter adapter;
	// 用来存放下载信息
	private List<DownLoadInfo> infos = new ArrayList<DownLoadInfo>();

	@SuppressWarnings("deprecation")
	public PopupWindow getInstance(Context context) {
		ListView view = (ListView) View.inflate(context,
				R.layout.shelf_download_layout, null);
		downPop = new PopupWindow(context);
		// 设置内容布局
		downPop.setContentView(view);
		downPop.setAnimationStyle(R.style.bookstore_sort_anim);
		// 窗体以外的区域可点击
		downPop.setOutsideTouchable(true);
		downPop.setFocusable(true);
		downPop.setBackgroundDrawable(new ColorDrawable(0xaaFFFFFF));
		downPop.update();
		downPop.setWidth(context.getResources().getDimensionPixelSize(
				R.dimen.shelf_tag_manager_layout_width));
		downPop.setHeight(context.getResources().getDimensionPixelSize(
				R.dimen.shelf_tag_manager_layout_height));

		// Registration comes before send, because the reply is handled only if this object is on
		// the bus when the reply is posted.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
		
		send();
		adapter = new DownloadAdapter(context);
		view.setAdapter(adapter);
		
		downPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Each row view the adapter made is destroyed before the object leaves the bus, so
				// later events do not reach a closed popup.
				adapter.destory();
				if (Controller.eventBus.isRegistered(DownloadPopwindow.this)) {
					Controller.eventBus.unregister(DownloadPopwindow.this);
				}
			}
		});
		return downPop;
	}

	/**
	 * 请求下载列表
	 */
	private void send() {
		Action action = DownActionFactory.getDownloadList(TAG);
		RequestManager.execute(action);
	}
	
	/**
	 * 获取下载信息
	 * 
	 * @param event
	 */
	public void onEventMainThread(Action event) {
		getDownloadInfo(event);
		getDelDownload(event);
	}

	/**
	 * 获取删除下载信息之后刷下载列表
	 * 
	 * @param event
	 */
	private void getDelDownload(Action event) {
		// Any delete event, whatever its tag, triggers a new request. The refresh here redraws
		// with the current infos until the reply replaces them.
		if (event.reqid == EngineID.DEL_DOWNLOAD_BY_GUID) {
			send();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取下载信息
	 * 
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	private void getDownloadInfo(Action event) {
		// Only replies tagged with this class are used; a reply with another tag leaves infos
		// unchanged.
		if (event.tag.equals(TAG)) {
			if (event.reqid == EngineID.GET_DOWNLOADS) {
				infos = (List<DownLoadInfo>) event.t;
				adapter.notifyDataSetChanged();
			}
		}
	}

	class DownloadAdapter extends BaseAdapter {

		/**
		 * This list holds every row view this adapter created so destory can reach them; recycled
		 * rows are not added a second time.
		 */
		private List<DownloadView> list = new ArrayList<DownloadView>();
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
			DownloadView dv;
			if (convertView == null) {
				dv = new DownloadView(context);
				list.add(dv);
			} else {
				// A recycled row is always a DownloadView created in the branch above, since this
				// adapter makes all of its rows.
				dv = (DownloadView) convertView;
			}
			dv.setData(infos.get(position));
			return dv;
		}

		/**
		 * Null entries are skipped; each remaining row view gets its own destory call.
		 */
		public void destory() {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					list.get(i).destory();
				}
			}
		}
	}
}
