/*
 * A custom check box made of an icon and a text label inflated into this layout, toggled by
 * tapping anywhere on it. A tap flips mChecked through setChecked and then notifies the optional
 * listener. Calling setChecked directly only redraws the icon and notifies nobody.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.lexin.R;

public class HWCheckBox extends LinearLayout{
	
	private TextView check_box_icon ;
	private TextView check_box_text ;
	private CompoundButton.OnCheckedChangeListener listener ;
	private boolean mChecked = false ;

	public HWCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HWCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HWCheckBox(Context context) {
		this(context, null, 0);
	}
	
	private void init(Context context) {
		// Inflating with this as root returns this same layout, so the cast holds and the tap
		// listener below covers the whole widget.
		LinearLayout ll = (LinearLayout) View.inflate(context, R.layout.check_box, this);
		check_box_icon = (TextView) ll.findViewById(R.id.check_box_icon);
		check_box_text = (TextView) ll.findViewById(R.id.check_box_text);
		ll.setOnClickListener(new OnClickListener() {
			// The checked state is kept by setChecked, so a tap toggles from the last shown
			// state.
			private boolean isChecked = false ;
			@Override
			public void onClick(View v) {
				isChecked = !mChecked ;
				setChecked(isChecked);
				if (listener != null) {
					// No CompoundButton exists here, so the listener's button argument is always
					// null.
					listener.onCheckedChanged(null, isChecked);
				}
			}
		});
	}
	
	public void setChecked(boolean isChecked) {
		mChecked = isChecked ;
		if (isChecked) {
			check_box_icon.setBackgroundResource(R.drawable.checkbox_press);
		}else {
			check_box_icon.setBackgroundResource(R.drawable.checkbox);
		}
	}
	
	public void setText(String text) {
		check_box_text.setText(text);
		
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		this.listener = listener ;
	}
	
}
