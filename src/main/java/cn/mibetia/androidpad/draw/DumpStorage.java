/*
 * Supplies font and handwriting bytes to the render engine by id. The database is tried first and
 * a hit is returned at once. On a miss the bytes are fetched through DrawEngine and returned
 * without being stored here.
 */
package cn.mibetia.androidpad.draw;

import cn.mibetia.androidpad.IKnlData;
import cn.mibetia.androidpad.db.base.draw.FontTypeDao;
import cn.mibetia.androidpad.db.base.draw.ShstmDao;
import cn.mibetia.androidpad.db.bean.FontType;
import cn.mibetia.androidpad.db.bean.Shstm;
import cn.mibetia.androidpad.engine.DrawEngine;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.BeanFactory;

public class DumpStorage implements IKnlData {

	private static final String TAG = "DumpStorage";

	@Override
	public byte[] GetData(int dataTyp, int dataIdx) {
		byte[] data = null;
		long start = System.currentTimeMillis();
		// Type 0 is a font; every other type is looked up as handwriting, matching the types
		// DrawDispacher injects.
		if(dataTyp == 0) {
			FontType ft = BeanFactory.getImpl(FontTypeDao.class).findFontByFontId(dataIdx);
			if(ft != null && ft.font != null) {
				return ft.font;
			} else {
				Logger.i(TAG, "FONT:"+dataIdx);
				data = DrawEngine.getFontType(dataIdx);
			}
		} else {
			Shstm shstm = BeanFactory.getImpl(ShstmDao.class).findShstmById(dataIdx);
			if(shstm != null && shstm.sharing != null) {
				return shstm.sharing;
			} else {
				Logger.i(TAG, "SHSTM:"+dataIdx);
				data = DrawEngine.getPageShstm(dataIdx);
			}
		}
		// Reached only on a database miss, since hits return early, so the logged time covers the
		// fetch.
		long end = System.currentTimeMillis();
		Logger.i(TAG, "Find a font nees "+(end-start));
		return data;
	}
	
}
