/*
 * Shows a bar of four text buttons (copy, draw line, annotation, search) in a popup above a point
 * in a SelectView, which receives every button click. dismiss can close it later because the last
 * popup shown is kept in a static field.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

public class TextEditPop {
	private static PopupWindow textEditPop;

	public static void show(SelectView view, int x, int y) {
		View readTextEditBar = View.inflate(view.getContext(),
				R.layout.read_textedit_alert, null);

		readTextEditBar.findViewById(R.id.read_btn_text_copy)
				.setOnClickListener(view);
		readTextEditBar.findViewById(R.id.read_btn_text_drawline)
				.setOnClickListener(view);
		readTextEditBar.findViewById(R.id.read_btn_text_annotation)
				.setOnClickListener(view);
		readTextEditBar.findViewById(R.id.read_btn_text_seach)
				.setOnClickListener(view);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, view.getResources()
						.getDimensionPixelSize(R.dimen.read_textedit_height));
		readTextEditBar.setLayoutParams(params);
		// The constructor asks for a focusable popup, but setFocusable(false) below overrides
		// that, so the popup does not take focus away from the view.
		textEditPop = new PopupWindow(readTextEditBar,
				LinearLayout.LayoutParams.WRAP_CONTENT, view.getResources()
						.getDimensionPixelSize(R.dimen.read_textedit_height),
				true);
		textEditPop.setBackgroundDrawable(new ColorDrawable(0x000000));
		textEditPop.setFocusable(false);
		textEditPop.setOutsideTouchable(true);

		// Zero specs are UNSPECIFIED, so the bar reports its natural size before it is placed.
		readTextEditBar.measure(0, 0);
		int textEditPopWidth = readTextEditBar.getMeasuredWidth();
		int textEditPopHeight = readTextEditBar.getMeasuredHeight();
		Logger.i("TextEditPop", y + " " + textEditPopHeight);
		// Centres the bar on x with its bottom edge at y: x=500, width 200, y=300 and height 60
		// give a top-left corner of (400, 240).
		textEditPop.showAtLocation(view, Gravity.NO_GRAVITY,
				x - (textEditPopWidth / 2), y - textEditPopHeight);
	}

	public static void dismiss() {
		// Does nothing if show was never called.
		if (textEditPop != null) {
			textEditPop.dismiss();
		}
	}
}
