/*
 * Timeouts grow with each attempt: every getConnectTimeOut call increments count, giving 5000,
 * 10000 ms and so on, and the read timeout is 15000 ms times that count, so it is zero before the
 * first connect call.
 */
package cn.mibetia.androidpad.net.base;

public class TimeOut {
	private int CONNECTTIMEOUT = 5000;
	private int READTIMEOUT = 1000*15;
	private int count;

	public int getConnectTimeOut() {
		count++;
		return CONNECTTIMEOUT * count;
	}

	public int getReadTimeOut() {
		return READTIMEOUT * count;
	}
}
