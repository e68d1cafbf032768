/*
 * AlertDialog that uses a supplied view as its content and hides the soft keyboard for a supplied
 * EditText whenever it is dismissed. With the one-argument constructor neither is set, so it acts
 * as a plain AlertDialog.
 */
package cn.mibetia.androidpad.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.phone.PhoneStateUtil;

public class AutoHideSoftDialog extends AlertDialog {
	private View view;
	private EditText et;
	private Context context;
	public AutoHideSoftDialog(Context context, View view, EditText et) {
		super(context);
		this.view = view;
		this.et = et;
		this.context = context;
	}
	public AutoHideSoftDialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}
	@Override
	public void dismiss() {
		Logger.i("", "调用了");
		if(et != null){
			PhoneStateUtil.hideSoftKeyBroad(context, et);
		}
		super.dismiss();
	}
}
