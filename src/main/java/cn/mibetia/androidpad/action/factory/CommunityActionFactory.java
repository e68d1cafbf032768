package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;

/**
 * 社区接口创建
 *
 */
public class CommunityActionFactory {

    /**
     * 得到图书排行榜
     * begin 类型Int 开始索引
     * count 类型 Int 查询条数
     * type 类型Int 排行榜类型1：校园最受欢迎者，0：全网最受欢迎者 3:校园阅读达人 4：全网阅读达人
     * soar 类型 Int 是否飙榜  1：本月飙榜   0：全部
     *
     * @param tag
     * @return
     */
    public static Action getBookRank(int begin, int count, int type, int soar, String tag) {
        // All four values are always sent, so the caller must choose a valid type and soar code
        // rather than leave them out.
        Action ba = new Action(ReqID.BOOK_RANK, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("type", String.valueOf(type));
        ba.params.put("soar", String.valueOf(soar));
        return ba;
    }

    /**
     * 同学排行榜
     * begin 类型Int 开始索引
     * count 类型 Int 查询条数
     * type 类型Int 排行榜类型 1：校园最美同学0：本班同学藏书排行1：年级同学藏书排行 2：校园同学阅读时长排行
     * 3：本班同学阅读时长排行
     * 4：年级同学阅读时长排行5：学生最美同学（班里的同学投票选出）6：学生最美同学（全校的同学投票选出）7：达人同学
     *
     * @param tag
     * @return
     */
    public static Action getStudentRank(int type, int classid, int gradeno, int begin, int count, String tag) {
        // classid and gradeno are sent for every rank type. Types that do not use them still need
        // a placeholder value.
        Action ba = new Action(ReqID.STUDENT_RANK, tag);
        ba.params.put("begin", String.valueOf(begin));
        ba.params.put("count", String.valueOf(count));
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("gradeno", String.valueOf(gradeno));
        ba.params.put("type", String.valueOf(type));
        return ba;
    }

    /**
     * 获取书籍统计信息
     * guids 类型String 书籍标识符集合
     *
     * @param tag
     * @return
     */
    public static Action getBookStatisInfo(String guids, String tag) {
        // guids is one string; the caller joins several book ids into it.
        Action ba = new Action(ReqID.BOOK_STATIS_INFO, tag);
        ba.params.put("guids", guids);
        return ba;
    }

    /**
     * 获取用户统计信息
     * shelfno 类型String 书柜号
     *
     * @param tag
     * @return
     */
    public static Action getUserStatisInfo(String shelfno, String tag) {
        // shelfno is a string here, unlike the int classid used in the class request.
        Action ba = new Action(ReqID.USER_STATIS_INFO, tag);
        ba.params.put("shelfno", shelfno);
        return ba;
    }

    /**
     * 获取班级统计信息
     * classid 类型int 班级id
     * guid 类型String 书籍guid
     *
     * @param tag
     * @return
     */
    public static Action getClassStatisInfo(int classid, String guid, String tag) {
        // Pairs a class with one book, so the result is for that book within the class.
        Action ba = new Action(ReqID.CLASS_STATIS_INFO, tag);
        ba.params.put("classid", String.valueOf(classid));
        ba.params.put("guid", guid);
        return ba;
    }

    /**
     * 发布新闻 (待用)
     * text 类型String 新闻内容
     * pic  类型String 新闻图片,压缩编码之后的字符串
     *
     * @param tag
     * @return
     */
    public static Action releaseNews(String text, String pic, String tag) {
        // pic is sent as the caller's already-encoded string; nothing is compressed or encoded
        // here.
        Action ba = new Action(ReqID.RELEASE_NEWS, tag);
        ba.params.put("text", text);
        ba.params.put("pic", pic);
        return ba;
    }

    /**
     * 获取提示
     * 没有参数
     *
     * @param tag
     * @return
     */
    public static Action getNotifation(String tag) {
        // Takes no request parameters; only the tag is attached.
        return new Action(ReqID.GET_NOTIFY, tag);
    }

    /**
     * 推荐一本书
     * guid 类型String 书籍guid
     * stars 类型int 评分数目
     *
     * @param tag
     * @return
     */
    public static Action recommendScore(String guid, int stars, String tag) {
        // stars is sent as is, with no range check.
        Action ba = new Action(ReqID.RECOMMEND_SCORE, tag);
        ba.params.put("guid", guid);
        ba.params.put("stars", String.valueOf(stars));
        return ba;
    }

    /**
     * 获取推荐书籍评分
     * guid类型 String 书籍guid
     *
     * @param tag
     * @return
     */
    public static Action getRecommendScore(String guid, String tag) {
        Action ba = new Action(ReqID.GET_RECOMMEND_SCORE, tag);
        ba.params.put("guid", guid);
        return ba;
    }

}
