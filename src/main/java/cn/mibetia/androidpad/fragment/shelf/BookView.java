/*
 * Binds one shelf cell to a book's cover and download state, and keeps the progress label up to
 * date from events. getView loads the cover and sets the label from the entry for the book's guid
 * in the shared downloadMap. After that, progress events from the Downloader for that guid update
 * the label and add an entry to downloadMap if none exists, and a delete event for that guid
 * clears the label. getView stores the label, context, guid and map, so the event handlers depend
 * on it having run first.
 */
package cn.mibetia.androidpad.fragment.shelf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.draw.download.DS;
import cn.mibetia.androidpad.draw.download.Downloader;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.lexin.R;

import java.util.Map;

/**
 * This is one helper per book cell. It registers itself on the event bus the first time getView
 * runs and whenever its cell is attached again, and leaves the bus when the cell is detached
 * (taken out of the grid, or the shelf closes).
 */
public class BookView implements View.OnAttachStateChangeListener {

	private Context context;
	private String guid;
	/**
	 * This map is shared with the caller and keyed by guid; the helper reads it and may add
	 * entries to it.
	 */
	private Map<String, DownLoadInfo> downloadMap;
	private TextView downloadProgress;

	public BookView() {
		super();
	}

	public View getView(View v, UserBook userBook,
			Map<String, DownLoadInfo> downloadMap) {

		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}

		context = v.getContext();

		this.downloadMap = downloadMap;

		View tv = v.findViewById(R.id.book_iv);
		// 下载进度
		downloadProgress = (TextView) v
				.findViewById(R.id.book_download_progress);
		// 设置图书封面
		if (userBook != null) {
			// If userBook is null, guid keeps its earlier value and the label is left unchanged.
			guid = userBook.getGuid();

			// 加载图书封面
			BookCoverLoaderFactory.createLoader(guid, tv);

			DownLoadInfo downLoadInfo = downloadMap.get(guid);
			// 处理图书下载进度
			if (downLoadInfo != null) {
				if (downLoadInfo.totalpage > 0) {
					// The percent uses integer division with the multiply done first. For example,
					// 37 of 120 pages gives 3700 / 120 = 30.
					int progress = (downLoadInfo.pagecount * 100)
							/ downLoadInfo.totalpage;
					setProgress(progress);
				} else {
					downloadProgress.setText("");
					downloadProgress.setBackgroundDrawable(null);
				}
			} else {
				// With no download entry the background and any earlier text are cleared.
				downloadProgress.setText("");
				downloadProgress.setBackgroundDrawable(null);
			}
		}
		return v;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The helper leaves the bus on detach; if the cell is attached again,
		// onViewAttachedToWindow registers it again.
		Controller.eventBus.unregister(this);
	}

	/**
	 * 处理下载进度和删除下载的事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(Action event) {
		downloadProgress(event);
		delDownloadInfo(event);
	}

	/**
	 * 移除下载列表信息
	 * 
	 * @param event
	 */
	private void delDownloadInfo(Action event) {
		// Delete events are matched by id alone, whatever their tag, and the guid is taken from
		// the event's params.
		if (event.reqid == EngineID.DEL_DOWNLOAD_BY_GUID) {
			String guid = event.params.get("guid");
			if (guid.equals(this.guid)) {
				downloadProgress.setText("");
				downloadProgress.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * 处理下载进度
	 * 
	 * @param event
	 */
	private void downloadProgress(Action event) {
		// Only progress events tagged with the Downloader's class name are used.
		if (Downloader.class.getName().equals(event.tag)
				&& event.reqid == DS.SEND_PROGRESS) {
			DownLoadInfo downLoadInfo = (DownLoadInfo) event.t;
			// A totalpage of 0 is skipped here, which also avoids dividing by zero.
			if (downLoadInfo.guid.equals(guid) && downLoadInfo.totalpage > 0) {
				int progress = Integer.valueOf(downLoadInfo.pagecount) * 100
						/ downLoadInfo.totalpage;
				// pagecoutn 有可能大于totalpage
				if (progress == 100
						&& (Integer.valueOf(downLoadInfo.pagecount) != downLoadInfo.totalpage)) {
					// For example, 121 of 120 pages gives 12100 / 120 = 100, but the counts
					// differ, so 99 is shown. Only an exact match shows as finished. A result
					// above 100, such as 200 of 120, is passed on, and setProgress ignores it.
					progress = 99;
				}

				setProgress(progress);
				DownLoadInfo info = downloadMap.get(downLoadInfo.guid);
				// An entry is added only if none exists; an existing entry is not replaced, so it
				// keeps its earlier counts.
				if (info == null) {
					downloadMap.put(downLoadInfo.guid, downLoadInfo);
				}
			}
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	private void setProgress(int progress) {
		// Below 100, the percent is shown over the downloading background. At exactly 100, the
		// finished background is shown with no text. Above 100, nothing changes.
		if (progress < 100) {
			downloadProgress.setText(progress + "%");
			downloadProgress.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.shelf_download_dowloading));
		} else if (progress == 100) {
			downloadProgress.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shelf_download_finished));
			downloadProgress.setText("");
		}
	}
}
