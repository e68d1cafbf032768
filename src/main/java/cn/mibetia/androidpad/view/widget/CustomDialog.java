package cn.mibetia.androidpad.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * AlertDialog whose whole content is the given view, shown in the given theme (0 takes the
 * default alert theme).
 */
public class CustomDialog extends AlertDialog {

	private View view;

	public CustomDialog(Context context, int theme, View view) {
		super(context, theme);
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}
}
