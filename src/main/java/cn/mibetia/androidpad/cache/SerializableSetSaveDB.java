/*
 * Keeps an in-memory set of int ids that is persisted as one byte array in the database, through
 * FontSetDao, under the numeric id given at construction. Construction loads the stored bytes,
 * four per id, and then calls the subclass's compareSize; that call runs inside the super
 * constructor, so it can rely only on hashSet and not on subclass fields. serializables encodes
 * the current contents and passes them to insert.
 */
package cn.mibetia.androidpad.cache;

import android.util.Log;

import cn.mibetia.androidpad.db.base.draw.FontSetDao;

import com.jalrenex.BeanFactory;
import com.jalrenex.binary.BinaryUtil;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SerializableSetSaveDB{
	private static final String TAG = SerializableSetSaveDB.class.getName();
	private int id;
	protected HashSet<Integer> hashSet;
	
	public SerializableSetSaveDB(int id){
		hashSet=new HashSet<Integer>();
		this.id=id;
		deserialization();
	}
	
	public synchronized boolean contains(int value){
		return hashSet.contains(value);
	}
	
	public synchronized boolean add(int value){
		return hashSet.add(value);
	}
	/**
	 * 序列化HashSet中的数据
	 */
	public void serializables() {
		long time = System.currentTimeMillis();
		// The backing array is exactly size × 4 bytes, so array() returns the full encoding
		// regardless of flip; an empty set gives a zero-length array.
		ByteBuffer buffer = ByteBuffer.allocate(hashSet.size() * 4);
		Iterator<Integer> iterator = hashSet.iterator();
		while (iterator.hasNext()) {
			int type = iterator.next();
			buffer.putInt(type);
		}
		buffer.flip();
		long end = System.currentTimeMillis() - time;
		Log.i(TAG, "serializables:" + end);
		BeanFactory.getImpl(FontSetDao.class).insert(id, buffer.array());
	}

	/**
	 * 反序列化
	 */
	public void deserialization() {
		byte[] array=BeanFactory.getImpl(FontSetDao.class).findSet(id);
		if(array!=null){
			// Walks the stored array in 4-byte slices, one id per slice; a null result from
			// findSet leaves the set empty before compareSize runs.
			for (int i = 0; i < array.length; i=i+4) {
				byte[] ibyte=BinaryUtil.getByte(array, i, 4);
				int fontid=BinaryUtil.byte2Int(ibyte);
				hashSet.add(fontid);
			}
		}
		compareSize();
	}
	
	public synchronized void clear(){
		hashSet.clear();
	}
	
	public abstract void compareSize();
}
