/*
 * Book download states, kept in DownLoadInfo.state and queried from the download table by their
 * numeric value.
 */
package cn.mibetia.androidpad.draw.download;

public class DownState {

	public static final int PERPARE = 1;
	public static final int DOWNLOADING=2;
	public static final int PAUSE=3;
	public static final int WAITING=4;
	public static final int ERROR=5;
	public static final int FINISHED=6;
	
}
