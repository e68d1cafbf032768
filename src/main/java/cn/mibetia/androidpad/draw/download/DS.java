/*
 * Request ids for events posted among Prepare, DownloadPage, Downloader and DownLoadManager.
 */
package cn.mibetia.androidpad.draw.download;

public class DS {
	
	public static final int PREPARED = 0;
	public static final int FINISHED= 1;
	public static final int DOWNLOADED_PAGE = 2;
	public static final int SEND_PROGRESS = 3;
	
}
