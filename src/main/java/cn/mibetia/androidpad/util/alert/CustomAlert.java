/*
 * Builds a one-button message dialog from the alert_dialog layout inside a CustomDialog.
 * Resource-id overloads resolve the text and forward to the string overloads, which create the
 * dialog through create() and show it. Tapping the button runs the optional listener and then
 * dismisses. The latest dialog is kept in a static field, and the listener overloads return it.
 */
package cn.mibetia.androidpad.util.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.mibetia.androidpad.view.widget.CustomDialog;
import cn.mibetia.lexin.R;

public class CustomAlert {
	private static AlertDialog alert;

	public static void showAlert(Context context, int alertTextt){
		String str = context.getString(alertTextt);
		showAlert(context, str);
	}
	
	public static void showAlert(Context context, String alertTextt){
		alert = create(context, alertTextt, null);
		alert.show();
	}
	
	public static AlertDialog showAlert(Context context, int alertTextt, OnClickListener onClickListener){
		String str = context.getString(alertTextt);
		return showAlert(context, str, onClickListener);
	}
	
	public static AlertDialog showAlert(Context context, String alertTextt, OnClickListener onClickListener){
		alert = create(context, alertTextt, onClickListener);
		alert.show();
		return alert;
	}
	
	/**
	 * The listener is called with the button view before dismiss(), so it runs while the dialog is
	 * still showing.
	 */
	private static AlertDialog create(Context context, String alertTextt, final OnClickListener onClickListener){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog, null);
		final CustomDialog dialog = new CustomDialog(context, R.style.alert, layout);
		TextView tv = (TextView)layout.findViewById(R.id.alert_dialog_text);
		TextView btn = (TextView)layout.findViewById(R.id.alert_dialog_btn);
		tv.setText(alertTextt);
		btn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	if(onClickListener != null){
            		onClickListener.onClick(v);
            	}
                dialog.dismiss();
            }
        });
		return dialog;
	}
}
