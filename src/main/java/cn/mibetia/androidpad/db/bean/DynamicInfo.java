/*
 * Groups a UserInfo, a DynamicData and a DynamicOp in one public-field holder.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 动态信息
 * 
 * 
 */
public class DynamicInfo {

	public UserInfo user;

	public DynamicData dynamicData;

	public DynamicOp dynamicOp;

}
