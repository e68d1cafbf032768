/*
 * Holds the app-wide caches as static fields and ties their setup and teardown to app start,
 * login, logout and exit. The two id sets exist only after onLogin; onLogout writes each one to
 * the database and then empties it, and onAppExit runs onLogout before emptying the shared bitmap
 * map.
 */
package cn.mibetia.androidpad.cache;

import cn.mibetia.androidpad.db.bean.DynamicInfo;

/**
 * 缓存初始化
 * 
 */
public class CacheManager {
	public static LruCache<Integer,DynamicInfo> dynamicCache=new LruCache<Integer,DynamicInfo>(1000);
	public static ImageLoaclCache imageLocalCache;
	public static MemoryCache coverCache;
	public static SerializableSetSaveDB fontIdSet;
	public static SerializableSetSaveDB shsmtIdSet;
	public CacheManager() {
	}
	
	/**
	 * 在初始化的时候调用此方法
	 */
	public static void onAppLoad(){
		imageLocalCache=ImageLoaclCache.getImageLoaclCache();
		coverCache=MemoryCache.getSingleInstance();
	}
	
	/**
	 *在登陆时初始化
	 */
	public static void onLogin(){
		fontIdSet=new FontSet(1);
		shsmtIdSet=new ShsmtSet(2);
	}
	
	public static void onLogout(){
		//序列化
		if(fontIdSet!=null){
			fontIdSet.serializables();
			fontIdSet.clear();
		}
		if(shsmtIdSet!=null){
			shsmtIdSet.serializables();
			shsmtIdSet.clear();
		}
	}
	/**
	 * APP退出的时候释放缓存中的所的对象
	 */
	public static void onAppExit(){
		onLogout();
		MemoryCache.clear();
	}
}
