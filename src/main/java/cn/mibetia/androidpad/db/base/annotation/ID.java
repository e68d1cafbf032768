/*
 * Declares a runtime-retained annotation for fields with one required boolean, autoincrement,
 * which has no default and so must be given wherever it is used.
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
 * 主键，指定主键字段，是否自增
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ID {
	boolean autoincrement();
}
