/*
 * Folds a new COMMIT_USER_READ_HISTORY Synchro into the first stored one with the same localid.
 * The stored entry's pagecount and duration are added to the new entry, and the new Synchro then
 * overwrites that stored row. With no stored match the Synchro is inserted unchanged, and other
 * request ids are ignored.
 */
package cn.mibetia.androidpad.engine.merge;

import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.db.base.sync.SynchroDao;
import cn.mibetia.androidpad.db.bean.Synchro;
import cn.mibetia.androidpad.engine.bean.ReadData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalrenex.BeanFactory;

import java.util.HashMap;
import java.util.List;

public class ReadHistoryMerge implements Merge {

	private static final int REQID = ReqID.COMMIT_USER_READ_HISTORY;

	@Override
	public boolean merge(Synchro sy) {
		if (sy.getReqid() == REQID) {
			List<Synchro> synchros = BeanFactory.getImpl(SynchroDao.class)
					.findSynchro(REQID, sy.getLocalid());
			if (synchros.size() > 0) {
				// 之前的
				String readdata = synchros.get(0).getPostdata().params.get("readdata");
				// readdata holds a JSON array, and only its first object is read, both here and
				// for the new entry.
				JSONArray readdataObj = JSON.parseArray(readdata);
				ReadData rd = JSON.parseObject(readdataObj.getJSONObject(0)
						.toJSONString(), ReadData.class);
				// 新的
				HashMap<String, String> paramsNew = sy.getPostdata().params;
				String readdataNew = paramsNew.get("readdata");
				JSONArray readdataObjNew = JSON.parseArray(readdataNew);
				ReadData rdNew = JSON.parseObject(readdataObjNew.getJSONObject(0)
						.toJSONString(), ReadData.class);

				// Example: stored pagecount 3 and duration 120, plus new pagecount 2 and duration
				// 60, give 5 and 180. guid, pageno, showpage and endtime keep the new entry's
				// values.
				rdNew.setPagecount(rd.getPagecount() + rdNew.getPagecount());
				rdNew.setDuration(rd.getDuration() + rdNew.getDuration());
				StringBuilder sb = new StringBuilder();
				// Wrapping the entry in brackets keeps readdata a one-element array, so the next
				// merge can parse it the same way.
				sb.append("[").append(JSON.toJSONString(rdNew)).append("]");
				paramsNew.put("readdata", sb.toString());

				// The merged readdata was written into sy's params; sy takes the stored record's id
				// so the update replaces that record.
				sy.setId(synchros.get(0).getId());
				BeanFactory.getImpl(SynchroDao.class).update(sy);
			} else {
				BeanFactory.getImpl(SynchroDao.class).insert(sy);
			}
		}
		return false;
	}

}
