// Stand-in for android-spinnerwheel's OnWheelScrollListener: told when the user starts and stops scrolling the wheel.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelVerticalView wheel);

	void onScrollingFinished(WheelVerticalView wheel);
}
