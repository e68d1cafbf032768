package cn.mibetia.androidpad.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog in a transparent theme showing the given view (see PromptManager.showCommonDialog).
 */
public class CustomTransParentDialog extends Dialog {

	private View view;

	public CustomTransParentDialog(Context context, int theme, View view) {
		super(context, theme);
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}
}
