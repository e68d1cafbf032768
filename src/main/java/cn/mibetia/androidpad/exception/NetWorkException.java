/*
 * Checked exception that carries the underlying failure as its cause.
 */
package cn.mibetia.androidpad.exception;

/**
 * 网络请求失败（连接、读取或解析响应出错）
 */
public class NetWorkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetWorkException(Throwable cause) {
		super(cause);
	}
}
