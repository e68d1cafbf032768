/*
 * Builds or fills an Action with a response; the overloads that take an Action change that same
 * instance and return it.
 */
package cn.mibetia.androidpad.action;

import cn.mibetia.androidpad.engine.bean.Respon;

import java.io.Serializable;

public class ResponseFactory {
	

	
	public static Action create(Action action, Respon t){
		
		action.t = t.data;
		action.error = t.error;
		action.busierror = t.busierror;
		return action;
	}
	
	public static Action create(Action action,Serializable t){
		
		action.t = t;
		return action;
	}
	
	/**
	 * An int argument picks this overload and sets error, while a boxed Integer instead matches
	 * the Serializable overload and becomes t.
	 */
	public static Action create(Action action,int error){
		
		action.error = error;
		return action;
	}
	
	public static Action create(int reqId, Object t,String tag){
		
		return new Action(reqId, t, tag);
	}
	
	public static Action create(int reqId, Object t,Action res){
		
		Action action = new Action(reqId,res);
		action.t = t;
		return action;
	}
	
	public static Action create(Action action,Object t){
		
		action.t = t;
		return action;
	}
}
