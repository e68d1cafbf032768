/*
 * Constants for notice broadcasts: two extra keys, one broadcast action string and integer notice
 * type codes.
 */
package cn.mibetia.androidpad.net.task;

public interface NoticeValue {

	/**
	 * 广播传值的key
	 */
	public static final String NOTICE_TYPE = "NOTICE_TYPE";
	/**
	 * Key for the notice payload, paired with NOTICE_TYPE, which holds one of the codes below.
	 */
	public static final String NOTICE_CONTENT = "NOTICE_CONTENT";
	
	/**
	 * 广播ACTION
	 */
	public static final String ACTION_NOTICE_VALUE = "com.axs001.wm_hanwen.base.NOTICE_VALUE";

	/**
	 * 最新私信个数
	 */
	public final static int NEW_PRIVATE_LETTER = 0x0a;

	/**
	 * 新闻最新回复个数
	 */
	public final static int NEW_NEWS = 0x0b;

	/**
	 * 文库最新推荐个数
	 */
	public final static int NEW_RECOMMEND = 0x0c;
	
	 /**
	 * 文库最新购买个数
	 */
	public final static int NEW_PAYED = 0x0d;

	/**
	 * 用户名修改后通知
	 */
	public static final int USER_NAME_CHANGE = 0x14;

	/**
	 * 班级改变后通知
	 */
	public static final int USER_CLASS_CHANGE = 0x15;

	/**
	 * 用户类型修改后通知
	 */
	public static final int USER_TYPE_CHANGE = 0x16;

	/**
	 * 积分
	 */
	public final static int USER_JI_FEN = 0x18;
	
	/**
	 * 关注变化
	 */
	public final static int CARE_LIST_CHANGE = 0x17;

	/**
	 * 用户是否在线通知
	 */
	public static final int USER_ONLINE_STAT = 0x1E;
	
	/**
	 * 通知群成员变化
	 */
	public static final int MEMBER_CHANGED = 0x19;
	
	/**
	 * 孩子删除或添加
	 */
	public static final int CHILD_LIST_CHANGED = 0x1a;
	
	/**
	 * The codes are distinct but not declared in numeric order (CARE_LIST_CHANGE is 0x17 yet
	 * follows USER_JI_FEN at 0x18), so nothing should rely on their order.
	 */
	public static final int TEACHER_LIST_CHANGE = 0x28;
	public static final int STUDENT_LIST_CHANGE = 0x29;
	
	
}
