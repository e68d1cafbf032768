/*
 * Queues one Action for syncing in the "synchro" table, with an auto-increment id, the reqid and
 * localid copied from the Action, the Action itself, and a commit flag. UNCOMMIT and COMMITED are
 * the two flag values, widened to long when stored in isCommit.
 */
package cn.mibetia.androidpad.db.bean;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.db.base.annotation.Coloumn;
import cn.mibetia.androidpad.db.base.annotation.ID;
import cn.mibetia.androidpad.db.base.annotation.TableName;

import java.io.Serializable;

/**
 * 同步数据
 * 
 * 
 */

@TableName("synchro")
public class Synchro implements Serializable {

	public static final int UNCOMMIT = 0;
	public static final int COMMITED = 1;

	public Synchro() {
	}

	/**
	 * Copies reqid and localid out of postdata, so postdata must not be null; later changes to
	 * those Action fields do not reach this object's copies.
	 */
	public Synchro(Action postdata, long isCommit) {
		super();
		this.reqid = postdata.reqid;
		this.localid = postdata.localid;
		this.postdata = postdata;
		this.isCommit = isCommit;
	}

	/** 本地id */
	@Coloumn("id")
	@ID(autoincrement = true)
	private int id;

	/** 请求id */
	@Coloumn("reqid")
	private int reqid;

	/** 本地id */
	@Coloumn("localid")
	private int localid;

	/** 同步数据 */
	@Coloumn("postdata")
	private Action postdata;

	/** 是否上传成功 ,0失败，1成功 */
	@Coloumn("iscommit")
	private long isCommit;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReqid() {
		return reqid;
	}

	public void setReqid(int reqid) {
		this.reqid = reqid;
	}

	public int getLocalid() {
		return localid;
	}

	public void setLocalid(int localid) {
		this.localid = localid;
	}

	public Action getPostdata() {
		return postdata;
	}

	public void setPostdata(Action postdata) {
		this.postdata = postdata;
	}

	public long getCommit() {
		return isCommit;
	}

	public void setCommit(long isprogress) {
		this.isCommit = isprogress;
	}

}
