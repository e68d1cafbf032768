/*
 * Draws a ProgressBar and then a centred label on top of it, picked by a State value: a fixed text
 * for start, stop, waiting and finished, or the stored progress as a percentage while running.
 * Texts, font colours, text size and bar colour come from the DownloadProgressButton styled
 * attributes when the view is built. Callers drive it with setState and setProgerssProxy, and both
 * redraw. Clicks go through an internal listener that forwards to the one set with
 * setOnClickLinstener and then redraws.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import cn.mibetia.androidpad.view.listener.IOnClickListener;
import cn.mibetia.lexin.R;

public class ProgressButton extends ProgressBar {

	private static final String TAG = ProgressButton.class.getName();

	public static enum State {
		STOP, FINISHED, WAITING, RUNNING, START;
	}

	private int fontTextSize;

	private String startText;
	private String stopText;
	private String endText;
	private String waitText;
	private int foreColor;
	/**
	 * This starting value is always replaced in init by attribute index 4, which falls back to 0
	 * when the attribute is unset.
	 */
	private int foreColorAlpha = 0x664AB14E;
	/**
	 * Label colour for the RUNNING state only; no attribute or setter changes it.
	 */
	private int percentColor = 0xFF95D895;

	private int startfontColor;
	private int stopfontColor;
	private int endfontColor;
	private int fontColor;
	private String text;
	private Paint paint;
	private State state = State.START;

	/**
	 * Copy of the last value passed to setProgerssProxy, used only for the RUNNING label; for
	 * example 42 draws "42%".
	 */
	private int progress;

	OnClickListener mOnClickLinstener;

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);

	}

	/**
	 * Reads attributes by index. An unset colour becomes 0 (fully transparent), an unset text
	 * becomes null, and the text size keeps the field's current value, which is 0 on first
	 * construction. It must run before any draw, because drawText uses the paint created here.
	 */
	public void init(Context context, AttributeSet attrs) {
		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.DownloadProgressButton, 0, 0);
		foreColor = mTypedArray.getColor(0, 0xFF4AB14E);
		stopfontColor = mTypedArray.getColor(1, 0x00000000);
		startfontColor = mTypedArray.getColor(2, 0x00000000);
		endfontColor = mTypedArray.getColor(3, 0x00000000);
		foreColorAlpha = mTypedArray.getColor(4, 0x00000000);
		startText = mTypedArray.getString(5);
		stopText = mTypedArray.getString(8);
		endText = mTypedArray.getString(6);
		waitText = mTypedArray.getString(7);
		fontTextSize = mTypedArray.getDimensionPixelSize(9, fontTextSize);
		// 回收资源
		mTypedArray.recycle();
		paint = new Paint();

		setOnClickListener(saveClickListener);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The label is drawn after the bar so that it sits on top of it.
		drawState(canvas);
	}

	/**
	 * text and fontColor are worked out again on every draw, so a setter change shows on the next
	 * invalidate. WAITING reuses the stop font colour.
	 */
	private void drawState(Canvas canvas) {
		switch (state) {
		case STOP:
			text = stopText;
			fontColor = stopfontColor;
			break;
		case FINISHED:
			text = endText;
			fontColor = endfontColor;
			break;
		case WAITING:
			text = waitText;
			fontColor = stopfontColor;
			break;
		case RUNNING:
			text = progress + "%";
			fontColor = percentColor;
			break;
		case START:
			text = startText;
			fontColor = startfontColor;
			break;
		default:
			break;
		}
		drawText(canvas);
	}



	/**
	 * Set as the view's own click listener in init. It forwards to the caller's listener first and
	 * then redraws, so a state change made there shows at once.
	 */
	IOnClickListener saveClickListener = new IOnClickListener() {
		@Override
		public void onSaveClick(View v) {
			if (mOnClickLinstener != null) {
				mOnClickLinstener.onClick(v);
			}
			invalidate();
		}
	};

	private void drawText(Canvas canvas) {
		paint.setColor(fontColor);
		paint.setTextSize(fontTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// x is shifted left by half the measured width. The baseline is moved by minus the
		// midpoint of the bounds: with top -20 and bottom 4 it lands at y + 8, which puts the
		// glyphs between y - 12 and y + 12.
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		canvas.drawText(text, x - bounds.width() / 2,
				y - (bounds.bottom + bounds.top) / 2, paint);
	}

	/**
	 * Sets the bar's progress and the label's copy together, so both agree on the next draw.
	 */
	public void setProgerssProxy(int progress) {
		setProgress(progress);
		this.progress = progress;
		invalidate();
	}

	public OnClickListener getOnClickLinstener() {
		return mOnClickLinstener;
	}

	public void setOnClickLinstener(OnClickListener onClickLinstener) {
		this.mOnClickLinstener = onClickLinstener;
	}

	public int getForeColor() {
		return foreColor;
	}

	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}

	public String getStartText() {
		return startText;
	}

	public void setStartText(String startText) {
		this.startText = startText;
	}

	public String getStopText() {
		return stopText;
	}

	public void setStopText(String stopText) {
		this.stopText = stopText;
	}

	public String getEndText() {
		return endText;
	}

	public void setEndText(String endText) {
		this.endText = endText;
	}

	public String getWaitText() {
		return waitText;
	}

	public void setWaitText(String waitText) {
		this.waitText = waitText;
	}

	public void setState(State state) {
		this.state = state;
		invalidate();
	}

	public State getState() {
		return state;
	}

}
