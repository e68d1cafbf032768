/*
 * Routes Actions to handlers by request ID: register fills two static SparseArrays, one holding
 * the handler bean and one the owning engine, and dispater later looks up the bean and calls its
 * request or response method.
 */
package cn.mibetia.androidpad.engine;

import android.util.SparseArray;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.schedule.Schedule;

public class EngineDispacher {
    /**
     * One handler per request ID; registering an ID again replaces the earlier handler.
     */
    private static SparseArray<EngineBean> map = new SparseArray<EngineBean>();
    protected static SparseArray<BaseEngine> mapping = new SparseArray<BaseEngine>();

    public enum EngineType {
        REQUEST, RESPONSE
    }

    public static class EngineBean {
        public void requestT(Action action, Schedule schedule) {
            mapping.get(action.reqid).request(action, schedule);
        }

        public void responseT(Action res, Schedule schedule) {
            mapping.get(res.reqid).reponse(res, schedule);
        }
    }

    public static void register(int reqID, BaseEngine be, EngineBean request) {
        map.put(reqID, request);
        mapping.put(reqID, be);
    }

    public static BaseEngine getBaseEngine(int reqID) {
        return mapping.get(reqID);
    }

    /**
     * 将请求事件按照事件的响应ID分发到对应的事件处理器的请求/响应方法中去
     */
    public static void dispater(EngineType type, Action action, Schedule schedule) {
        // An ID that was never registered is ignored: nothing is sent and no event is posted.
        EngineBean engineBean = map.get(action.reqid);
        if(engineBean != null){
            switch (type){
                case REQUEST:
                    engineBean.requestT(action, schedule);
                    break;
                case RESPONSE:
                    map.get(action.reqid).responseT(action, schedule);
                    break;
            }
        }
    }

}
