/*
 * Constants shared across the app: preference key strings, role and login-mode codes, heat
 * weights, sort codes, bit-flag sets for book filters and book resources, a device-type code and
 * time ranges. Nothing here holds state. Other classes compare against these values or pass them
 * along. For example, MessageControl reads the stored shelf number with the SHELFNO key, and
 * Initialise writes PHONE into GloableParams.devicetype.
 */
package cn.mibetia.androidpad.control;

/**
 * 应用常量定义
 * 
 */
public interface CS {
	public static final String SP_NAME = "HANWEN";
	public static final String TEACHER_DATAVER = "TEACHER_DATAVER";
	public static final String STUDENT_DATAVER = "STUDENT_DATAVER";
	public static final String COMMIT_HISTORY = "COMMIT_HISTORY";
	public static final int STUDENT = 100;
	public static final int TEACHER = 100;
	public static final int NO_ERROR = 0;
	public static final int LOGIN_MODEL_STUDENT = 0;
	public static final int LOGIN_MODEL_TEACHER = 1;

	// 页面浏览热度
	public static final int READ_TOTAL = 11;
	// 收藏热度
	public static final int COLLECT_TOTAL = 1;
	// 发评热度
	public static final int DISCUSS_TOTAL = 3;

	// 荐花热度
	public static final int RECOMMEND_TOTAL = 10;

	// 评分热度
	public static final int SCORE_TOTAL = 4;

	// 点赞热度
	public static final int LEVER_TOTAL = 20;
	// 鲜花热度
	public static final int FLOWER_TOTAL = 21;
	//阅读模式
	public static final String READ_MODE = "READ_MODE";
	//保持常亮
	public static final String KEEPLIVE = "KEEPLIVE";
	//护眼模式
	public static final String EYESHIELD = "EYESHIELD";
	//批注
	public static final int ANNOTATION_TOTAL = 2;
	
	/**
	 * The sort codes run consecutively from 2 to 6, so each sort order has its own value.
	 */
	public static final int SORT_PUBLISHDATE = 2;
	public static final int SORT_COLLECTHOT = 3;
	public static final int SORT_RECOMMENDHOT = 4;
	public static final int SORT_COMMENTHOT = 5;
	public static final int SORT_READCOUNT = 6;

	public static final int RECOMMEND = -6; // 荐购 -6
	public static final int CLASSIFICATION = -5; // -5
	public static final int BARGAINPRICE = -4; // -4
	public static final int FREE = -3; // -3
	public static final int BOOKFILTER_NONE = 0;
	/**
	 * Each filter flag is a separate power of two, so flags can be combined with bitwise OR and
	 * tested with AND. For example, FREE | NEW gives 6, while NONE (0) sets no bit at all.
	 */
	public static final int BOOKFILTER_ALL = 1;
	public static final int BOOKFILTER_FREE = 2;
	public static final int BOOKFILTER_NEW = 4;
	public static final int BOOKFILTER_RECOMMEND = 8;
	public static final int BOOKFILTER_MARKDOWN = 16;
	/**
	 * The resource flags take the fourteen bits from 1 up to 8192 with no overlap. ORing every one
	 * of them gives 16383, and a single bit is tested with value & flag.
	 */
	public static final int BOOKRES_SPINE0 = 1;
	public static final int BOOKRES_SPINE1 = 2;
	public static final int BOOKRES_SPINE2 = 4;
	public static final int BOOKRES_FRONT0 = 8;
	public static final int BOOKRES_FRONT1 = 16;
	public static final int BOOKRES_FRONT2 = 32;
	public static final int BOOKRES_FRONT3 = 64;
	public static final int BOOKRES_BACK0 = 128;
	public static final int BOOKRES_BACK1 = 256;
	public static final int BOOKRES_BACK2 = 512;
	public static final int BOOKRES_READBASE = 1024;
	public static final int BOOKRES_DIR = 2048;
	public static final int BOOKRES_INTRO = 4096;
	public static final int BOOKRES_EXTEND = 8192;

	/**
	 * 0x23 is 35. Initialise stores it as the device type for non-tablets, while tablets get 34.
	 */
	public static final int PHONE = 0x23; // 手机
	public static final int JUSTINSTANTDATA_THREE = 1; // 仅下载最新三条

	/**
	 * WEEK, MONTH and QUARTER hold 7, 30 and 90, which match those periods counted in days.
	 * TIME_ALL is 0.
	 */
	public static final int TIME_ALL = 0;
	public static final int TIME_WEEK = 7;
	public static final int TIME_MONTH = 30;
	public static final int TIME_QUARTER = 90;

	public static final String LEXIN_APP_PACKAGE_NAME = "com.lexin";
	/**
	 * Preference key under which the shelf number is stored. MessageControl reads it back to log
	 * in again when the network returns.
	 */
	public static final String SHELFNO = "shelfno";
}
