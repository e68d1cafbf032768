/*
 * Swipeable row: a foreground layout slides left over a background to show a delete button, and
 * slides back on a right swipe. Touches on the foreground are read by hand. A horizontal move of
 * more than 30 px with no more than 20 px of vertical drift changes the open state kept in
 * itemstate. A release within 30 px horizontally of the press counts as a click and goes to the
 * listener stored by setOnClickListener. Tapping delete asks the DeleteListener, which must be set
 * first, and shows a toast when it returns true.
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

public class BookMarkView extends RelativeLayout {

	private View.OnClickListener onClickListener;
	/**
	 * 背景
	 */
	private Button drag_delete_btn_bg;
	/***
	 * 前景
	 */
	private RelativeLayout drag_delete_rl_fore;
	/***
	 * 删除
	 */
	private Button drag_delete_btn_delete;
	/***
	 * 右边按钮内容
	 */
	private TextView drag_delete_tv_right;
	/***
	 * 左边按钮内容
	 */
	private TextView drag_delete_tv_left;
	/***
	 * 是否已经画出
	 */
	private boolean itemstate = false;

	/***
	 * 上下文
	 */
	Context context;
	/***
	 * 属性集合
	 */
	AttributeSet attrs;
	private Animation animationToLeft;
	private Animation animationToRight;
	private DeleteListener listener;

	public BookMarkView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BookMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public BookMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public void init() {
		LayoutInflater.from(context).inflate(R.layout.book_mark_view, this, true);
		animationToLeft = AnimationUtils.loadAnimation(context, R.anim.shelf_clearcache_slide_to_left);
		// Only the left slide keeps its end state; the right slide ends with the foreground back
		// at its laid-out position.
		animationToLeft.setFillAfter(true);
		animationToRight = AnimationUtils.loadAnimation(context, R.anim.shelf_clearcache_slide_to_right);
		drag_delete_rl_fore = (RelativeLayout) this.findViewById(R.id.drag_delete_rl_fore);
		drag_delete_btn_delete = (Button) this.findViewById(R.id.drag_delete_btn_delete);
		drag_delete_tv_right = (TextView) this.findViewById(R.id.drag_delete_tv_right);
		drag_delete_tv_left = (TextView) this.findViewById(R.id.drag_delete_tv_left);
		drag_delete_btn_bg = (Button) this.findViewById(R.id.drag_delete_btn_bg);

		drag_delete_btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener.delete()) {
					PromptManager.showMyToast("删除成功!");
				}
			}
		});

		drag_delete_rl_fore.setOnTouchListener(new View.OnTouchListener() {
			private int x;
			private int y;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getX();
					y = (int) event.getY();
					// Returning true on the press is what makes the later move and release events
					// come to this listener.
					return true;
				case MotionEvent.ACTION_UP:
					if (Math.abs(event.getX() - x) < 30) {
						if (onClickListener != null) {
							onClickListener.onClick(v);
						}
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					// A move needs more than 30 px horizontally. More than 20 px of vertical drift
					// returns false and leaves the event unhandled.
					if (event.getX() - x > 30) {
						if (Math.abs(event.getY() - y) > 20) {
							return false;
						}
						
						if (itemstate) {
							drag_delete_rl_fore.startAnimation(animationToRight);
							drag_delete_btn_delete.setVisibility(View.INVISIBLE);
							itemstate = false;
						}
					}else if (event.getX() - x < -30) {
						if(Math.abs(event.getY() - y) > 20){
							return false;
						}
						if (!itemstate) {
							drag_delete_rl_fore.startAnimation(animationToLeft);
							// The delete button appears 300 ms later, and only if the row is still
							// open, so a quick swipe back in between keeps it hidden.
							drag_delete_rl_fore.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (itemstate) {
										drag_delete_btn_delete.setVisibility(View.VISIBLE);
									}
								}
							}, 300);
							// Setting the state at once stops later move events in the same
							// gesture from starting the animation again.
							itemstate = true;
						}
					}
					return false;
				default:
					break;
				}
				return false;
			}
		});
	}

	/***
	 * 背景框
	 * 
	 * @param backGround
	 */
	public void setBackGround(Drawable backGround) {
		setBackgroundDrawable(backGround);
	}

	/** 前景框 */
	public void setForeGround(Drawable foreGround) {
		drag_delete_rl_fore.setBackgroundDrawable(foreGround);
	}

	/** 右边文字的字体大小 */
	public void setRightSize(int rightSize) {
		drag_delete_tv_right.setTextSize(rightSize);
	}

	/** 左边文字的大小 */
	public void setLeftSize(int leftSize) {
		drag_delete_tv_left.setTextSize(leftSize);
	}

	/** 右边文字的颜色 */
	public void setRightColor(int rightColor) {
		drag_delete_tv_right.setTextColor(rightColor);
	}

	/** 左边文字的颜色 */
	public void setLeftColor(int leftColor) {
		drag_delete_tv_left.setTextColor(leftColor);
	}

	/** 左边文字 */
	public void setLeftText(CharSequence leftText) {
		drag_delete_tv_left.setText(leftText);
	}

	/** 右边文字 */
	public void setRightText(CharSequence rightText) {
		drag_delete_tv_right.setText(rightText);
	}

	public DeleteListener getListener() {
		return listener;
	}

	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	/**
	 * Returns true when the delete succeeded, which triggers the success toast.
	 */
	public interface DeleteListener {
		public boolean delete();
	}
}
