// Stand-in for android-spinnerwheel's OnWheelChangedListener: told when the wheel's current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(WheelVerticalView wheel, int oldValue, int newValue);
}
