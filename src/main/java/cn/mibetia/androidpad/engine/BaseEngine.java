/*
 * Base for request engines: constructing a subclass registers its handlers through initConfig, and
 * EngineDispacher routes request and response actions back to them. Outgoing requests go through
 * request. It first resends stored uncommitted sync records tied to the action's request id, then
 * hands the action to NetManager. Results reach listeners when the action is posted on
 * Controller.eventBus.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.sync.SynchroDao;
import cn.mibetia.androidpad.db.bean.Synchro;
import cn.mibetia.androidpad.engine.merge.DependencyTable;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.NetManager;
import cn.mibetia.androidpad.schedule.Schedule;

import com.jalrenex.BeanFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseEngine {
	public static final int USER_REQUEST = 0;
	public static final int DRAW_REQUEST = 1;
	public static final int BOOKDATA_REQUEST = 2;

	private static final String TAG = BaseEngine.class.getName();

	/**
	 * Every engine subclass shares this executor. It is single-threaded, so tasks submitted to it
	 * run one at a time in submission order.
	 */
	protected static ExecutorService singleThread = Executors
			.newSingleThreadExecutor();

	public int requestType = USER_REQUEST;

	public abstract void setRequestType();


	public abstract void initConfig();

	/**
	 * Both abstract calls run before the subclass's own field initializers, so their overrides
	 * must not rely on subclass fields.
	 */
	public BaseEngine() {
		setRequestType();
		initConfig();

	}

	public void execJob(Action action, Schedule schedult) {
		EngineDispacher
				.dispater(EngineDispacher.EngineType.REQUEST, action, schedult);
	}
	
	public <T> void execJob(Action action, Schedule schedult,
			Action actionResponse) {
		EngineDispacher.dispater(EngineDispacher.EngineType.RESPONSE, action, schedult);
	}

	public synchronized void changeId(Action action) {

	}


	protected void request(final Action action, Schedule schedule) {

		// commit pending dependent requests before this one
		if (DependencyTable.contains(action.reqid)) {
			SynchroDao sdd = BeanFactory.getImpl(SynchroDao.class);
			int[] type = DependencyTable.getType(action.reqid);
			// Each dependency type lists its stored sync records. Only those with commit 0 are
			// resent, using their saved post data.
			for (int i = 0; i < type.length; i++) {
				List<Synchro> list = sdd.findSynchro(type[i]);

				for (int j = 0; j < list.size(); j++) {
					Synchro synchro = list.get(j);

					if (synchro.getCommit() == 0) {
						NetManager.requestNet(synchro.getPostdata(), schedule,
								this);
						Logger.i(TAG, "COMMIT DEPEDENCY REQUEST");
					}
				}
			}
		}
		
		NetManager.execute(action, schedule,
				this);
		
	}

	public void requestOffLineTask(Action action, Schedule schedule) {
		request(action, schedule);
	}

	protected void reponse(final Action action, Schedule schedule) {
		Controller.eventBus.post(action);
	}

}
