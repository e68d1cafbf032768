/*
 * Supplies the SchoolDBHelper, so DAOs built on this class use the school database connection.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.helper.SchoolDBHelper;

public class SchoolDBDaoSupport<M> extends DBDaoSupport<M>{

	@Override
	protected void createDBHelper() {
		helper = new SchoolDBHelper(GloableParams.context);
	}
}
