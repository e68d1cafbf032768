/*
 * Server request ids, grouped by hundreds by feature, that Action.init writes into params as reqid
 * and that ActionParser uses to choose the URL, response type and scheduling. Values outside
 * ActionParser's lists get URL_I, JSON and single scheduling.
 */
package cn.mibetia.androidpad.action;

public class ReqID {

	/**
	 * The three image ids go to URL_IMG, return images and are scheduled concurrently.
	 */
	public static final int GET_ANNOTATION_IMAGE = 2900;

	public static final int GET_NEW_MESSAGE_IMAGE = 2902;

	public static final int GET_BANNER_IMAGE = 2903;

	/**
	 * 3001 to 3004 go to URL_D with JSON responses and concurrent scheduling.
	 */
	public static final int GET_TYPE_TREE = 3001;


	public static final int GET_TYPE_BOOK = 3002;

	public static final int GET_FREE_LIST = 3003;

	public static final int GET_FREE_BOOK_LIST = 3004;


	/**
	 * The book ids 3101 to 3106 all go to URL_D, but their handling splits: 3104 returns an image,
	 * 3105 bytes and the rest JSON; 3103 and 3105 are single-scheduled, the others concurrent.
	 */
	public static final int GET_BOOK_DATA = 3101;

	public static final int GET_BOOK_RESOURCE = 3102;


	public static final int GET_BOOK_IMAGELIST = 3103;


	public static final int GET_BOOK_IMAGE_POST = 3104;

	public static final int GET_BOOK_TEXT = 3105;

	public static final int GET_BOOK_IMAGE_GET = 3106;

	/**
	 * 3201 to 3204 go to URL_D, return bytes and run concurrently.
	 */
	public static final int GET_PAGE_DATA = 3201;


	public static final int GET_PAGE_MAPPING = 3202;


	public static final int GET_PAGE_FONTTYPE = 3203;


	public static final int GET_PAGE_SHSTM = 3204;


	/**
	 * Both retrieval ids go to URL_S with JSON responses and concurrent scheduling.
	 */
	public static final int BOOK_RETRIEVAL = 3301;


	public static final int POSITION_RETRIEVAL = 3302;


	/**
	 * Bookmark and sign ids occupy 501 to 507; none is listed in ActionParser.
	 */
	public static final int GET_MY_BOOK_SIGN = 501;

	public static final int ADD_BOOK_SIGN = 502;

	public static final int DELETE_BOOK_SIGN_RULE = 503;

	public static final int GET_BOOK_BOOKMARK = 504;

	public static final int ADD_BOOKMARK = 505;

	public static final int MODIFY_BOOKMARK = 506;


	public static final int DELETE_BOOKMARK = 507;


	public static final int ADD_POSTIL = 601;

	public static final int ADD_COMMENT = 602;

	public static final int DEL_POSTIL = 603;

	public static final int DEL_COMMENTS = 604;

	/**
	 * The two list queries sit at 610 and 611, apart from the add and delete ids 601 to 604.
	 */
	public static final int GET_USER_POSTILS	= 610;

	public static final int GET_USER_COMMENTS	= 611;


	public static final int GET_ATTENTION_FRIENDLIST = 701;

	public static final int GET_FANSLIST = 702;

	public static final int ADD_ATTENTION = 703;	

	public static final int CANCEL_ATTENTION = 704;

	public static final int DELETE_FANS = 705;


	/**
	 * Tag and shelf ids run from 301 to 310 but are declared out of numeric order, so go by the
	 * values, not the order of the lines; 302 is GET_USER_BOOK, declared further down.
	 */
	public static final int GET_TAG = 301;

	public static final int ADD_TAG = 303;

	public static final int DEL_TAG = 304;

	public static final int MODIFY_TAG_NAME = 305;


	public static final int MODIFY_TAG_ORDER = 306;


	public static final int COLLECT_BOOK = 308;


	public static final int SET_TAG_TO_BOOK = 307;


	public static final int DEL_BOOK = 309;


	public static final int CHANGE_BOOK_POSITION = 310;


	/**
	 * Dynamic ids span 901 to 924 in no set order; DELETE_DYNAMIC is 920, and
	 * ATTENTION_USER_DYNAMIC, declared last, is 903.
	 */
	public static final int GET_DYNAMIC_LIST = 901;

	public static final int GET_USER_DYNAMIC = 902;

