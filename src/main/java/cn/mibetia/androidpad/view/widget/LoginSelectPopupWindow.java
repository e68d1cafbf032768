/*
 * A popup holding a vertical wheel picker with a title and a confirm button, sized to full width
 * and to a height taken from resources. The constructor inflates the layout, finds the views,
 * starts the wheel at item 0 with five visible rows and makes confirm dismiss the popup. Callers
 * then supply the adapter, title and listeners, and read the chosen index with getCurrentItem.
 */
package cn.mibetia.androidpad.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import cn.mibetia.lexin.R;

@SuppressWarnings("deprecation")
public class LoginSelectPopupWindow extends PopupWindow{
	private View login_select_layout ;
	private WheelVerticalView login_select_lv ;
	private TextView login_select_title;
	private Button login_select_confirm;

	@SuppressLint("InflateParams") 
	public LoginSelectPopupWindow(Context context) {
		super(context);
		login_select_layout = View.inflate(context, R.layout.login_select_layout, null);
		setContentView(login_select_layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight((int)context.getResources().getDimension(R.dimen.login_select_layout_height));
		// A transparent drawable lets the layout's own background show through.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.login_select_anim);
		// Must run after the content is inflated and before the wheel and button are configured
		// below.
		findView();
		login_select_lv.setCurrentItem(0);
		login_select_lv.setVisibleItems(5);
		login_select_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
	
	private void findView() {
		login_select_lv = (WheelVerticalView) login_select_layout.findViewById(R.id.login_select_lv);
		login_select_title = (TextView) login_select_layout.findViewById(R.id.login_select_title);
		login_select_confirm = (Button) login_select_layout.findViewById(R.id.login_select_confirm);
	}
	
	public void setTitleText(String titleText) {
		login_select_title.setText(titleText);
	}
	
	public void setAdapter(AbstractWheelTextAdapter adapter) {
		login_select_lv.setViewAdapter(adapter);
	}
	
	/**
	 * Replaces the default dismissing listener, so the given listener must call dismiss itself if
	 * the popup should close on confirm.
	 */
	public void setConfirmOnClickListener(View.OnClickListener onClickListener) {
		// Null is rejected at once with a NullPointerException rather than set on the button. The
		// two wheel listener methods below do the same.
		if (onClickListener == null) {
			throw new NullPointerException();
		}
		login_select_confirm.setOnClickListener(onClickListener);
	}
	
	public void addChangingListener(OnWheelChangedListener onWheelChangedListener) {
		if (onWheelChangedListener == null) {
			throw new NullPointerException();
		}
		login_select_lv.addChangingListener(onWheelChangedListener);
	}
	
	public void addScrollingListener(OnWheelScrollListener onWheelScrollListener) {
		if (onWheelScrollListener == null) {
			throw new NullPointerException();
		}
		login_select_lv.addScrollingListener(onWheelScrollListener);
	}
	
	public int getCurrentItem() {
		return login_select_lv.getCurrentItem();
	}
	
}
