/*
 * Builds read-history Actions. Server requests (ReqID) fetch, commit and delete a user's history.
 * Engine requests (EngineID) read the history for one guid or the whole user history data.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;

/**
 * 阅读历史Action组装工厂
 */
public class ReadHistoryActionFactory {

    public static Action getUserReadHistoryAction(String tag) {
        return new Action(ReqID.GET_USER_READ_HISTORY, tag);
    }

    public static Action getReadHistoryByGuid(String guid, String tag) {
        Action ba = new Action(EngineID.GET_READ_HISTORY_BY_GUID, tag);
        ba.params.put("guid", guid);
        return ba;
    }


    /**
     * @param readdata
     * @param tag
     * @return
     */
    public static Action commitUserReadHistoryAction(String readdata, String tag) {
        Action ba = new Action(ReqID.COMMIT_USER_READ_HISTORY, tag);
        // The history is sent as one prebuilt readdata string; this method does not format or
        // check it.
        ba.params.put("readdata", readdata);
        return ba;
    }

    /**
     * 获取用户阅读历史数据请求Action组装工厂，Action=400015
     *
     * @return
     */
    public static Action createGetUserReadHistoryDataAction(String tag) {
        return new Action(EngineID.GET_USER_READ_HISTORY_DATA, tag);
    }

    /**
     * 删除用户阅读历史数据请求Action组装工厂，Action=403
     *
     * @return
     */
    public static Action createDeleteUserReadHistoryAction(int all, String guids, String tag) {
        Action ba = new Action(ReqID.DELETE_USER_READ_HISTORY, tag);
        // An all value of 1 deletes everything and sends only "all". Any other value, e.g. 0,
        // sends the guids list instead, so guids is read only in that branch and all is not sent.
        if (all == 1) {
            ba.params.put("all", String.valueOf(all));
        } else {
            ba.params.put("guids", guids);
        }
        return ba;
    }

}