	public static final int RELATION_USER_DYNAMIC = 904;

	public static final int DELETE_DYNAMIC = 920;

	public static final int GET_BOOK_DYNAMIC = 905;

	public static final int GET_USER_NOTE_DYNAMIC = 906;

	public static final int GET_POSTAIL_STATIS_INFO = 907;

	public static final int GET_POSTAIL_POSITION_LIST = 908;

	public static final int GET_DYNAMICS = 910;

	public static final int GET_USER_NOTE_STATIS = 916;

	public static final int GET_CLASS_NOTE_STATIS = 917;

	public static final int GET_REPLY = 911;

	public static final int GET_DYNAMICS_COMMNET_LIST = 913;

	public static final int GET_DYNAMICS_FLOWER_LIST = 914;

	public static final int GET_DYNAMICS_COMMUNITY_INFO = 915;

	public static final int GET_DYNAMICS_REPLY_LIST = 912;

	public static final int REPLY_DYNAMIC = 921;

	public static final int REPLY_REPLY = 922;

	public static final int FLOWER_DELE_ADD = 923;

	public static final int ZAN_DELE_ADD = 924;

	public static final int ATTENTION_USER_DYNAMIC = 903;


	public static final int GET_PRIVATE_LETTER_USERLIST = 1001;

	public static final int GET_PRIVATE_LETTERLIST = 1002;

	public static final int DELETE_PRIVATE_LETTERALL = 1003;

	public static final int DELETE_PRIVATE_LETTER = 1004;

	public static final int SEND_PRIVATE_LETTER = 1005;

	public static final int SEND_MESSAGE_COUNT = 1006;

	public static final int SEND_MESSAGE_LIST = 1007;

	public static final int SEND_CLASS_MESSAGE = 1008;



	public static final int BOOK_RECOMMEND = 1101;


	public static final int CLASS_RECOMMEND = 1102;


	public static final int GET_CLASS_RECOMMEND_COUNT = 1103;


	public static final int GET_CLASS_RECOMMEND = 1104;

	public static final int GET_TEACHER_RECOMMEND_CLASS = 1105;

	public static final int GET_TEACHER_RECOMMEND_BOOKS = 1106;

	public static final int BOOK_RANK = 801;

	public static final int STUDENT_RANK = 802;

	public static final int BOOK_STATIS_INFO = 803;


	public static final int USER_STATIS_INFO = 804;

	public static final int CLASS_STATIS_INFO = 805;


	public static final int RELEASE_NEWS = 807;

	public static final int GET_NOTIFY = 808;

	public static final int RECOMMEND_SCORE = 809;

	public static final int GET_RECOMMEND_SCORE = 810;

	/**
	 * 101 and 102 fall to the defaults: URL_I, JSON and single scheduling.
	 */
	public static final int CHECK_VERSON = 101;

	public static final int GET_CHECKNO = 102;


	/**
	 * Both header fetches return images but, being absent from urlParser, still go to URL_I; 202
	 * is the GET form and 201 the POST form.
	 */
	public static final int GET_USER_HEADER_GET = 202;

	public static final int GET_USER_HEADER_POST = 201;


	public static final int MODIFY_USER_HEADER = 203;



	public static final int GET_USER_DATA = 204;

	public static final int GET_USER_BOOK_STATIS = 205;

	public static final int OPEN_BOOK = 206;


	public static final int GET_USER_READ_HISTORY = 401;

	public static final int COMMIT_USER_READ_HISTORY = 402;


	public static final int DELETE_USER_READ_HISTORY = 403;



	public static final int GET_USER_BOOK = 302;


	public static final int GET_CLASS_LIST = 111;

	public static final int GET_TEACHER_LIST = 112;

	public static final int GET_STUDENT_LIST = 113;

	/**
	 * MODIFY_PASSWORD and LOGIN are the only ids routed to URL_IS; both stay JSON and
	 * single-scheduled.
	 */
	public static final int MODIFY_PASSWORD = 114;

	public static final int GET_SCHOOL_CLASSES = 110;

	public static final int LOGIN= 120; 


	public static final int EXIT = 121;


	/**
	 * Keep-alive and online ids are in neither ActionParser list, so they get the default single
	 * scheduling.
	 */
	public static final int KEEP_ALIVE = 122;


	public static final int USER_ONLINE= 123;

}
