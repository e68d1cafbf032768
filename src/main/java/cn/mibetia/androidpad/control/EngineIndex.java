/*
 * Maps a request id to an engine instance and one of its methods, then calls that method by
 * reflection with an Action and a Schedule. put must be called for an id before execute is called
 * for it.
 */
package cn.mibetia.androidpad.control;

import android.util.SparseArray;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.engine.BaseEngine;
import cn.mibetia.androidpad.schedule.Schedule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EngineIndex{
	private SparseArray<BaseEngine> engines = new SparseArray<BaseEngine>();
	private SparseArray<Method> methods = new SparseArray<Method>();
	/**
	 * getDeclaredMethod finds only a method declared on the engine's own class with the parameters
	 * (Action, Schedule). If no such method exists, the engine is still stored but no method is,
	 * and the exception is only printed.
	 */
	public void put(int reqId,BaseEngine engine,String methodName){
		engines.put(reqId, engine);
		try {
			methods.put(reqId,engine.getClass().getDeclaredMethod(methodName, Action.class,Schedule.class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * For an id that was never registered, method is null and invoke throws an uncaught
	 * NullPointerException. An exception thrown inside the engine method arrives wrapped in
	 * InvocationTargetException and is only printed, so the caller sees no failure.
	 */
	public void execute(int reqId,Action act,Schedule sche){
		Method method = methods.get(reqId);
		try {
			method.invoke(engines.get(reqId), act,sche);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
}
