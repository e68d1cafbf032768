/*
 * A download list row showing one book's cover, a percent bar and a delete button. setData binds a
 * DownLoadInfo and draws its starting progress. After that, Downloader's progress events for the
 * same guid update the bar. The owner must call destory when it drops the row, or the view stays
 * registered on the bus.
 */
package cn.mibetia.androidpad.fragment.shelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.draw.download.DS;
import cn.mibetia.androidpad.draw.download.Downloader;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.lexin.R;

/**
 * 下载列表的一行：封面、下载进度和删除按钮。
 * It listens on the event bus for Downloader's progress of its book from creation until destory.
 */
public class DownloadView extends LinearLayout {

	private static final String TAG = DownloadView.class.getName();

	private ImageView cover;
	private ProgressBar progressBar;
	private TextView progress;
	private DownLoadInfo info;

	public DownloadView(Context context) {
		super(context);
		View.inflate(context, R.layout.download_view_item, this);
		cover = (ImageView) findViewById(R.id.download_view_cover);
		progressBar = (ProgressBar) findViewById(R.id.download_view_progressbar);
		progress = (TextView) findViewById(R.id.download_view_progress);
		findViewById(R.id.download_view_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除下载；400046的回复让DownloadPopwindow重新请求列表
				if (info != null) {
					RequestManager.execute(DownActionFactory.deleteDownloadInfo(info.guid, TAG));
				}
			}
		});
		// The view registers before setData, so any event that arrives first is ignored by the
		// null info check in onEventMainThread.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
	}

	public void setData(DownLoadInfo info) {
		this.info = info;
		BookCoverLoaderFactory.createLoader(info.guid, cover);
		setProgress(info);
	}

	/**
	 * 处理下载进度
	 *
	 * @param event
	 */
	public void onEventMainThread(Action event) {
		// Only Downloader's progress events are handled, and only those for the guid this row
		// shows.
		if (info != null && Downloader.class.getName().equals(event.tag)
				&& event.reqid == DS.SEND_PROGRESS) {
			DownLoadInfo downLoadInfo = (DownLoadInfo) event.t;
			if (info.guid.equals(downLoadInfo.guid)) {
				setProgress(downLoadInfo);
			}
		}
	}

	private void setProgress(DownLoadInfo downLoadInfo) {
		int p = 0;
		// Integer percent capped at 100; it stays 0 when totalpage is not positive, which avoids
		// dividing by zero. Example: 45 of 180 pages gives 4500 / 180 = 25, while 200 of 180 gives
		// 111 and shows 100.
		if (downLoadInfo.totalpage > 0) {
			// pagecount 有可能大于totalpage
			p = Math.min(downLoadInfo.pagecount * 100 / downLoadInfo.totalpage, 100);
		}
		progressBar.setProgress(p);
		progress.setText(p + "%");
	}

	public void destory() {
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}
}
