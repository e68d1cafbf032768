package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for spanned text (emoticon ImageSpans, coloured names); the text is kept as a
 * Spannable so its spans stay on it.
 */
public class SapnnableTextView extends TextView {

	public SapnnableTextView(Context context) {
		super(context);
	}

	public SapnnableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SapnnableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, BufferType.SPANNABLE);
	}
}
