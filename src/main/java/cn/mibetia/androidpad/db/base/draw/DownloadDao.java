/*
 * Declares guid-keyed lookup and deletion of download records, on top of DAO<DownLoadInfo>.
 */
package cn.mibetia.androidpad.db.base.draw;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;

public interface DownloadDao extends DAO<DownLoadInfo> {
	public DownLoadInfo findDownloadInfoByGuid(String guid);

	public void deleteByGuid(String guid);
}
