package com.jalrenex;

import java.util.HashMap;
import java.util.Map;

/**
 * DAO 工厂：接口 a.b.XxxDao 的实现为 a.b.impl.XxxDaoImpl，每个实现只创建一个实例
 */
public class BeanFactory {

	private static final Map<Class<?>, Object> impls = new HashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getImpl(Class<T> daoInterface) {
		Object impl = impls.get(daoInterface);
		if (impl == null) {
			String name = daoInterface.getPackage().getName() + ".impl." + daoInterface.getSimpleName() + "Impl";
			try {
				impl = Class.forName(name).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("no impl " + name, e);
			}
			impls.put(daoInterface, impl);
		}
		return (T) impl;
	}
}
