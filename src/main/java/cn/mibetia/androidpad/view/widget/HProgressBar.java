/*
 * A horizontal progress bar built from an inflated layout, with text and image labels that slide
 * along with the progress. setProgress updates the bar, writes the percentage into the text label
 * and moves both labels by the matching share of the bar's width.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.lexin.R;

public class HProgressBar extends LinearLayout{
	private static final String TAG = "HProgressBar" ;
	private Context context ;
	ProgressBar hprogressPb ;
	TextView tvText ;
	TextView tvImg ;
	public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	/**
	 * This constructor inflates the child views; the other constructors delegate to it, so
	 * setProgress works with an instance created through any of them.
	 */
	public HProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		View view = View.inflate(context, R.layout.hprogress_layout, null);
		tvText = (TextView) view.findViewById(R.id.hprogress_tv_text);
		tvImg = (TextView) view.findViewById(R.id.hprogress_tv_img);
		hprogressPb = (ProgressBar) view.findViewById(R.id.hprogress_pb);
		addView(view);

	}
	
	public HProgressBar(Context context) {
		this(context, null);
	}
	
	public void setProgress(int progress) {
		ViewGroup.LayoutParams layoutParams = hprogressPb.getLayoutParams();
		// Uses the width from the bar's layout parameters. Multiplying before dividing keeps
		// precision: width 300 at 40 percent gives 300 * 40 / 100 = 120 px.
		int width = layoutParams.width * progress / 100 ;
		// Each animation starts from 0, so the offset is absolute on every call. Fill-after leaves
		// the labels at the end position.
		Animation animation = new TranslateAnimation(0, width, 0, 0);
		animation.setFillAfter(true);
		tvText.setText(progress + "%");
		tvText.startAnimation(animation);
		tvImg.startAnimation(animation);
		hprogressPb.setProgress(progress);
	}
}
