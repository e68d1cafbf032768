package cn.mibetia.androidpad.db.base.data;

import cn.mibetia.androidpad.db.base.DAO;
import cn.mibetia.androidpad.db.bean.TypeTree;

/**
 * <p>
 * tagic中查询数据
 * </p>
 */
public interface TypeTreeDao extends DAO<TypeTree> {

	/**
	 * 查询分类树
	 * 
	 * @return
	 */
	public TypeTree findTypeTree();

	/**
	 * 查询分类数据信息 bookcodedata 选定guid,对应dataver
	 * 
	 * @return
	 */
	public String getTypeDataVer();

	/**
	 * 删除分类数据
	 */
	public void delete();

}
