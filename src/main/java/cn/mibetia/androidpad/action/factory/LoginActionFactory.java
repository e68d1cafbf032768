package cn.mibetia.androidpad.action.factory;

import android.text.TextUtils;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.GloableParams;

import com.jalrenex.SpUtil;

/**
 * @describe 系统登录Action构成
 */
public class LoginActionFactory extends ActionFactory {

    /**
     * @param devicetype 1为手机,2为pad
     * @param version    版本信息
     * @param tag
     * @return
     */
    public static Action createCheckVersonAction(int devicetype, String version, String tag) {
        // fortest is always sent as "1", whatever the caller passes.
        Action ba = new Action(ReqID.CHECK_VERSON, tag);
        ba.params.put("devicetype", valueOf(devicetype));
        ba.params.put("version", version);
        ba.params.put("fortest", valueOf(1));
        // Marks this action as the version check, apart from every other action built here.
        ba.isVersion = true;
        return ba;
    }


    public static Action createGetCheckNOAction(String tag) {
        return new Action(ReqID.GET_CHECKNO, tag);
    }


    /**
     * 取出本校的所有班级信息
     *
     * @param tag
     * @return
     */
    public static Action getSchoolClassInfos(String tag) {
        Action ba = new Action(ReqID.GET_SCHOOL_CLASSES, tag);
        // schoolId is read from GloableParams when the action is built, so it must be set before
        // this is called.
        ba.params.put("schoolid", valueOf(GloableParams.schoolId));
        return ba;
    }

    /**
     * 模板 Title 得到班级信息 Description 取出班级列表中的一个或多个班级信息 Url action=111 请求参数
     * classids string 班级ID集合
     * <p>
     * <p>
     * data  班级信息集合
     *
     * @param classids
     * @param tag
     * @return
     */
    public static Action getClassInfo(String classids, String tag) {
        // classids is one string holding one or more joined class ids.
        Action ba = new Action(ReqID.GET_CLASS_LIST, tag);
        ba.params.put("classids", classids);
        return ba;
    }

    /**
     * 模板 Title 得到教师信息 Description 取出班级下的所有老师信息 Url action=112 请求参数 classid int
     * 班级ID 0：进入系统所有教师信息 dataver string 客户端数据版本号（取自本地保存的版本号） data count int 个数 list
     * TeacherInfo 老师信息数组 ftagincs int 增量更新标识符
     *
     * @param classid
     * @param dataver
     * @param tag
     * @return
     */
    public static Action getTeacherList(int classid, String dataver, String tag) {
        Action ba = new Action(ReqID.GET_TEACHER_LIST, tag);
        ba.params.put("classid", valueOf(classid));
        // The dataver argument is never sent. The stored TEACHER_DATAVER value is sent instead, or
        // an empty string when none is saved.
        ba.params.put("dataver", SpUtil.getSp().getString("TEACHER_DATAVER", ""));
        return ba;
    }

    /**
     * Title 得到学生信息 Description 取出班级下的所有学生信息 Url action=113 请求参数 classid int
     * 班级ID 0：所有学生信息 dataver string 客户端数据版本号 data count int 个数 list
     * Studentinfo
     *
     * @param classid
     * @param dataver
     * @return
     */
    public static Action getStudentList(int classid, String dataver, String tag) {
        Action ba = new Action(ReqID.GET_STUDENT_LIST, tag);
        ba.params.put("classid", valueOf(classid));
        // dataver is sent only when a STUDENT_DATAVER value is stored. It is the argument that is
        // sent, not the stored value.
        if(!"".equals(SpUtil.getSp().getString("STUDENT_DATAVER", "")))
            ba.params.put("dataver", dataver);
        return ba;
    }

    /**
     * Description 创建修改密码动作，老师和家长调用修改密码是phoneno字段有值，学生是shelfno字段有值
     *
     * @param phoneno
     * @param shelfno
     * @param oldpassmd5
     * @param newpass
     * @param tag
     * @param isTeacher
     * @return
     */
    public static Action modifyPwd(String phoneno, String shelfno, String oldpassmd5, String newpass, String tag, boolean isTeacher) {
        Action ba = new Action(ReqID.MODIFY_PASSWORD, tag);
        // Exactly one identity key is sent: phoneno for a teacher, shelfno otherwise. The other
        // argument is ignored.
        if (isTeacher) {
            ba.params.put("phoneno", phoneno);
        } else {
            ba.params.put("shelfno", shelfno);
        }
        // The old password is sent under oldpassmd5, so the caller passes it already hashed;
        // newpass is sent as given.
        ba.params.put("oldpassmd5", oldpassmd5);
        ba.params.put("newpass", newpass);
        return ba;
    }

    /**
     * 模板 Title 登录系统 Description 返回系统登陆token Url action=120 请求参数 shelfno string
     * 书柜ID deviceid string 机器设备ID data id --integer token --string
     * startlogin--integer checkno_sys--string
     *
     * @param shelfno
     * @param lxtoken
     * @param deviceid
     * @param tag
     * @return
     */
    public static Action login(String shelfno, String lxtoken, String deviceid, String tag) {
        Action ba = new Action(ReqID.LOGIN, tag);
        // TextUtils.isEmpty is true for both null and "", so lxtoken is left out in either case.
        if (!TextUtils.isEmpty(lxtoken)) {
            ba.params.put("lxtoken", lxtoken);
        }

        ba.params.put("shelfno", shelfno);
        ba.params.put("deviceid", deviceid);
        return ba;
    }

    /**
     * 创建保持在线动作，action＝122
     *
     * @param tag
     * @return
     */
    public static Action createKeepLiveAction(String tag) {
        // Keep-alive request with no parameters; the caller decides how often to send it.
        return new Action(ReqID.KEEP_ALIVE, tag);
    }

    /**
     * 退出系统
     *
     * @return
     */
    public static Action exitLogin(String tag) {
        return new Action(ReqID.EXIT, tag);
    }

    /**
     * 获取在线用户
     *
     * @return
     */
    public static Action getUserOnLine(String str, String tag) {
        Action ba = new Action(ReqID.USER_ONLINE, tag);
        // str is sent as the users list without change, so the caller joins several users into it.
        ba.params.put("users", str);
        return ba;
    }


}
