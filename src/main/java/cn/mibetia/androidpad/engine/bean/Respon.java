/*
 * Wraps a server reply as two int error codes and a data string. toString prints all three fields
 * on one line.
 */
package cn.mibetia.androidpad.engine.bean;

public class Respon {
	/**
	 * 系统级异常：异常产生的原因，由系统产生。
	 */
	public int error;

	/**
	 * 正常错误是0; 不是0的时候表示发生服务器报错,内容是服务器返回.
	 * 
	 * 
	 * 子系统级异常：由于业务错误产生的异常
	 */
	public int busierror;
	/**
	 * 数据体
	 */
	public String data;

	@Override
	public String toString() {
		return "Respon [error=" + error + ", busierror=" + busierror + ", data="
				+ data + "]";
	}
}
