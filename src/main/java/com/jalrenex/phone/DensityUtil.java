/*
 * Converts between dp and pixels using the display density. Adding 0.5 before the int cast rounds
 * to the nearest value, so 11 dp at density 1.5 gives 17 px.
 */
package com.jalrenex.phone;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
