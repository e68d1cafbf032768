/*
 * Sends each Action to the engine that EngineDispacher returns for its reqid. The engine's
 * requestType chooses the draw, book-data or user schedule that runs the work. The action is
 * wrapped in one of two runnables, depending on isCommitOffline, so it ends up in either execJob
 * or requestOffLineTask. The static methods are synchronized, so submissions are made one at a
 * time.
 */
package cn.mibetia.androidpad.control;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.engine.BaseEngine;
import cn.mibetia.androidpad.engine.EngineDispacher;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;
import cn.mibetia.androidpad.schedule.UserSchedule;

/***
 * 队列线程管理 <br>
 * 请求协议分为 UserEngine[个人信息,班级,问答,资辅...]、DrawEngine[画板]、BookEngine[书信息,图片...]. <br>
 * 队列用户管理用户线程[UserSchedule]、画板队列[drawSchedule]、书队列[bookdataSchedule].
 */
public class RequestManager {
	/**
	 * 画板队列
	 */
	public static Schedule drawSchedule =
			new Schedule(1);
	/**
	 * 书队列
	 */
	public static Schedule bookdataSchedule =
			new Schedule(2);
	/**
	 * 个人队列
	 */
	public static UserSchedule userSchedule =
			new UserSchedule(0);

	/**
	 * Also used for the START and END log lines written by both runnables.
	 */
	protected static final String TAG = RequestManager.class.getName();

	/**
	 * 请求线程池
	 * @param action 请求数据
	 */
	public synchronized static void execute(Action action) {
		Logger.i(TAG, action.reqid + "");
		// The engine is chosen only by reqid. The isCommitOffline flag on the action then picks
		// the offline path or the normal path.
		BaseEngine be = EngineDispacher.getBaseEngine(action.reqid);
		if (action.isCommitOffline) {
			getSchedule(be).execute(
					new OfflineRunable(action, be, userSchedule));
		} else {
			getSchedule(be).execute(
					new ScheduleRunable(action, be, userSchedule));
		}
	}

	/**
	 * 线程池选择
	 */
	public synchronized static Schedule getSchedule(BaseEngine baseEngine) {
		// If the engine is null, or its requestType is none of the three constants, this fails. A
		// null engine throws here, and a null schedule makes the execute call in execute() throw.
		switch (baseEngine.requestType) {
		case BaseEngine.DRAW_REQUEST:
			return drawSchedule;
		case BaseEngine.BOOKDATA_REQUEST:
			return bookdataSchedule;
		case BaseEngine.USER_REQUEST:
			return userSchedule;
		default:
			return null;
		}

	}

	/**
	 * Runs the normal request path on whichever schedule's thread picks it up. The schedule passed
	 * to execJob is always userSchedule, whichever schedule is actually running it.
	 */
	static class ScheduleRunable implements Runnable {
		Action action;
		BaseEngine baseEngine;
		Schedule scheldule;

		public ScheduleRunable(Action action, BaseEngine baseEngine,
				Schedule scheldule) {
			this.action = action;
			this.baseEngine = baseEngine;
			this.scheldule = scheldule;
		}

		/**
		 * If execJob throws, the END line is not logged.
		 */
		public void run() {
			Logger.i(TAG, "START");
			baseEngine.execJob(action, scheldule);
			Logger.i(TAG, "END");
		}

	}

	/**
	 * Same shape as ScheduleRunable, but it calls requestOffLineTask for actions flagged to be
	 * committed offline.
	 */
	static class OfflineRunable implements Runnable {
		Action action;
		BaseEngine baseEngine;
		Schedule scheldule;

		public OfflineRunable(Action action, BaseEngine baseEngine,
				Schedule scheldule) {
			this.action = action;
			this.baseEngine = baseEngine;
			this.scheldule = scheldule;
		}

		public void run() {
			Logger.i(TAG, "START");
			baseEngine.requestOffLineTask(action, scheldule);
			Logger.i(TAG, "END");
		}

	}

}
