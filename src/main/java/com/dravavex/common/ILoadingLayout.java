/*
 * Setters that let callers change a loading view's pull, release, refreshing and last-updated
 * labels, its drawable and its text typeface.
 */
package com.dravavex.common;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
	void setTextTypeface(Typeface tf);
}
