package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

/**
 * 动态模块接口
 */
public class DynamicActionFactory extends ActionFactory {
    /**
     * 得到动态信息
     * begin    类型Int    开始索引
     * count    类型Int    查询条数
     * type    类型Int    动态类型 0：全部；1：本班；2：关注，3：校园，4：年级
     * hasflower    类型Int    是否有花        0：无花 1：有花
     *
     * @param tag
     * @return
     */
    public static Action getDynamicList(int begin, int count, int type, int classid, int gradeno, int hasflower, String tag) {
        // Sends classid and gradeno whatever the type is. Callers that filter by only one of them
        // still pass the other.
        Action ba = new Action(ReqID.GET_DYNAMIC_LIST, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("type", String.valueOf(type));
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("gradeno", String.valueOf(gradeno));
        ba.params.put("hasflower", String.valueOf(hasflower));
        return ba;
    }

    /**
     * 得到动态信息
     * begin    类型Int    开始索引
     * count    类型Int    查询条数
     * type    类型Int    动态类型 0：全部；1：本班；2：关注，3：校园,4:年级
     * hasflower    类型Int    是否有花        0：无花 1：有花
     *
     * @param tag
     * @return
     */
    public static Action getGradeDynamicList(int begin, int count, int type, int gradeno, int hasflower, String tag) {
        // Uses the same action id as getDynamicList but leaves out classid, so the server receives
        // no class filter at all rather than a placeholder value.
        Action ba = new Action(ReqID.GET_DYNAMIC_LIST, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("type", String.valueOf(type));
        ba.params.put("gradeno", String.valueOf(gradeno));
        ba.params.put("hasflower", String.valueOf(hasflower));
        return ba;
    }

    /**
     * 得到用户动态
     * shelfno    类型String    书柜号
     * begin    类型Int    开始索引
     * count    类型Int    查询条数
     * hasflower    类型Int    是否有花
     *
     * @param tag
     * @return
     */
    public static Action getUserDynamic(String shelfno, int begin, int count, int type, int hasflower, String tag) {
        // type is sent even though the method doc does not list it. shelfno is passed through as
        // given, so null is not replaced.
        Action ba = new Action(ReqID.GET_USER_DYNAMIC, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("shelfno", shelfno);
        ba.params.put("count", String.valueOf(count));
        ba.params.put("type", String.valueOf(type));
        ba.params.put("hasflower", String.valueOf(hasflower));
        return ba;
    }

    /**
     * 得到关注动态
     * begin    类型Int    开始索引
     * count    类型Int    查询条数
     * hasflower    类型Int    是否有花        0：无花 1：有花
     *
     * @param tag
     * @return
     */
    public static Action getAttentionDynamic(int begin, int count, int type, int hasflower, String tag) {
        // Uses the same begin and count paging as the other list requests. type is sent even
        // though the doc does not list it.
        Action ba = new Action(ReqID.ATTENTION_USER_DYNAMIC, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("type", String.valueOf(type));
        ba.params.put("hasflower", String.valueOf(hasflower));
        return ba;
    }

    /**
     * 得到相关动态
     * begin    类型Int    开始索引
     * typegroup    类型Int        动态类型分组ID
     * count    类型Int    查询条数
     * hasflower    类型Int    是否有花        0：无花 1：有花
     *
     * @param tag
     * @return
     */
    public static Action getRelationDynamic(int typegroup, int begin, int count, int hasflower, String tag) {
        // typegroup is sent under the key "type", not "typegroup", so readers of params must look
        // for "type".
        Action ba = new Action(ReqID.RELATION_USER_DYNAMIC, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("type", String.valueOf(typegroup));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("hasflower", String.valueOf(hasflower));
        return ba;
    }

    /**
     * 得到图书动态
     * type    类型Int    获取动态类型    0:全部（没有下拉），1：本校，2：本班，，3：本人
     * hasflower    类型Int    是否有花        0：无花 1：有花
     * classid    类型int    班级id
     * guid    类型String    图书标识符
     * begin    类型Int    开始索引
     * count    类型Int    查询条数
     *
     * @param tag
     * @return
     */
    public static Action getBookDynamic(String guid, int type, int hasflower, int begin, int count, int classid, String tag) {
        // The guid goes through String.valueOf, so a null guid is sent as "null". classid is sent
        // for every type.
        Action ba = new Action(ReqID.GET_BOOK_DYNAMIC, tag);
        ba.params.put("type", String.valueOf(type));
        ba.params.put("hasflower", String.valueOf(hasflower));
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("guid", String.valueOf(guid));
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        return ba;
    }

    /**
     * 区域点评列表
     * guid string 书籍guid
     * pageno int 页码
     * zone int 区域号
     *
     * @param tag
     * @return
     */

    public static Action getBookZonePostilList(String guid, int pageno, int zone, String tag) {
        // A zone is a numbered area on a page, so the request is fixed by guid, pageno and zone
        // together.
        Action ba = new Action(ReqID.GET_POSTAIL_POSITION_LIST, tag);
        ba.params.put("guid", String.valueOf(guid));
        ba.params.put("pageno", String.valueOf(pageno));
        ba.params.put("zone", String.valueOf(zone));
        return ba;
    }

    /**
     * 得到单条动态信息
     *
     * @param id int 动态id
     * @param tag
     * @return
     */

    public static Action getDynamicInfo(int id, String tag) {
        // Single dynamic lookup by numeric id; no paging is used.
        Action ba = new Action(ReqID.GET_DYNAMICS, tag);
        ba.params.put("id", String.valueOf(id));
        return ba;
    }

    /**
     * 得到点评位置
     *
     * @param guid   图书编号
     * @param pageno 页号
     * @param tag
     * @return
     */

    public static Action getPostailPosition(String guid, int pageno, String tag) {
        // Converts pageno through the ActionFactory helper. The guid is put directly, so a null
        // guid stays null in params.
        Action ba = new Action(ReqID.GET_POSTAIL_STATIS_INFO, tag);
        ba.params.put("guid", guid);
        ba.params.put("pageno", valueOf(pageno));
        return ba;
    }

    /**
     * 得到跟帖及留言信息
     * 动态ID    类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action getReplyInfo(int id, String tag) {
        // Returns both replies and comments for one dynamic in a single request; the two lists
        // below page them separately.
        Action ba = new Action(ReqID.GET_REPLY, tag);
        ba.params.put("id", String.valueOf(id));
        return ba;
    }

    /**
     * 得到跟帖列表
     * begin    类型Int    开始索引
     * id        类型Int    动态ID
     * count    类型Int        查询条数
     * @param id
     * @param begin
     * @param count
     * @param tag
     * @return
     */
    public static Action getDynamicReplyList(int id, int begin, int count, String tag) {
        // Pages replies with begin and count. The same three keys appear in getDynamicCommentList
        // under a different action id.
        Action ba = new Action(ReqID.GET_DYNAMICS_REPLY_LIST, tag);
        ba.params.put("id", String.valueOf(id));
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        return ba;
    }

    /**
     * 得到留言列表
     * begin    类型Int    开始索引
     * id        类型Int    动态ID
     * count    类型Int        查询条数
     * @param id
     * @param begin
     * @param count
     * @param tag
     * @return
     */

    public static Action getDynamicCommentList(int id, int begin, int count, String tag) {
        // Same parameters as getDynamicReplyList, but it returns comments; only the action id
        // tells them apart.
        Action ba = new Action(ReqID.GET_DYNAMICS_COMMNET_LIST, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("id", String.valueOf(id));
        return ba;
    }

    /**
     * 得到送花列表
     * id        类型Int    动态ID
     * @param id
     * @param tag
     * @return
     */
    public static Action getDynamicFlowerList(int id, String tag) {
        // Takes only the dynamic id. The flower list has no paging.
        Action ba = new Action(ReqID.GET_DYNAMICS_FLOWER_LIST, tag);
        ba.params.put("id", String.valueOf(id));
        return ba;
    }

    /**
     * 查询动态中社区图书赠阅状态
     * ids        类型String    动态ID集合
     * @param id
     * @param tag
     * @return
     */
    public static Action getDynamicCommunityList(String id, String tag) {
        // The argument is named id, but it is sent under "ids" and may hold several joined dynamic
        // ids.
        Action ba = new Action(ReqID.GET_DYNAMICS_COMMUNITY_INFO, tag);
        ba.params.put("ids", id);
        return ba;
    }

    /**
     * 查询动态图书批注状态
     * shelfno        类型Int    书柜号
     * @param tag
     * @return
     */
    public static Action getDynamicBookNote(int shelfno, String tag) {
        // shelfno is an int here, while other shelfno requests take a string.
        Action ba = new Action(ReqID.GET_USER_NOTE_STATIS, tag);
        ba.params.put("shelfno", String.valueOf(shelfno));
        return ba;
    }

    /**
     * 查询班级同学图书批注状况
     * classid        类型Int    班级ID
     * guid        类型String    书籍ID
     * @param tag
     * @return
     */
    public static Action getClassNoteStates(int classid, String guid, String tag) {
        // guid goes through String.valueOf, so null becomes "null".
        Action ba = new Action(ReqID.GET_CLASS_NOTE_STATIS, tag);
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("guid", String.valueOf(guid));
        return ba;
    }

    /**
     * 删除动态
     * 动态ID    类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action deleteDynamic(int id, String tag) {
        // Deletion is by id alone; no owner is sent.
        Action ba = new Action(ReqID.DELETE_DYNAMIC, tag);
        ba.params.put("id", String.valueOf(id));
        return ba;
    }

    /**
     * 跟帖
     * text    类型String    跟贴内容
     * id        类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action replyDynamic(int id, String text, String tag) {
        // String.valueOf turns a null text into the literal "null", so an empty reply should be
        // passed as "".
        Action ba = new Action(ReqID.REPLY_DYNAMIC, tag);
        ba.params.put("id", String.valueOf(id));
        ba.params.put("text", String.valueOf(text));
        return ba;
    }

    /**
     * 回复留言
     * text    类型String    留言内容
     * id        类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action replyReply(int id, String text, String tag) {
        // Same parameter shape as replyDynamic, with a different action id; null text is likewise
        // sent as "null".
        Action ba = new Action(ReqID.REPLY_REPLY, tag);
        ba.params.put("id", String.valueOf(id));
        ba.params.put("text", String.valueOf(text));
        return ba;
    }

    /**
     * 删除或添加送花
     * op    类型Int    操作类型 1：添加送花    0：删除送花
     * id        类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action delete_add_flower(int id, int op, String tag) {
        // op picks the direction: 1 adds a flower and 0 removes it. Other values are passed on
        // unchecked.
        Action ba = new Action(ReqID.FLOWER_DELE_ADD, tag);
        ba.params.put("id", String.valueOf(id));
        ba.params.put("op", String.valueOf(op));
        return ba;
    }

    /**
     * 删除或添加赞
     * op    类型Int    操作类型 1：添加赞    0：删除赞
     * id        类型Int        动态标识符
     * @param id
     * @param tag
     * @return
     */
    public static Action delete_add_zan(int id, int op, String tag) {
        // Same op convention as delete_add_flower, with 1 to add and 0 to remove, for likes.
        Action ba = new Action(ReqID.ZAN_DELE_ADD, tag);
        ba.params.put("id", String.valueOf(id));
        ba.params.put("op", String.valueOf(op));
        return ba;
    }


}
