/*
 * Supplies the DrawDBHelper, so DAOs built on this class use the drawing database connection.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.helper.DrawDBHelper;

public class DrawDBDaoSupport<M> extends DBDaoSupport<M> {

	@Override
	protected void createDBHelper() {
		helper = new DrawDBHelper(GloableParams.context);
	}

}
