/*
 * Builds server Actions for the follow relation between users, each user named by a shelfno
 * string. They list whom a user follows, page through a user's followers, follow, unfollow, and
 * remove a follower. Every method sends shelfno; only the followers list adds paging.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

/**
 * 同学关注接口
 *
 */
public class FriendActionFactory {

    /**
     * 获取我关注的人
     *
     * @param shelfno
     * @param tag
     * @return
     */
    public static Action getMyCareList(String shelfno, String tag) {
        // Only shelfno is sent; unlike the followers list, this request carries no begin or count.
        Action ba = new Action(ReqID.GET_ATTENTION_FRIENDLIST, tag);
        ba.params.put("shelfno", shelfno);
        return ba;
    }

    /**
     * 获取关注我的人
     *
     * @return
     */
    public static Action getMyFansList(String shelfno, int begin, int count, String tag) {
        Action ba = new Action(ReqID.GET_FANSLIST, tag);
        ba.params.put("shelfno", shelfno);
        // begin and count page the followers list; e.g. begin 20 and count 10 go out as the
        // strings "20" and "10".
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        return ba;
    }

    /**
     * 关注动作
     *
     * @param shelfno
     * @param tag
     * @return
     */
    public static Action addCare(String shelfno, String tag) {
        Action ba = new Action(ReqID.ADD_ATTENTION, tag);
        ba.params.put("shelfno", shelfno);
        return ba;
    }

    /**
     * 取消关注动作
     *
     * @param shelfno
     * @param tag
     * @return
     */
    public static Action cancleCare(String shelfno, String tag) {
        // Same single shelfno param as addCare; only the ReqID differs.
        Action ba = new Action(ReqID.CANCEL_ATTENTION, tag);
        ba.params.put("shelfno", shelfno);
        return ba;
    }

    /**
     * 删除粉丝
     *
     * @param shelfno
     * @param tag
     * @return
     */
    public static Action deleteFans(String shelfno, String tag) {
        // Removes the given shelfno from the follower side, using the same param shape as
        // cancleCare.
        Action ba = new Action(ReqID.DELETE_FANS, tag);
        ba.params.put("shelfno", shelfno);
        return ba;
    }
}
