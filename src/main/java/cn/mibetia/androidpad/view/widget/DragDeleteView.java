/*
 * A swipe-to-delete row built from an inflated layout. A leftward drag on the foreground panel
 * slides it left to uncover a delete button, and a rightward drag slides it back. A short tap is
 * passed to the click listener kept by setOnClickListener. The open or closed state lives in
 * itemstate, which both the slide logic and the delayed reveal of the button read. Pressing the
 * delete button asks the DeleteListener and shows a toast only when it reports success.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

public class DragDeleteView extends RelativeLayout {
	private RelativeLayout drag_delete_rl_fore;
	private Button drag_delete_btn_delete;
	private TextView drag_delete_tv_right;
	private TextView drag_delete_tv_left;
	private Button drag_delete_btn_bg;
	private Animation animationToLeft;
	private Animation animationToRight;
	private DeleteListener listener;
	private OnClickListener onClickListener;
	/**
	 * True while the foreground is slid left and the delete button is shown or about to be shown.
	 */
	private boolean itemstate = false;
	Context context;
	AttributeSet attrs;

	public DragDeleteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public DragDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();

	}

	public DragDeleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	/**
	 * Every constructor stores the context before calling this, because inflation and animation
	 * loading read that field.
	 */
	public void init() {

		LayoutInflater.from(context).inflate(R.layout.drag_delete_view, this,
				true);
		animationToLeft = AnimationUtils.loadAnimation(context,
				R.anim.shelf_clearcache_slide_to_left);
		// Keeps the foreground at the slid-left position after the animation ends instead of
		// jumping back.
		animationToLeft.setFillAfter(true);
		animationToRight = AnimationUtils.loadAnimation(context,
				R.anim.shelf_clearcache_slide_to_right);
		drag_delete_rl_fore = (RelativeLayout) findViewById(R.id.drag_delete_rl_fore);
		drag_delete_btn_delete = (Button) findViewById(R.id.drag_delete_btn_delete);
		drag_delete_tv_right = (TextView) findViewById(R.id.drag_delete_tv_right);
		drag_delete_tv_left = (TextView) findViewById(R.id.drag_delete_tv_left);
		drag_delete_btn_bg = (Button) findViewById(R.id.drag_delete_btn_bg);
		drag_delete_btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener.delete()) {
					PromptManager.showMyToast("删除成功!");
				}
			}
		});
		drag_delete_rl_fore.setOnTouchListener(new OnTouchListener() {
			private int x;
			private int y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getX();
					y = (int) event.getY();
					// Returning true on down is what makes the later move and up events of this
					// gesture arrive here.
					return true;
				case MotionEvent.ACTION_UP:
					// A tap is any release less than 30 px sideways from the down point, for
					// example down at x 100 and up at x 120.
					if (Math.abs(event.getX() - x) < 30 && onClickListener != null) {
						onClickListener.onClick(v);
						
					}
					return false;
				case MotionEvent.ACTION_MOVE:
					if (event.getX() - x > 30) {
						if (Math.abs(event.getY() - y) > 20) {
							return false;
						}
						if (itemstate) {
							drag_delete_rl_fore
									.startAnimation(animationToRight);
							drag_delete_btn_delete.setVisibility(View.INVISIBLE);
							itemstate = false;
						}
					} else if (event.getX() - x < -30) {
						if (Math.abs(event.getY() - y) > 20) {
							return false;
						}
						if (!itemstate) {
							drag_delete_rl_fore
									.startAnimation(animationToLeft);
							// The button appears 300 ms later, after the slide, and only if a
							// rightward drag has not closed the row in the meantime.
							drag_delete_rl_fore.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (itemstate) {
										drag_delete_btn_delete.setVisibility(View.VISIBLE);
									}
								}
							}, 300);
							itemstate = true;
						}
					}
				}
				return false;
			
			}
		});

	}

	public void setBackGround(Drawable backGround) {
		this.setBackgroundDrawable(backGround);
	}

	public void setForeGround(Drawable foreGround) {
		drag_delete_rl_fore.setBackgroundDrawable(foreGround);
	}

	public void setRightSize(int rightSize) {
		drag_delete_tv_right.setTextSize(rightSize);
	}

	public void setLeftSize(int leftSize) {
		drag_delete_tv_left.setTextSize(leftSize);
	}

	public void setRightColor(int rightColor) {
		drag_delete_tv_right.setTextColor(rightColor);
	}

	public void setLeftColor(int leftColor) {
		drag_delete_tv_left.setTextColor(leftColor);
	}

	public void setLeftText(CharSequence leftText) {
		drag_delete_tv_left.setText(leftText);
	}

	public void setRightText(CharSequence rightText) {
		drag_delete_tv_right.setText(rightText);
	}

	public DeleteListener getListener() {
		return listener;
	}

	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Overrides View's method: the listener is only kept here and is invoked from the foreground's
	 * tap detection, not registered on this view.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface DeleteListener {
		boolean delete();
	}
}
