/*
 * Declares a single update that sets the data version for a shelf number.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserDataver;

public interface UserDataverDao extends DAO<UserDataver> {

	void update(String shelfno, int dataver);

}
