package cn.mibetia.androidpad.db.bean;

/**
 * Public fields; byte arrays are shared by reference with whoever assigns them.
 */
public class PageData {
	/** 图片数据 */
	public byte[] fra;
	/** 映射数据 */
	public byte[] mapping;
	/** 书籍页码描述 */
	public byte[] desc;
	/** 书籍guid */
	public String guid;
	/**
	 * 书籍资源版本号 转化Int类型
	 */
	public int dataverInt;
	/** 页码 */
	public int pageCount;
}
