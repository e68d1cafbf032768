/*
 * Declares a runtime-retained annotation for types such as classes and interfaces that carries one
 * required string, which reflection can read at run time.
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
 * 类名<a>指定数据表名称</a>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {
	String value();
}
