/*
 * Shows a short centered toast for business errors. Only error 131 is handled, by looking up its
 * busierror in BusierrorException.map.
 */
package cn.mibetia.androidpad.util;

import android.view.Gravity;
import android.widget.Toast;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.exception.BusierrorException;

public class ExceptionUtil {

	public static <T> void parserException(Action res){
		switch (res.error) {
		case 131:
			
			int busierror = res.busierror;
			Integer error = BusierrorException.map.get(busierror);
			if(error!=null){

				// The map value is an Integer, so makeText takes it as a string resource id. Codes
				// missing from the map show nothing.
				Toast toast = Toast.makeText(GloableParams.context, error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
			}
			
			break;

		default:
			break;
		}
	}
}
