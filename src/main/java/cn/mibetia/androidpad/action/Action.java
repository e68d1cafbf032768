/*
 * Holds one request or response as a serializable, cloneable record: a request id, string
 * parameters and the routing data that ActionParser chooses. Constructors that take a tag or a
 * source action call init, which puts reqid and reqver into params and looks up the URL, response
 * type and concurrency; the other two constructors skip that step. ResponseFactory later fills t,
 * error and busierror, and clone gives a copy whose params can be changed on their own.
 */
package cn.mibetia.androidpad.action;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Action implements Serializable,Cloneable{
	
	private static final long serialVersionUID = 3651408201039112182L;

	private static final String TAG = "BaseAction";
	
	public String tag;
	
	public HContext context;
	
	public int reqid = 0;
	
	public HashMap<String, String> params = new HashMap<String, String>();
	
	
	public int priority;
	
	/**
	 * Transient, so the payload is left out when the action is serialized and comes back null.
	 */
	public transient Object t; 
	
	
	public int error;
	
	public int busierror;
	
	public boolean isCancel;
	
	public boolean isLogin;
	
	public boolean isVersion;
	
	public String mUrl;
	
	/**
	 * Set when the object is built, so a clone keeps the first action's time, and getRequestTime
	 * measures from here.
	 */
	public long requestTime = System.currentTimeMillis();
	
	public int localid;
	
	public boolean isCommitOffline;
	
	public ResponseType responseType;
	
	public boolean isConcurrent;
	
	/**
	 * Shares the same HContext object as res rather than making a new one, so changes to its
	 * fields show in both actions.
	 */
	public Action(int reqid, Action res){
		
		this.context = res.context;
		this.reqid = reqid;
		this.tag = res.tag;
		init(reqid);
		
	}
	
	
	public Action(int reqid,String tag){
		this.context = new HContext();
		this.reqid = reqid;
		this.tag = tag;
		init(reqid);
	}
	
	public Action(){
		
	}
	

	/**
	 * Skips init, so params stay empty, mUrl and responseType stay null and isConcurrent is false.
	 */
	public Action(int reqid, Object t, String tag){
		
		this.reqid = reqid;
		this.t = t;
		this.tag = tag;
		
	}
	
	
	/**
	 * Only error is checked; a nonzero busierror alone does not count.
	 */
	public boolean isError(){
		if(error != 0){
			return true;
		}
		return false;
	}
	
	
	void init(int reqid){
		this.params.put("reqid", String.valueOf(reqid));
		this.params.put("reqver", String.valueOf(1));
		
		mUrl = ActionParser.urlParser(reqid);
		responseType = ActionParser.responseTypePaser(reqid);
		isConcurrent = ActionParser.responseConCurrentPaser(reqid);
	}
	
	public void getRequestTime() {
		long time = System.currentTimeMillis() - requestTime;
		  Log.d(TAG, "ReqID:"+this.reqid+" Response time is"+time);
		  Log.d(TAG, "ReqID:"+this.reqid+" URL" + mUrl);
	}


	@Override
	public String toString() {
		Set<Map.Entry<String, String>> parms = params.entrySet();
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = parms.iterator();
		Map.Entry<String, String> entry = null;
		while(iterator.hasNext()){
			entry = iterator.next();
			builder.append(entry.getKey()).append("\uff1a").append(entry.getValue()).append(",  ");
		} 
		return "Action [tag=" + tag + ", context=" + context + ", reqid=" + reqid + ", params=" + "{ " + builder.toString()+ " }" + ", priority="
				+ priority + ", isCancel=" + isCancel + ", isLogin=" + isLogin
				+ ", isVersion=" + isVersion + ", mUrl=" + mUrl
				+ ", requestTime=" + requestTime + ", localid=" + localid
				+ ", isCommitOffline=" + isCommitOffline + ", responseType="
				+ responseType + ", isConcurrent=" + isConcurrent + "]";
	}


	@Override
	public Action clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference, so params is rebuilt below; context and t are
		// still shared with the original.
		Action newAction = (Action) super.clone();
		HashMap<String, String> paramClone = new HashMap<String,String>();
		Set<Map.Entry<String, String>> parms = params.entrySet();
		Iterator<Map.Entry<String, String>> iterator = parms.iterator();
		Map.Entry<String, String> entry = null;
		while(iterator.hasNext()){
			entry = iterator.next();
			paramClone.put(entry.getKey(), entry.getValue());
		} 
		newAction.params = paramClone;
		return newAction;
	}
	
}
