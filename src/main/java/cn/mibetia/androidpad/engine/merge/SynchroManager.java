/*
 * Stores requests that fail with error 600404 as Synchro records and replays them later. filter
 * sees each finished Action. A replay with any other error value has its record deleted, and a
 * failed replay has its progress updated. A new failure is merged into the store by its SyncTable
 * strategy. startSend polls the store on a single thread, and stopSend ends the polling.
 */
package cn.mibetia.androidpad.engine.merge;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.sync.SynchroDao;
import cn.mibetia.androidpad.db.bean.Synchro;

import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SynchroManager {

	/**
	 * Shared by the static startSend and stopSend; null means no sender is running.
	 */
	private static ScheduledExecutorService timer = null;
	private static SynchroManager instance = null;

	public static synchronized SynchroManager getSingleInstance() {
		if (instance == null) {
			instance = new SynchroManager();
		}
		return instance;
	}

	public static void startSend() {

		if (timer == null) {
			timer = Executors.newScheduledThreadPool(1);
			// The first pass runs 1 second after scheduling, and each later pass runs 5 seconds
			// after the previous one ends, so passes never overlap.
			timer.scheduleWithFixedDelay(new Runnable() {

				@Override
				public void run() {
					if (GloableParams.isConnect
							&& GloableParams.userinfo != null) {
						SynchroDao impl = BeanFactory.getImpl(SynchroDao.class);
						ArrayList<Synchro> synchros = impl.findAllWhileUnCommid();

						for (int i = 0; i < synchros.size(); i++) {
							Action postdata = synchros.get(i).getPostdata();
							// The replay flag and the record id stored in the context let filter
							// recognise the reply and find the record to delete or update.
							postdata.isCommitOffline = true;
							postdata.context.setParamer(synchros.get(i).getId());

							RequestManager.execute(postdata);
							// The record is marked committed as soon as RequestManager.execute
							// returns, so counteract no longer cancels it.
							synchros.get(i).setCommit(1L);
							impl.update(synchros.get(i));
						}
					}
				}
			}, 1L, 5L, TimeUnit.SECONDS);
		}
	}

	public static void stopSend() {
		if (timer != null) {
			timer.shutdownNow();
		}
		timer = null;
	}

	private void errorHandle(Action action) {
		BeanFactory.getImpl(SynchroDao.class).updateProgress(action.reqid,
				action.localid);
	}

	/**
	 * Error 600404 on a replay updates its stored progress. On a new request, it queues the
	 * request only if SyncTable lists the id. Every other error value goes to commitSucced.
	 */
	public void filter(Action action) {
		if (action.error != 600404) {
			commitSucced(action);
		} else if (action.isCommitOffline) {
			errorHandle(action);
		} else if (SyncTable.contains(action.reqid)) {
			Synchro synchr = new Synchro(action, 0L);
			merge(synchr);
		}
	}

	private void commitSucced(Action action) {
		if (action.isCommitOffline) {
			BeanFactory.getImpl(SynchroDao.class).deleteSynchroWhileCommited(
					action.reqid, (Integer) action.context.getParamer());
		}
	}

	/**
	 * Each step checks the SyncTable type itself, so exactly one of the four acts for a listed id.
	 */
	private void merge(Synchro synchr) {
		replace(synchr);
		counteract(synchr);
		polymerization(synchr);
		none(synchr);
	}

	private void none(Synchro synchr) {
		if (SyncTable.getType(synchr.getReqid()) == SyncTable.NONE) {
			BeanFactory.getImpl(SynchroDao.class).insert(synchr);
		}
	}

	private void polymerization(Synchro synchr) {
		if (SyncTable.getType(synchr.getReqid()) == SyncTable.POLYMERIZATION) {
			PolymerizationQueue.execute(synchr);
		}
	}

	private void replace(Synchro synchr) {
		if (SyncTable.getType(synchr.getReqid()) == SyncTable.REPLACE) {
			for (Synchro old : BeanFactory.getImpl(SynchroDao.class).findSynchro(
					synchr.getReqid(), synchr.getLocalid())) {
				BeanFactory.getImpl(SynchroDao.class).deleteSynchroWhileMerge(
						old.getReqid(), old.getId());
			}
			BeanFactory.getImpl(SynchroDao.class).insert(synchr);
		}
	}

	private void counteract(Synchro synchr) {
		if (SyncTable.getType(synchr.getReqid()) == SyncTable.COUNTERACT) {

			List<Synchro> findSynchro = BeanFactory.getImpl(SynchroDao.class).findSynchro(
					CounteractTable.getCounteract(synchr.getReqid()), synchr.getLocalid());

			// Example: an ADD_BOOKMARK stored with commit 0, then a DELETE_BOOKMARK with the same
			// localid, removes the add and stores nothing. If the add is already committed or
			// absent, the delete is stored instead.
			if (findSynchro.size() > 0 && findSynchro.get(0).getCommit() == 0L) {
				BeanFactory.getImpl(SynchroDao.class).deleteSynchroWhileMerge(
						findSynchro.get(0).getReqid(), findSynchro.get(0).getId());
			} else {
				BeanFactory.getImpl(SynchroDao.class).insert(synchr);
			}
		}
	}

}
