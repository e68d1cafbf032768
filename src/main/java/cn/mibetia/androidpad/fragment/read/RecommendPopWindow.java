/*
 * A popup that lets the user give the book a score in half-star steps and submit it. The
 * constructor inflates the layout, injects the views, configures the window in init and wires the
 * rating bar and button in setLinstener. stars holds the last score the user chose. The button
 * sends it with the guid as a request and then dismisses the popup.
 */
package cn.mibetia.androidpad.fragment.read;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RecommendPopWindow extends PopupWindow {
	protected static final String TAG = RecommendPopWindow.class.getName();
	/**
	 * Score on a doubled scale, rating * 2. It stays 1 if the user submits without touching the
	 * bar.
	 */
	private int stars = 1;
	@ViewInject(R.id.recommend_btn)
	private Button recommend_btn;

	@ViewInject(R.id.score)
	private TextView score;

	@ViewInject(R.id.recommend_ratingbar)
	private RatingBar recommend_ratingbar;

	private String guid;

	private View view;

	public RecommendPopWindow(Context context, String guid) {
		super(context);
		this.guid = guid;
		view = View.inflate(context, R.layout.book_recommend_layout, null);
		ViewUtils.inject(this, view);
		init();
		setLinstener();
	}

	@Override
	public void showAsDropDown(View mAncorView) {
		// Anchors the popup directly below the view, with no offset.
		this.showAsDropDown(mAncorView, 0, 0);
	}

	private void setLinstener() {
		// Half steps make rating * 2 a whole number. Example: 3.5 stars shows "7分" and sets stars
		// to 7.
		recommend_ratingbar.setStepSize(1f / 2f);
		recommend_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						// Rating changes not made by the user leave the score and the label
						// unchanged.
						if (fromUser) {
							score.setText((int) (rating * 2) + "分");
							stars = (int) (rating * 2);
							Log.i(TAG, "Rating " + rating + " stars " + stars);
							recommend_ratingbar.setRating(rating);
						}
					}
				});
		recommend_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is tagged with BookFragment's TAG, not this popup's, so any reply is
				// routed under that tag.
				Action action = CommunityActionFactory.recommendScore(guid,
						stars, BookFragment.TAG);
				RequestManager.execute(action);
				RecommendPopWindow.this.dismiss();
			}
		});

	}

	private void init() {
		this.setContentView(view);
		this.setWidth((int) view.getContext().getResources()
				.getDimension(R.dimen.read_recommend_width));
		this.setHeight((int) view.getContext().getResources()
				.getDimension(R.dimen.read_recommend_height));
		// Semi-transparent white background. Together with outside touchability, it lets a tap
		// outside the popup close it, and focusability lets the popup take key input.
		this.setBackgroundDrawable(new ColorDrawable(0xAAFFFFFF));
		this.setAnimationStyle(R.style.bookstore_sort_anim);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
	}

}
