package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

public class PrivateLetterActionFactory {

    /**
     * 获取私信用户列表
     *
     * @param begin
     * @param count
     * @param tag
     * @return
     */
    public static Action getPrivateLetterUser(int begin, int count, String tag) {
        // Paged with begin and count; there is no user filter.
        Action ba = new Action(ReqID.GET_PRIVATE_LETTER_USERLIST, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));

        return ba;
    }

    /**
     * Description 根据用户编号获取私信列表
     *
     * @param shelfno
     * @param begin
     * @param count
     * @param time
     * @param tag
     * @return
     */
    public static Action getPrivateLetterList(String shelfno, int begin, int count, int time, String tag) {
        // time is an int, so any time value must fit in int range.
        Action ba = new Action(ReqID.GET_PRIVATE_LETTERLIST, tag);
        ba.params.put("shelfno", shelfno);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("time", String.valueOf(time));

        return ba;
    }

    /**
     * 删除私信
     *
     * @param shelfno
     * @return
     */
    public static Action deleteAllLetter(String shelfno, String tag) {
        // Removes the whole conversation with shelfno, unlike deleteOneLetter, which removes one
        // message by id.
        Action ba = new Action(ReqID.DELETE_PRIVATE_LETTERALL, tag);
        ba.params.put("shelfno", shelfno);

        return ba;
    }

    /**
     * 删除单个私信
     *
     * @param id
     * @param tag
     * @return
     */
    public static Action deleteOneLetter(int id, String tag) {
        Action ba = new Action(ReqID.DELETE_PRIVATE_LETTER, tag);
        ba.params.put("id", String.valueOf(id));

        return ba;
    }

    /**
     * 发送私信
     *
     * @param shelfno
     * @param text
     * @param tag
     * @return
     */
    public static Action sendPrivateLetter(String shelfno, String text, String tag) {
        Action ba = new Action(ReqID.SEND_PRIVATE_LETTER, tag);
        ba.params.put("shelfno", shelfno);
        ba.params.put("text", text);

        return ba;
    }

    /**
     * 获取消息未读数
     *
     * @param tag
     * @return
     */
    public static Action getMessageCount(String tag) {
        // Takes no parameters; only the tag is attached.
        return new Action(ReqID.SEND_MESSAGE_COUNT, tag);
    }

    /**
     * 获取消息列表 type    类型Int    消息列表类型，0：，1：赠言，2：批注，3：收藏,4:送花
     * all        类型Int    获取列表方式 0：获取未读信息 1：获取全部信息
     * begin    类型Int    开始索引
     * count    类型Int    获取条数
     *
     * @param tag
     * @return
     */
    public static Action getMessageList(int type, int all, int begin, int count, String tag) {
        // all selects the scope, 0 for unread only and 1 for everything. type selects the list.
        Action ba = new Action(ReqID.SEND_MESSAGE_LIST, tag);
        ba.params.put("type", String.valueOf(type));
        ba.params.put("all", String.valueOf(all));
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));

        return ba;
    }


    /**
     * 班级留言 classid int 班级id text string 内容
     *
     * @param tag
     * @return
     */
    public static Action sendClassMessage(int classid, String text, String tag) {
        // The message goes to a whole class by classid; no shelfno is sent.
        Action ba = new Action(ReqID.SEND_CLASS_MESSAGE, tag);
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("text", text);

        return ba;
    }
}
