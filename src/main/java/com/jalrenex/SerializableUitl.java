/*
 * Turns any object into bytes with standard Java serialization and back again, returning null
 * instead of throwing when either direction fails.
 */
package com.jalrenex;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 对象序列化工具类
 */
public class SerializableUitl {

	private static final String TAG = "SerializableUitl";

	public static <T> byte[] serialize(T object) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			// 序列化
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Closing flushes the object stream's buffered data into baos; toByteArray still works
			// on a closed ByteArrayOutputStream.
			oos.close();
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			// A non-serializable object also ends up here, since NotSerializableException is an
			// IOException.
			Log.e(TAG, "serialize", e);
		}
		return null;
	}

	public static <T> T deserialize(byte[] bytes) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			// 反序列化
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			
			@SuppressWarnings("unchecked")
			T clazz = (T) ois.readObject();
			if (ois != null) {
				ois.close();	
			}
			
			return clazz;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
