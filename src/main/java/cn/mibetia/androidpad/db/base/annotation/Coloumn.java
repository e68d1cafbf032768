/*
 * Declares a runtime-retained annotation for fields that carries one required string, which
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
 * 字段名称<a>指定数据表字段名称</a>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Coloumn {
	String value();
}
