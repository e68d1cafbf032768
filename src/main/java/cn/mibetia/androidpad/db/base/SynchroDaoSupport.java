/*
 * Supplies the SynchroDBHelper, so DAOs built on this class use the sync database connection.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.helper.SynchroDBHelper;

public class SynchroDaoSupport<M> extends DBDaoSupport<M>{

	@Override
	protected void createDBHelper() {
		helper = new SynchroDBHelper(GloableParams.context);
	}
}
