package cn.mibetia.androidpad.view.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with no content: in a transparent theme its window only catches the touches while data
 * loads (see PromptManager.showTransParentDialog).
 */
public class TransParentDialog extends Dialog {

	public TransParentDialog(Context context, int theme) {
		super(context, theme);
	}
}
