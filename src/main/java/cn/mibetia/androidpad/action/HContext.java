/*
 * Carries caller values alongside an Action; paramer and paramer2 must be Serializable, while obj
 * may be any object.
 */
package cn.mibetia.androidpad.action;

import java.io.Serializable;

public class HContext implements Serializable{
	
	/**
	 * Static, so one value is shared by every instance and is not written when an instance is
	 * serialized.
	 */
	public static String requestTarget;
	
	private static final long serialVersionUID = -343753237489286585L;

	private Serializable paramer;
	private Object obj;
	private Serializable paramer2;
	
	public Serializable getParamer() {
		return paramer;
	}

	public void setParamer(Serializable paramer) {
		this.paramer = paramer;
	}
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Serializable getParamer2() {
		return paramer2;
	}

	public void setParamer2(Serializable paramer2) {
		this.paramer2 = paramer2;
	}

}
