/*
 * Font-id set whose compareSize hands the set to the font DAO's findAll whenever the table count
 * and set size differ.
 */
package cn.mibetia.androidpad.cache;

import cn.mibetia.androidpad.db.base.draw.FontTypeDao;

import com.jalrenex.BeanFactory;

public class FontSet extends SerializableSetSaveDB{

	public FontSet(int id) {
		super(id);
	}

	@Override
	public void compareSize() {
		if(BeanFactory.getImpl(FontTypeDao.class).getCount()!=hashSet.size())
			BeanFactory.getImpl(FontTypeDao.class).findAll(hashSet);
	}

}
