/*
 * Dispatches Actions onto worker threads and runs each request, holding other requests back while
 * a version or login request is in flight. execute sends concurrent actions to a five-thread pool
 * and all others to a single-thread Schedule, or parks them in waitList while the gate is closed;
 * dispatching a version or login action closes it. On the worker, requestNet performs the HTTP
 * exchange, retries after a fresh login when the token has expired, passes the result through
 * SynchroManager and hands it to the engine on the given schedule. Its finally block reopens the
 * gate and replays the parked actions.
 */
package cn.mibetia.androidpad.net;

import android.text.TextUtils;

import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.engine.BaseEngine;
import cn.mibetia.androidpad.engine.merge.SynchroManager;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;

import com.jalrenex.SpUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetManager {

    protected static final String TAG = "NetManager";
    private static ExecutorService concurrentSchedule = Executors.newScheduledThreadPool(5);
    private static Schedule singleSchedule = new Schedule(1);

    private static CopyOnWriteArrayList<Action> waitList = new CopyOnWriteArrayList<Action>();

    /**
     * Written from worker threads in requestNet's finally block and read in execute, hence
     * volatile.
     */
    private static volatile boolean isCanRequest = true;

    /**
     * 请求服务器内容管理器
     *
     * @param action
     * @param engine
     */
    public static synchronized void execute(Action action, Schedule schedule, BaseEngine engine) {

        if (isCanRequest) {
            if (action.isConcurrent) {
                concurrentSchedule.execute(new NetRequest(action, schedule, engine));
            } else {
                singleSchedule.execute(new NetRequest(action, schedule, engine));
                Logger.i(TAG, "singleSchedule:" + action.reqid);
            }

        } else {
            waitList.add(action);
            Logger.i(TAG, "waitList:" + action.reqid);
        }

        // The gate closes only after the version or login action itself has been dispatched, so
        // that action is not parked behind itself; anything executed afterwards waits until its
        // finally block runs.
        if (action.isVersion || action.isLogin) {
            isCanRequest = false;
        }
    }

    /**
     * Parked actions are replayed with the schedule and engine of the action that reopened the
     * gate, because waitList stores only the actions. The call to execute re-enters the class lock
     * that is already held.
     */
    private static synchronized void releaseRequest(Schedule schedule, BaseEngine engine) {
        // 遍历快照，re-execute 期间重新加入的请求留待下次释放
        for (Action action : waitList) {
            waitList.remove(action);
            execute(action,schedule,engine);
            Logger.i(TAG, "releaseRequest:11" + action.reqid);
        }
    }

    public static void requestNet(Action action, Schedule schedule, BaseEngine engine) {
        try {
            Request request = new Request(action);
            Action access = request.access();
            /**
             * 验证登录是否过期
             */
            access = tokenExpired(access);
            SynchroManager.getSingleInstance().filter(access);

            Logger.i(TAG, "ReqId:" + access.reqid);

            // The engine's job runs as a further task on the given schedule and receives both the
            // response, possibly re-fetched, and the original request action.
            schedule.execute(new ActionProxy(request, schedule, engine, access));
        } finally {
            // Runs even when the request throws, so a failed login or version call still reopens
            // the gate.
            if (action.isVersion || action.isLogin) {
                isCanRequest = true;
                releaseRequest(schedule, engine);
                Logger.i(TAG, "releaseRequest:" + action.reqid);
            }
        }

    }

    /**
     * shelfno 过期判断
     * @param action
     * @return
     */
    private static Action tokenExpired(Action action) {
        /**
         * token过期后的登录请求
         */
        if (action.error == 133 || action.error == 134) {
            // For error 133 or 134, logs in again with the stored shelfno on the current thread
            // and, if that succeeds, sends the request again; with no stored value the expired
            // response is returned as is.
            String name = SpUtil.getSp().getString("shelfno", "");

            if(TextUtils.isEmpty(name)){
                return action;
            }

            Action login = LoginActionFactory.login(name, "", KnlToken.getDeviceID(GloableParams.context), "NetManager");

            Request requestLogin = new Request(login);

            Action loginResult = requestLogin.access();

            if (loginResult.error == 0) {

                // The retry Request is built from the response action, and its result replaces
                // that response whether or not it succeeds.
                Request request = new Request(action);

                action = request.access();
            }
        }
        return action;
    }

    static class NetRequest implements Runnable {

        Action action;

        Schedule schedule;

        BaseEngine engine;

        public NetRequest(Action action, Schedule schedule, BaseEngine engine) {
            this.action = action;
            this.schedule = schedule;
            this.engine = engine;
        }

        @Override
        public void run() {
            requestNet(action, schedule, engine);
        }
    }


    static class ActionProxy implements Runnable {

        // 请求报文真实内容对象
        Request request;

        Schedule schedule;

        BaseEngine engine;

        final Action access;

        public ActionProxy(Request request, Schedule schedule, BaseEngine engine, Action access) {
            this.request = request;
            this.schedule = schedule;
            this.engine = engine;
            this.access = access;
        }

        @Override
        public void run() {
            engine.execJob(access, schedule, request.action);
        }
    }
}
