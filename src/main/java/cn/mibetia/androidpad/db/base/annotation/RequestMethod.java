/*
 * Declares a runtime-retained annotation for methods that carries one required string, which
 * reflection can read while the program runs.
 */
package cn.mibetia.androidpad.db.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 数据库工具注解
 * </p>
 * 方法修饰，指定方法对应的sql语句
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestMethod {
	String value();
}
