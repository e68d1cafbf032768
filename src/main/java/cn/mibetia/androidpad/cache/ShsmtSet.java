package cn.mibetia.androidpad.cache;

import cn.mibetia.androidpad.db.base.draw.ShstmDao;

import com.jalrenex.BeanFactory;

/**
 * Message-id set whose compareSize hands the set to the ShstmDao's findAll whenever the table
 * count and the set size differ.
 */
public class ShsmtSet extends SerializableSetSaveDB{

	public ShsmtSet(int id) {
		super(id);
	}

	@Override
	public void compareSize() {
		if(BeanFactory.getImpl(ShstmDao.class).getCount()!=hashSet.size())
			BeanFactory.getImpl(ShstmDao.class).findAll(hashSet);
	}
	
}
