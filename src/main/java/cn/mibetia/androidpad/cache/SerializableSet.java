/*
 * A raw HashSet of int ids mirrored to a named file in the app's files directory, each id stored
 * as a 4-byte big-endian int. The constructor reads the file right away, first creating an empty
 * file when it is absent, and serializables rewrites the whole file from the current contents. The
 * int add, contains and clear methods are synchronized, but the file methods are not.
 */
package cn.mibetia.androidpad.cache;

import android.util.Log;

import cn.mibetia.androidpad.control.GloableParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;

public class SerializableSet extends HashSet{
	private static final String TAG = "FontTypeIdCache";
	protected File typeFile;

	public SerializableSet(String fileName) {
		File filesDir = GloableParams.context.getFilesDir();
		typeFile = new File(filesDir + File.separator + fileName);
		deserialization();
	}

	/**
	 * 序列化HashSet中的数据
	 */
	public void serializables() {
		long time = System.currentTimeMillis();
		try {
			FileOutputStream os = new FileOutputStream(typeFile);
			FileChannel channel = os.getChannel();
			// The buffer holds exactly size × 4 bytes; the iterator casts each element to Integer,
			// so any other element type added to this raw set throws here, and the exception is
			// caught and printed.
			ByteBuffer buffer = ByteBuffer.allocate(this.size() * 4);
			Iterator<Integer> iterator = this.iterator();
			while (iterator.hasNext()) {
				int type = iterator.next();
				buffer.putInt(type);
			}
			buffer.flip();
			while (buffer.hasRemaining()) {
				channel.write(buffer);
			}
			channel.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis() - time;
		Log.i(TAG, "serializables:" + end);
	}

	/**
	 * 反序列化
	 */
	public void deserialization() {
		super.clear();
		long time = System.currentTimeMillis();
		typeFile.exists();
		try {
			// createNewFile acts only when the file is missing, so a first run reads an empty file
			// and the set stays empty.
			typeFile.createNewFile();
			FileInputStream input = new FileInputStream(typeFile);
			FileChannel channel = input.getChannel();
			ByteBuffer allocate = ByteBuffer.allocate(1024);
			int read = channel.read(allocate);
			while (read != -1) {
				allocate.flip();
				// Each chunk read is decoded four bytes per id, so a full 1024-byte read yields
				// 256 ids.
				for (int i = 0; i < read / 4; i++) {
					int shid = allocate.getInt();
					this.add(shid);
				}
				read = channel.read(allocate);
			}
			channel.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis() - time;
		Log.i(TAG, "deserialization:" + end);
	}

	/**
	 * These int overloads box their argument; a call made with an Integer object selects HashSet's
	 * Object method instead and bypasses this lock.
	 */
	public synchronized boolean contains(int id) {
		return super.contains(id);
	}

	public synchronized boolean add(int id) {
		return super.add(id);
	}
	
	public void init(){
		deserialization();
	}
	
	public synchronized void clear(){
		super.clear();
	}
}
