/*
 * When the shared connectivity flag is false, asks the phone whether a connection is now up. If it
 * is, the flag is set and a 600405 response event is posted on the controller's bus for
 * subscribers; if not, the task only logs. While the flag is already true it does nothing.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.phone.PhoneStateUtil;

public class DetectNetTask implements Runnable {
	private static final String TAG = DetectNetTask.class.getName();
	@Override
	public void run() {
		if (!GloableParams.isConnect) {
			if(PhoneStateUtil.isConnect(GloableParams.context)){
				GloableParams.isConnect = true;
				Action event =ResponseFactory.create(600405,null,TAG);
				Controller.eventBus.post(event);
			}else{
				GloableParams.isConnect = false;
				Logger.i(TAG, "net isn't connect!");
			}		
		} 
	}
}
