/*
 * Declares one operation on UserBookver records: an update keyed by guid, old version and sync
 * flag.
 */
package cn.mibetia.androidpad.db.base.user;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.UserBookver;

public interface UserBookverDao extends DAO<UserBookver> {

    void update(String guid, String oldver, int synchro);
}
