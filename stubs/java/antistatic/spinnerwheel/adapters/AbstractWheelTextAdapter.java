// Stand-in for android-spinnerwheel's AbstractWheelTextAdapter: the items, as text, that a WheelVerticalView shows.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
