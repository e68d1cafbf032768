/*
 * Polls the server for notifications every five seconds while connected and re-posts each returned
 * item on the event bus. execute registers the singleton on Controller.eventBus, starts the
 * scheduler and fetches the notification manager. Each tick sends a request tagged with TAG
 * through RequestManager. Actions that arrive on the bus with that tag are handled in
 * onEventMainThread, which turns each NotifyData into its own UIReqID.NODTIFY action. shutdown
 * stops the scheduler, unregisters and drops the singleton, so execute must have run first.
 */
package cn.mibetia.androidpad.net.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.NotifyData;
import cn.mibetia.androidpad.fragment.mycenter.PrivateletterFragment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotifyTask {

	/**
	 * Static and public, so it outlives the instance; shutdown clears it together with notifyTask.
	 */
	public static ScheduledExecutorService service;
	private String TAG = "NotifyTask";
	private static NotifyTask notifyTask;

	private NotificationManager myNotiManager;

	private NotifyTask() {
	}

	public synchronized static NotifyTask getInstance() {
		if (notifyTask == null) {
			notifyTask = new NotifyTask();
		}

		return notifyTask;
	}

	/**
	 * 每5秒轮询一次通知
	 */
	public void execute() {
		// Repeated execute calls reach this line each time; the guard keeps the instance
		// registered once.
		if (!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}

		// Each call stops any previous scheduler, then builds a new single-thread scheduler and
		// stores it in the static field. shutdown stops only the scheduler stored here.
		if (service != null) {
			service.shutdown();
		}
		service = Executors.newScheduledThreadPool(1);
		// An initial delay of 0 runs the first poll at once. Each later poll starts 5 seconds
		// after the previous run ends, so a slow run pushes the next one back instead of
		// overlapping it.
		service.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				// While disconnected a tick does nothing, and polling resumes by itself once the
				// flag turns true.
				if (GloableParams.isConnect) {
					
						Action action = CommunityActionFactory.getNotifation(TAG);
						RequestManager.execute(action);
					
				}
			}
		}, 0, 5, TimeUnit.SECONDS);
		
		// Set after scheduling starts, and setNotiType relies on it, so setNotiType works only
		// after execute.
		myNotiManager = (NotificationManager) GloableParams.context.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}

	/**
	 * Call only after execute, or service is null. Clearing notifyTask makes the next getInstance
	 * build a fresh instance; the old one leaves the bus.
	 */
	public static void shutdown() {
		service.shutdown();
		Controller.eventBus.unregister(notifyTask);
		notifyTask = null;
		service = null;
	}

	/**
	 * Receives Actions from the bus on the main thread. The TAG check skips replies meant for
	 * other callers. Error 600404 shows a toast, and any other nonzero error is dropped silently.
	 */
	public void onEventMainThread(Action res) {
		if (TAG.equals(res.tag)) {
			if (res.error != 0) {
				if (res.error == 600404) {
					Toast.makeText(GloableParams.context, "网络中断！", Toast.LENGTH_SHORT).show();
				}
			} else {
				switch (res.reqid) {
				case ReqID.GET_NOTIFY:
					// res.t is cast without a check. An empty list posts nothing, and a list of
					// three items posts three NODTIFY actions in list order.
					List<NotifyData> notifyLists = (List<NotifyData>) res.t;
					if(notifyLists.size()!=0){
						for (int i = 0; i < notifyLists.size(); i++) {
							NotifyData data = notifyLists.get(i);
							Action action = ResponseFactory.create(UIReqID.NODTIFY, data, TAG);
							Controller.eventBus.post(action);
							
						}
					}
					
					break;

				default:
					break;
				}
			}

		}
	}

	/**
	 * @param iconId
	 * @param title
	 * @param content
	 */
	private void setNotiType(int iconId, String title, String content) {

		// 通知栏信息PendingIntent
		Intent notifyIntent = new Intent(GloableParams.context, PrivateletterFragment.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application context,
		// which has no task of its own.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// With request code 0 here and notification id 0 below, each new notification replaces the
		// previous one instead of stacking.
		PendingIntent appIntent = PendingIntent.getActivity(GloableParams.context, 0, notifyIntent, 0);

		// 创建状态栏通知
		Notification notify = new Notification();
		// 设置通知在状态来显示图片
		notify.icon = iconId;
		// 设置状态栏的显示的信息
		notify.tickerText = content;
		// 设置通知时的声音
		notify.defaults = Notification.DEFAULT_SOUND;
		// 设置通知为点击之后自动取消。
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置通知的事件消息
		notify.setLatestEventInfo(GloableParams.context, title,content, appIntent);
		// 发送通知
		myNotiManager.notify(0, notify);

	}

}
