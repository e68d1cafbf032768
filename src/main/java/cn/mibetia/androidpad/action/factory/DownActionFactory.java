/*
 * Builds download-queue Actions, all from EngineID codes. They start, pause, look up or delete a
 * download by book guid, list every download, or finish downloading. Only the tag identifies the
 * finish and list requests.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;

/**
 * 下载界面的数据操作
 *
 */
public class DownActionFactory {

    public static Action downLoadAction(String guid, String tag) {
        Action ba = new Action(EngineID.DOWNLOAD_BOOK, tag);
        // String.valueOf on a String argument resolves to valueOf(Object), so a null guid is
        // stored as the text "null" rather than as null.
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    public static Action finishAction(String tag) {
        // No params are set; the EngineID and tag are the whole request.
        return new Action(EngineID.FINISH_DOWNLOAD, tag);
    }

    public static Action pauseDownLoadAction(String guid, String tag) {
        Action ba = new Action(EngineID.PAUSE_DOWNLOAD, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    public static Action getDownloadList(String tag) {
        return new Action(EngineID.GET_DOWNLOADS, tag);
    }

    public static Action getDownloadInfoByGuid(String guid, String tag) {
        Action ba = new Action(EngineID.GET_DOWNLOAD_BY_GUID, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    public static Action deleteDownloadInfo(String guid, String tag) {
        Action ba = new Action(EngineID.DEL_DOWNLOAD_BY_GUID, tag);
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }
}
