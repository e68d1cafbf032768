/*
 * Wraps a focusable PopupWindow that holds the delete-line layout and its delete button. It shows
 * the popup centred just above a given point and hides it on demand.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.mibetia.lexin.R;

/**
 * 删除划线的pop
 */
public class DeleteLineView {
	private PopupWindow pop;
	private View deleteLineView;
	private Context context;
	private Button button;
	protected static final String TAG = null;
	
	private int width,height;

	public DeleteLineView(Context context) {
		this.context = context;
		init();
	}

	public void init() {
		deleteLineView = View.inflate(context,
				R.layout.read_text_delete_line, null);
		// Measuring with unspecified specs gives the content size up front, which showAtLocation
		// needs to centre the popup before it has ever been shown.
		deleteLineView.measure(0, 0);
		width=deleteLineView.getMeasuredWidth();
		height=deleteLineView.getMeasuredHeight();
		button = (Button) deleteLineView.findViewById(R.id.read_text_btn_del);
		pop = new PopupWindow(deleteLineView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void showAtLocation(View view,int x,int y) {
		// Example: content 120 by 60 and point (400, 300) put the popup's top-left at (340, 240);
		// a call while the popup is showing is ignored.
		if (!pop.isShowing()){
			x=x-width/2;
			y=y-height;
			pop.showAtLocation(view, Gravity.LEFT|Gravity.TOP, x, y);
		}
	}

	
	public void setOnClickListener(View.OnClickListener onClickListener){
		button.setOnClickListener(onClickListener);
		
	}

	/**
	 * 
	 * 消除pop方法
	 */
	public void dismiss(){
		pop.dismiss();
	}
}
