package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;

/**
 * 下载界面的数据操作
 *
 */
public class DownActionFactory {

    /**
     * String.valueOf on a String goes through valueOf(Object), so a null guid is sent as the text
     * "null" instead of being left out.
     */
    public static Action downLoadAction(String guid, String tag) {
        Action ba = new Action(400026, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    /**
     * Takes no parameters, so it does not name a download.
     */
    public static Action finishAction(String tag) {
        Action ba = new Action(400027, tag);
        return ba;
    }

    public static Action pauseDownLoadAction(String guid, String tag) {
        Action ba = new Action(400028, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    /**
     * Lists every download; no paging parameters are sent.
     */
    public static Action getDownloadList(String tag) {
        Action ba = new Action(400030, tag);
        return ba;
    }

    public static Action getDownloadInfoByGuid(String guid, String tag) {
        Action ba = new Action(400045, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    /**
     * Sends the guid in the same way as downLoadAction, so null becomes "null" here too.
     */
    public static Action deleteDownloadInfo(String guid, String tag) {
        Action ba = new Action(400046, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }
}
