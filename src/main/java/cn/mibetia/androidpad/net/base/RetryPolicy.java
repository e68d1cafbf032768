/*
 * Declares what a retry policy exposes: current timeout, retry count, and a retry step that may
 * throw.
 */
package cn.mibetia.androidpad.net.base;

import cn.mibetia.androidpad.exception.NetWorkException;

public interface RetryPolicy {

	public int getCurrentTimeout();

	public int getCurrentRetryCount();

	public void retry(NetWorkException error) throws NetWorkException;
}
