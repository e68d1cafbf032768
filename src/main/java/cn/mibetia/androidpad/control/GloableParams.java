/*
 * Static, unsynchronized state shared by the whole app: context, user role, login flags, user data
 * lists, screen size, device type, server URLs and the image loader. Initialise fills the URLs,
 * size fields and device type. Controller opens preferences under SP_NAME, and MessageControl uses
 * context to show toasts. UserRole converts between role constants and their numeric codes.
 */
package cn.mibetia.androidpad.control;

import android.content.Context;

import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.RelationInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 全局变量
 */
public class GloableParams {
	public static final boolean DEBUG = true;
	public static Context context;
	/**
	 * Every session starts as STUDENT until some other code assigns a different role.
	 */
	public static UserRole userRole = UserRole.STUDENT;

	/**
	 * Starts as an empty string, while PHONENO, EMAIL and LEXIN stay null until they are assigned.
	 */
	public static String SHELFNO = "";
	public static String PHONENO;
	public static String EMAIL;
	public static String LEXIN;
	/**
	 * Set by Initialise from the screen width: 32 when the width is above 1024, otherwise 64.
	 */
	public static int PICNO;
	public static int HEADERNO = 2;

	/** 登录状态 */
	public static boolean LOGINSTATE = false;
	public static boolean SERVICE_ALIVE;
	/** 班级列表 */
	public final static List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
	/** 好友列表 */
	public final static List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/** 子班级列表 */
	public final static List<ClassInfo> childClassInfos = new ArrayList<ClassInfo>();
	/** 班级会员同步列表 */
	public static Map<String, RelationInfo> relationInfos = new HashMap<String, RelationInfo>();
	
	// 是否有网
	public static boolean isConnect = true;

	public static String secret_key = "";
	/** 个人信息 */
	public static UserInfo userinfo = new UserInfo();
	/**
	 * Initialise sets WIDTH to the display width and HEIGHT to the display height minus the status
	 * bar height.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	public static int gradleno = 1;// 年级

	public static int schoolId = 100001;
	/**
	 * Initialise sets this to 34 on tablets and to CS.PHONE (35) on other devices.
	 */
	public static int devicetype;

	// 关闭页面的方式；true：登出 ;false:退出.
	/** 是否退出软件 */
	public static boolean userExit = false;
	public static boolean KEEP_ALIVE;
	public static final int DATABASES_VERSON = 1;

	public static int currentIn;// 当前做班级同步时的个数

	/**
	 * Lower-case "hanwen" differs from CS.SP_NAME "HANWEN". This one is the name that Controller
	 * passes to SpUtil.init.
	 */
	public static final String SP_NAME = "hanwen";
	/** 服务器地址 */
	public static String URL_D;

	/**
	 * All of the URL fields stay null until Initialise.initServer assigns them.
	 */
	public static String URL_S;

	public static String URL_I;

	public static String URL_IS;

	public static String URL_IMG;

	public static String URL_C;
	public static ImageLoader imageloader;
	public static DisplayImageOptions cacheoption;

	// 支付地址
	public static final String PAY = "http://c8.reader.example/pay.html";
	// 支付回调地址
	public static final String PAY_SCCUESS = "http://c8.reader.example/pay_succeed.html?orderid=";

	/**
	 * Each role carries a numeric code: 1, 10, 20 or 30.
	 */
	public enum UserRole {
		STUDENT(1), TEACHER(10), FAMILY(20), TEACHERFAMILY(30);
		private UserRole(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}

		/**
		 * Reverse lookup from a numeric code to its role. Any code other than the four listed
		 * returns null, for example checkUserRole(5), so callers must handle null.
		 */
		public static UserRole checkUserRole(int value) {
			switch (value) {
			case 1:
				return UserRole.STUDENT;
			case 10:
				return UserRole.TEACHER;
			case 20:
				return UserRole.FAMILY;
			case 30:
				return UserRole.TEACHERFAMILY;
			}
			return null;
		}

		/**
		 * This overloads equals for a UserRole argument rather than overriding equals(Object). It
		 * compares identity, which gives the same answer as Object.equals for enum constants.
		 */
		public boolean equals(UserRole role) {
			return this == role;
		}
	}
}
