/*
 * Shared base for several factories, giving subclasses helpers that turn int and long values into
 * request parameter strings and replace null strings with empty ones.
 */
package cn.mibetia.androidpad.action.factory;

/**
 *
 * @describe Action请求工厂
 */
public class ActionFactory {

	private static final String TAG = ActionFactory.class.getName();

	protected static String valueOf(int value) {
		return String.valueOf(value);
	}

	protected static String valueOf(long value) {
		return String.valueOf(value);
	}

	/**
	 * Maps null to "" so that callers using it never put null into a parameter map.
	 */
	protected static String checkNull(String str) {
		return str == null ? "" : str;
	}
	
}
