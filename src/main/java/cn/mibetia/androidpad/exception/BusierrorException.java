/*
 * Lookup table from business error codes to the string resource ids of their prompt text; get
 * returns null for any code that is not in the map.
 */
package cn.mibetia.androidpad.exception;

import cn.mibetia.lexin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务错误码(error 131 时的 busierror)对应的提示文字资源
 */
public class BusierrorException {

	public static Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	static {
		map.put(13, R.string.busierror_13);
		map.put(14, R.string.busierror_14);
		map.put(15, R.string.busierror_15);
		map.put(16, R.string.busierror_16);
		map.put(101, R.string.busierror_101);
		map.put(300, R.string.busierror_300);
		map.put(1100, R.string.busierror_1100);
	}
}
