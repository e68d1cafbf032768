/*
 * Static helpers that write and read plain text on the system clipboard through the text methods
 * of android.content.ClipboardManager.
 */
package com.jalrenex;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统剪贴板
 */
@SuppressWarnings("deprecation")
public class ClipboardUtil {

	/**
	 * 复制到剪贴板
	 * 
	 * @param content
	 *            复制的内容
	 */
	public static void copy(Context context, String content) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held before.
		cmb.setText(content);
	}
 
	/**
	 * 返回粘贴内容
	 */
	public static CharSequence paste(Context context) {

		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return cmb.getText();
	}
}
