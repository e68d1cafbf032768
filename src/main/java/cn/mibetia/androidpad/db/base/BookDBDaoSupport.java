/*
 * Supplies the BookDBHelper, so DAOs built on this class use the book database connection.
 */
package cn.mibetia.androidpad.db.base;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.helper.BookDBHelper;

public class  BookDBDaoSupport <M> extends DBDaoSupport<M>{

	@Override
	protected void createDBHelper() {
		helper = new BookDBHelper(GloableParams.context);		
	}
}
