/*
 * Static facade over a single SharedPreferences file: init opens it through the constructor and
 * stores it in a static field. Every put, remove and clear then opens an editor, applies one
 * change and commits it synchronously.
 */
package com.jalrenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * SharePreference接口
 *
 */
public class SpUtil {

	/**
	 * Shared by all callers; calling init again switches every later call to the new file.
	 */
	private static SharedPreferences sp;

	SpUtil(Context context, String sp, int mode) {
		SpUtil.sp = context.getSharedPreferences(sp, mode);
	}
	
	public static void init(Context context, String sp, int mode) {
		// Must run before any other method; until then getSp returns null, and every write throws
		// NullPointerException.
		new SpUtil(context, sp, mode);
	}
	

	public static void putBoolean(String key, Boolean value) {
		Editor edit = getSP();
		edit.putBoolean(key, value);
		// commit writes to disk on the calling thread before it returns.
		edit.commit();
	}
	
	public static void putString(String key, String value) {
		Editor edit = getSP();
		edit.putString(key, value);
		edit.commit();
	}

	public static void putStringSet(String key, Set<String> value) {
		Editor edit = getSP();
		edit.putStringSet(key, value);
		edit.commit();
	}
 
	public static void putInt(String key, int value) {
		Editor edit = getSP();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public static void putLong(String key, long value) {
		Editor edit = getSP();
		edit.putLong(key, value);
		edit.commit();
	}
	
	public static void putFloat(String key, float value) {
		Editor edit = getSP();
		edit.putFloat(key, value);
		edit.commit();
	}
	
	public static void remove(String key) {
		Editor edit = getSP();
		edit.remove(key);
		edit.commit();
	}
	
	public static void clear() {
		Editor edit = getSP();
		edit.clear();;
		edit.commit();
	}

	private static Editor getSP() {
		SharedPreferences sp = getSp();
		return sp.edit();
	}
	
	public static SharedPreferences getSp() {
		return sp;
	}
}
