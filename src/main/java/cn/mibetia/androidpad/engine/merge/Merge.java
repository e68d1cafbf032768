/*
 * Contract for folding a Synchro into stored records; ReadHistoryMerge implements it.
 */
package cn.mibetia.androidpad.engine.merge;

import cn.mibetia.androidpad.db.bean.Synchro;

public interface Merge {

	public boolean merge(Synchro synchro);
}
