/*
 * Supplies the UserDBHelper, so DAOs built on this class use the user database connection.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.helper.UserDBHelper;

public class UserDBDaoSupport<M> extends DBDaoSupport<M>{

	@Override
	protected void createDBHelper() {
		helper = new UserDBHelper(GloableParams.context);
	}
}
