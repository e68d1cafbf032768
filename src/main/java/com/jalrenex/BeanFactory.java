/*
 * Creates DAO implementations lazily by naming convention through reflection, caching one instance
 * per interface and current GloableParams.SHELFNO. The method is synchronized on the class, so
 * concurrent callers get the same instance for a key.
 */
package com.jalrenex;

import java.util.HashMap;
import java.util.Map;

import cn.mibetia.androidpad.control.GloableParams;

/**
 * DAO 工厂：接口 a.b.XxxDao 的实现为 a.b.impl.XxxDaoImpl，每个实现按当前书架号只创建一个实例（换了用户，用户库随之换）
 */
public class BeanFactory {

	private static final Map<String, Object> impls = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getImpl(Class<T> daoInterface) {
		// For example, cn.x.UserDao with SHELFNO 5 uses the key cn.x.UserDao/5 and loads
		// cn.x.impl.UserDaoImpl.
		String key = daoInterface.getName() + "/" + GloableParams.SHELFNO;
		Object impl = impls.get(key);
		if (impl == null) {
			String name = daoInterface.getPackage().getName() + ".impl." + daoInterface.getSimpleName() + "Impl";
			try {
				// newInstance needs an accessible no-argument constructor; any failure becomes a
				// RuntimeException naming the class.
				impl = Class.forName(name).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("no impl " + name, e);
			}
			impls.put(key, impl);
		}
		return (T) impl;
	}
}
