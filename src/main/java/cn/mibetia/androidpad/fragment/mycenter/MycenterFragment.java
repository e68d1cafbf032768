/*
 * Builds the personal-centre screen: it fills the header, membership days and role-dependent class
 * details from GloableParams, then sends asynchronous requests through RequestManager, each tagged
 * with the shared TAG. The responses come back through onEventMainThread on Controller.eventBus,
 * which is registered in onResume and unregistered in onPause, and they update the counters on the
 * tab buttons. Each tab swaps a child fragment into mycenter_ll_container and recolours the tabs.
 * Changing the avatar runs popup, then camera or album, then the crop activity (request 2), then
 * getImageToView, which fills the static bytes, then modifyUserHead, which uploads them. The inner
 * RequestStat registers on the bus separately to fetch the stored avatar once.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.PrivateLetterActionFactory;
import cn.mibetia.androidpad.action.factory.ReadHistoryActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.buissutil.UserGradeUtil;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.GloableParams.UserRole;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.MessageInfo;
import cn.mibetia.androidpad.db.bean.NotifyData;
import cn.mibetia.androidpad.db.bean.ReadHistory;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.engine.bean.ClassUser;
import cn.mibetia.androidpad.fragment.login.LoginFragment;
import cn.mibetia.androidpad.fragment.myclass.ClassFragment;
import cn.mibetia.androidpad.fragment.userdetail.rechange.RechangeFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalrenex.SpUtil;
import com.jalrenex.binary.BinaryUtil;
import com.jalrenex.img.BitmapUtil;
import com.jalrenex.phone.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MycenterFragment extends BaseFragment {
	/**
	 * Holds the student fragment after the class/student tab shows it; no other path in this class
	 * writes it.
	 */
	Fragment currfragment;
	@ViewInject(value = R.id.iv_drop)
	private ImageView iv_drop;
	@ViewInject(value = R.id.member_day_front)
	private TextView member_day_front;
	@ViewInject(value = R.id.member_days)
	private TextView member_days;
	/**
	 * Values meant for changeType, which setChnageType stores statically, so every instance sees
	 * the same value.
	 */
	public static final int NORMAL = 0;
    public static final int HISTORY_CHANGE = 1;
	public static final int DYNAMIC_CHANGE = 2;
	public static final int MESSAGE_CHANGE=3;
	/**
	 * Static, so shared by all instances: getImageToView fills it with the encoded 300×300 bitmap,
	 * and onActivityResult passes it to modifyUserHead right after.
	 */
	public static byte [] bytes; 
	public static void setChnageType(int type){
		changeType=type;
	}
	public static int changeType;
	/**
	 * The isRegistered check stops a second registration when the fragment resumes repeatedly;
	 * paired with onPause, responses that arrive while paused are not handled here.
	 */
	public void onResume(){
		super.onResume();
		if(!Controller.eventBus.isRegistered(this)){
			Controller.eventBus.register(this);
		}
	};
	@ViewInject(value = R.id.rechange)
	private Button rechange;
	public void onPause() {
		super.onPause();
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
	}
	/**
	 * Random per class load and static, so all instances share it; every request sent here carries
	 * it, and onEventMainThread acts on successes only when event.tag matches it.
	 */
	private static final String TAG = UUID.randomUUID().toString();
	private RelativeLayout mycenter_ll_container;
	private View view;
	@ViewInject(value = R.id.grade)
	private TextView grade;
	@ViewInject(value = R.id.user_name)
	private TextView user_name;
	@ViewInject(value = R.id.user_level)
	private ImageView user_level;
	@ViewInject(value = R.id.user_school)
	private TextView user_school;
	@ViewInject(value = R.id.user_class)
	private TextView user_class;
	@ViewInject(value = R.id.user_stuno)
	private TextView user_stuno;
	@ViewInject(value = R.id.user_exit)
	private Button user_exit;
	@ViewInject(value = R.id.mycenter_bt_dynamic)
	private Button mycenter_bt_dynamic;
	@ViewInject(value = R.id.mycenter_bt_message)
	private Button mycenter_bt_message;
	@ViewInject(value = R.id.mycenter_bt_read_history)
	private Button mycenter_bt_read_history;
	@ViewInject(value = R.id.mycenter_bt_class_student)
	private TextView mycenter_bt_class_student;
	@ViewInject(value = R.id.bt_modify_password)
	private Button bt_modify_password;
	@ViewInject(value = R.id.mycenter_tv_header)
	private ImageView mycenter_tv_header;
	@ViewInject(value = R.id.ll_class_student)
	private LinearLayout ll_class_student;
	@ViewInject(value = R.id.iv_header_sex)
	private ImageView iv_header_sex;
	EditText et_password_old;
	EditText et_password_new;
	EditText et_password_reset;
	FragmentFriends stuFrag;
	MessageFragment messageFrag;
	private ReadHistoryFragment hisFragment;
	FragmentNote noteFrag;
	PopupWindow pop_select;
	/**
	 * Rebuilt by setInfo with one entry per own class plus one per child matched to a child class;
	 * ClassAdapter and the class picker popup read it directly.
	 */
	private List<ClassUser> classUsers = new ArrayList<ClassUser>();
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private RechangeFragment dialog;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for album and camera; onActivityResult compares against the literals 100, 101
	 * and 2 (crop) rather than these fields.
	 */
	private final int IMAGE_CODE = 100;
	private final int CAPTURE_CODE = 101;
	PopupWindow pw;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across calls, so inflation and injection happen once; the
		// EXIT response sets view to null so the next call inflates again. The three calls below
		// still run on every call, re-sending requests and re-attaching listeners.
		if (view == null) {
			view=inflater.inflate(R.layout.mycenter_layout, container, false);
			mycenter_ll_container = (RelativeLayout) view
					.findViewById(R.id.mycenter_ll_container);
			ViewUtils.inject(this, view);
		}
		initData();
		getUserHeader();
		getInfo();
		return view;
	}
	private void getInfo(){
		// The dynamics and read-history requests always go out; the student list is requested only
		// for the first own class, and only when classInfos is non-empty.
		Action action=DynamicActionFactory.getUserDynamic(GloableParams.userinfo.getShelfno(),1,1,0,0,TAG);
		RequestManager.execute(action);
		Action risAction=ReadHistoryActionFactory.createGetUserReadHistoryDataAction(TAG);
		RequestManager.execute(risAction);
		List<ClassInfo> list=GloableParams.classInfos;
		if(list.size()>0){
			Action studentList=LoginActionFactory.getStudentList(list.get(0).getClassid(),"1",TAG);
			RequestManager.execute(studentList);
		}
	}
	/**
	 * 获得用户头像
	 */
	private void getUserHeader() {
		// Sex 0 or 1 picks profile_male and 2 picks profile_female for the badge; any other value
		// leaves the badge background unchanged.
		int sex = GloableParams.userinfo.getSex();
		Bitmap originalBitmap;
		if(sex==1||sex==0){
			originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_male);
			if (originalBitmap != null) {
				Drawable drawable = new BitmapDrawable(originalBitmap);
				iv_header_sex.setBackgroundDrawable(drawable);
			}
		}else if(sex==2){
			originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_female);
			if (originalBitmap != null) {
				Drawable drawable = new BitmapDrawable(originalBitmap);
				iv_header_sex.setBackgroundDrawable(drawable);
			}
			
		}
		// Each call creates a new RequestStat that registers itself on the bus until its own
		// response arrives, so repeated onCreateView calls add listeners.
		new RequestStat().onRequest(GloableParams.userinfo,sex,mycenter_tv_header);
	}
	/**
	 * 裁剪
	 */
	private Bitmap cutCrcular(Bitmap bm){
		// The buffer holds width × width pixels and getPixels fills at most width rows, so a taller
		// bitmap keeps its top square. The clip radius is half the width, so a 300×300
		// bitmap is clipped to a 150 px circle. The copy at the end makes it mutable so the border
		// can be drawn on it.
		int radius = bm.getWidth();
		int height = Math.min(radius, bm.getHeight());
		int[] buf = new int[radius * radius];
		bm.getPixels(buf, 0, radius, 0, 0, bm.getWidth(),
				height);
		BitmapUtil.clipCircular(buf, radius / 2);
		Bitmap bmp = Bitmap.createBitmap(buf, bm.getWidth(),
				height, Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
		BitmapUtil.drawCircleBorder(bmp, Color.GRAY, 3);
		return bmp;
	}
	/**
	 * 初始化信息
	 */
	private void initData() {
		// Reads GloableParams.userRole here, while setClassInfo derives the role from
		// userinfo.getUsertype().
		if(GloableParams.userRole.equals(UserRole.STUDENT)){
			grade.setText("等级："+UserGradeUtil.getNickName(GloableParams.userinfo.getCredits(), GloableParams.userinfo.getSex()));
		}else{
			grade.setVisibility(View.GONE);
		}
		// Its SEND_MESSAGE_LIST response sets the message count and then chains getUserInfo, which
		// refreshes the membership days.
		Action action = PrivateLetterActionFactory.getMessageList(0, 1, 1, 1, TAG);
		RequestManager.execute(action);	
		setMemberDays();
		ll_class_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With neither own classes nor child classes there is nothing to list, so the tab
				// shows a toast and stops before any recolouring.
				if(GloableParams.classInfos.size()<=0&&GloableParams.childClassInfos.size()<=0){
					showToast("您无法访问此页面！");
					return;
				}
				setStudentClickText(ll_class_student);
				// Built once: classID is the first own class, or the first child class when there
				// are no own classes; later choices come from the popup, which replaces stuFrag.
				if(stuFrag==null){
					stuFrag = new FragmentFriends();
					Bundle args = new Bundle();
					args.putInt("currentFrag", 1);
					if(GloableParams.classInfos.size()>0){
						args.putInt("classID", GloableParams.classInfos.get(0).getClassid());
					}
					if(GloableParams.classInfos.size()==0&&GloableParams.childClassInfos.size()>0){
					   args.putInt("classID", GloableParams.childClassInfos.get(0).getClassid());
					}
					stuFrag.setArguments(args);
				}
				// The first click shows the fragment; a click while it is visible opens the class
				// picker, but only when there is more than one class entry and no picker is
				// already open.
				if (!stuFrag.isVisible()) {
					currfragment=stuFrag;
					replaceChildFragment(R.id.mycenter_ll_container,
							stuFrag,MycenterFragment.this);
					}else if (classUsers.size()>1&&(pop_select==null||!pop_select.isShowing())) {
						showPopWindow(ll_class_student);
					}
				}
			});
		// initHistory runs last, so read history is the tab selected when the screen opens.
		setClassInfo();
		initHistory();
	}
	/**
	 * Days are whole seconds divided by 86400 and truncated toward zero. With 1.5 days left,
	 * 129600/86400 gives 1. With 3600 s left, the result 0 is bumped to 1 because leaveTime > 0.
	 * With 3600 s past expiry, -3600/86400 truncates to 0, so "0天" is still shown. Two days past
	 * gives -2, which hides the counter and offers "成为会员".
	 */
	private void setMemberDays() {
		int time = (int) (System.currentTimeMillis()/1000);
		int membertime = GloableParams.userinfo.getMember();
		int day=((membertime-time)/(24*60*60));
		int leaveTime = membertime-(int) (System.currentTimeMillis()/1000);
		if(leaveTime>0&&day==0){
			day=day+1;
		}
		StringBuilder sb=new StringBuilder();
		if(day>-1){
			sb.append(day).append("天");
			member_days.setText(sb.toString());
			rechange.setText("充值续费");
		}else{
			member_day_front.setVisibility(View.GONE);
			member_days.setVisibility(View.GONE);
			user_level.setVisibility(View.INVISIBLE);
			rechange.setText("成为会员");
		}
		rechange.setVisibility(View.VISIBLE);
	}
	@OnClick(value = { R.id.rechange })
	public void rechange(View v){
		// A new RechangeFragment is made only when none exists or the previous one is not visible,
		// so repeated taps don't stack dialogs.
		if(dialog==null||!dialog.isVisible()){
			dialog = RechangeFragment.create();
			Bundle args=new Bundle();
			dialog.setArguments(args);
			dialog.show(getFragmentManager(), TAG);
		}
	}	
	/**
	 * 设置WoDe信息页面个人信息 
	 */
	private void setClassInfo() {
		String name=GloableParams.userinfo.getName();
		switch (UserRole.checkUserRole(GloableParams.userinfo.getUsertype())) {
		case STUDENT:
			List<ClassInfo> classinfos = GloableParams.classInfos;
			if (classinfos.size() > 0) {
				user_school.setText(classinfos.get(0).getSchool());
			}
			List<ClassInfo> classinfos1 = GloableParams.classInfos;
			if (classinfos1 != null && classinfos1.size() > 0) {
				user_class.setText(classinfos1.get(0).getName());
			}
			break;
		case TEACHERFAMILY:
			name+="(老师)";
			user_level.setVisibility(View.VISIBLE);
			rechange.setVisibility(View.VISIBLE);
			user_level.setBackgroundDrawable(getDrawable(R.drawable.bt_v));
			setInfo();
			break;
		case TEACHER:
			rechange.setVisibility(View.INVISIBLE);
			setInfo();
			break;
		case FAMILY:
			setInfo();
			break;
		}
		user_name.setText(name);
	}
	private void setInfo() {
		// Own and child classes are counted together; the drop arrow appears only when there are
		// at least two, which is when the picker can offer a choice.
		int size=GloableParams.classInfos.size()+GloableParams.childClassInfos.size();
		if(size>0){
			if(size>1){
				iv_drop.setVisibility(View.VISIBLE);
			}
			classUsers.clear();
			// For non-FAMILY roles user_school is overwritten on every pass, so it ends up holding
			// the last own class's school. Own classes enter classUsers with an empty student
			// name.
			for (int i = 0; i < GloableParams.classInfos.size(); i++) {
				ClassInfo obj = GloableParams.classInfos.get(i);
				if (i == 0&&GloableParams.userRole!=UserRole.FAMILY) {
					user_school.setText(obj.getSchool());
				}
				if(GloableParams.userRole!=UserRole.FAMILY){
					user_school.setText(obj.getSchool());
				}
				classUsers.add(new ClassUser(obj.getClassid(), "", obj.getName()));
			}
			// Each child record in userInfos is matched to child classes by the classid in its
			// extend JSON. For example, own classes A and B plus one child in class C give
			// classUsers [A, B, C+child], and user_class reads "A    B    C  child".
			List<UserInfo> us = GloableParams.userInfos;
			for (int j = 0; j < us.size(); j++) {
				// A child whose extend holds no classid matches no class.
				JSONObject extendObj = JSON.parseObject(us.get(j).getExtend());
				Integer classid = extendObj == null ? null : extendObj.getInteger("classid");
				for (int i = 0; i < GloableParams.childClassInfos.size(); i++) {
					ClassInfo obj = GloableParams.childClassInfos.get(i);
					// classid is an Integer unboxed against an int, so the match is by value; the
					// null check keeps unboxing from failing for children without a classid.
					if (classid != null && classid == obj.getClassid()) {
						classUsers.add(new ClassUser(obj.getClassid(), us.get(j).getName(),obj.getName()));
					}
					if (i == 0&&GloableParams.userRole!=UserRole.FAMILY) {
						user_school.setText(obj.getSchool());
					}
				}
			}
			// The first entry, an own class when one exists, becomes the label on the
			// class/student tab.
			ClassUser classUser=classUsers.get(0);
			mycenter_bt_class_student.setText(classUser.getClassName()+"     "+classUser.getStudentName());
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<classUsers.size();i++){
				ClassUser cu=classUsers.get(i);
				sb.append(cu.getClassName()).
				append("  ").append(cu.getStudentName());
			}
			user_class.setText(sb.toString());
		}
	}
	/**
	 * 用户退出登录
	 */
	@OnClick(value = { R.id.user_exit })
	public void exitLogin(View v) {
		// On a successful EXIT response onEventMainThread removes "shelfno" from SpUtil and clears
		// the cached view.
		Action action = LoginActionFactory.exitLogin(TAG);
		RequestManager.execute(action);
	}

	/**
	 * 退出登录后回到登录界面
	 */
	@Override
	public void unLogin() {
		// Replaces the whole R.id.container, not the child container, so the personal centre is
		// swapped out for the login screen.
		replaceFragment(R.id.container, new LoginFragment());
	}

	/**
	 * 显示自定义Dialog 修改密码
	 */
	@OnClick(value = { R.id.bt_modify_password })
	public void modifyPassword(View v) {
		// A new dialog is built on every click; the three fields are stored as members so
		// hideSoftKeyBroad can reach them later.
		final View view = View.inflate(context, R.layout.modify_pass_dialog,
				null);
		Button bt_save = (Button) view.findViewById(R.id.mycenter_modify_save);
		final Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		et_password_old = (EditText) view.findViewById(R.id.et_password_old);
		et_password_new = (EditText) view.findViewById(R.id.et_password_new);
		et_password_reset = (EditText) view
				.findViewById(R.id.et_password_new_reset);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		// The dialog can't be dismissed by an outside touch, is drawn at 80% opacity, and does not
		// dim the screen behind it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(view, 0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = 0.8f;
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    		if (!dialog.isShowing()) {
				dialog.show();
			}
		bt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i("", "点击了");
				String oldPass=et_password_old.getText().toString().trim();
				String newPass=et_password_new.getText().toString().trim();
				String newPassReset=et_password_reset.getText().toString().trim();
				// Empty fields are checked after trimming, so input made only of spaces counts as
				// empty.
				if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(newPassReset)) {
					PromptManager.showMyToast("密码不能为空");
					return;
				}
				try {
					// Allows only letters, digits and underscores, with no leading or trailing
					// underscore, and 5 to 31 characters. Combined with the 6–32 length check,
					// only 6 to 31 characters pass.
					String regularExpression="^(?!_)(?!.*?_$)[a-zA-Z0-9_]{5,31}+$";
				if (newPass.length()<6||newPass.length()>32||newPass.length()<6||newPass.length()>32||oldPass.length()<6||oldPass.length()>32) {
					PromptManager.showMyToast("密码长度必须在6-32之间");
				}else if (!newPass.equals(newPassReset)) {
					PromptManager.showMyToast("两次输入的密码不一致");
				}else if (newPass.matches(regularExpression)&&newPass.matches(regularExpression)&&oldPass.matches(regularExpression)) {
					// The old password is sent through KnlToken.GetPassMD5 and the new one as
					// typed. The dialog closes at once; success or failure is shown later by the
					// MODIFY_PASSWORD response in onEventMainThread.
					RequestManager.execute(LoginActionFactory.modifyPwd(null, GloableParams.SHELFNO, KnlToken.GetPassMD5(oldPass), newPass, TAG, false));
					hideSoftKeyBroad();
					dialog.dismiss();
				} else {
					PromptManager.showMyToast("输入密码格式错误");
				}} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					hideSoftKeyBroad();
					dialog.dismiss();
				}
			}
		});
	}

	/*
	 * 隐藏输入法键盘
	 */
	public void hideSoftKeyBroad() {
		// The null checks cover calls made before any password dialog has been opened, when the
		// fields are still unset.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (et_password_old!=null) {
			imm.hideSoftInputFromWindow(et_password_old.getWindowToken(), 0);
		}
		if (et_password_new!=null) {
			imm.hideSoftInputFromWindow(et_password_new.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_password_reset.getWindowToken(), 0);
		}
	}
	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		parserMessage(event);
		if (event.tag.equals(TAG) && event.reqid == ReqID.MODIFY_PASSWORD) {
			PromptManager.showMyToast(event.error == 0 ? "密码修改成功！" : "密码修改失败，请检查原密码！");
		}
		if (event.tag.equals(TAG) && event.error == 0) {
			switch (event.reqid) {
			case ReqID.EXIT:
				SpUtil.remove("shelfno");
				view=null;
				break;
			// The label is "消息(n)"; getSpan starts at 2, the length of "消息", so only "(n)" is
			// resized. Read history uses 4 for its four-character label.
			case ReqID.SEND_MESSAGE_LIST:
				MessageInfo messageInfo = (MessageInfo) event.t;
				String messCount = "消息(" + messageInfo.getTotal() + ")";
				SpannableString messSpan = getSpan(messCount,2);
				mycenter_bt_message.setText(messSpan);
				getUserInfo();
				break;
			case ReqID.GET_USER_DATA:
				// Replaces the global userinfo with the entry for SHELFNO and repeats the
				// setMemberDays arithmetic, but with a "会员剩余时间：" prefix on the text.
				Map<String, UserInfo> map = (Map<String, UserInfo>) event.t;
				GloableParams.userinfo = map.get(GloableParams.SHELFNO);
				int time = (int) (System.currentTimeMillis() / 1000);
				int membertime = GloableParams.userinfo.getMember();
				int day = ((membertime - time) / (24 * 60 * 60));
				int leaveTime = membertime
						- (int) (System.currentTimeMillis() / 1000);
				if (leaveTime > 0 && day == 0) {
					day = day + 1;
				}
				StringBuilder sb=new StringBuilder();
				if(day>-1){
					sb.append("会员剩余时间： ").append(day).append("天");
					member_days.setText(sb.toString());
					rechange.setText("充值续费");
				}else{
					member_days.setVisibility(View.GONE);
					user_level.setVisibility(View.INVISIBLE);
					rechange.setText("成为会员");
				}
				break;
			case ReqID.GET_USER_DYNAMIC:
				String strd="动态(" + event.params.get("count") + ")";
				SpannableString spand=getSpan(strd, 2);
				mycenter_bt_dynamic.setText(spand);
				break;
			case EngineID.GET_USER_READ_HISTORY_DATA:
				List<ReadHistory> historysList=(List<ReadHistory>) event.t;
				String strh="阅读历史(" + historysList.size() + ")";
				SpannableString spandh=getSpan(strh, 4);
				mycenter_bt_read_history.setText(spandh);
				break;
			case ReqID.GET_STUDENT_LIST:
				// The class/student tab shows a classmate count only for students; other roles
				// keep the class names set by setInfo.
				if(GloableParams.UserRole.checkUserRole(GloableParams.userinfo.getUsertype())==UserRole.STUDENT){
					List<UserInfo> userInfos=(List<UserInfo>) event.t;
					String studentCount="同学(" + userInfos.size() + ")";
					SpannableString stuSpand=getSpan(studentCount, 2);
					mycenter_bt_class_student.setText(stuSpand);
				}
				break;
			case ReqID.MODIFY_USER_HEADER:
				// Reposts the success under UIReqID.MODIFY_HEADER with tag "MODIFY_HEADER_TAG" so
				// other bus listeners can refresh their avatar.
				Action action=ResponseFactory.create(UIReqID.MODIFY_HEADER,"","MODIFY_HEADER_TAG");
				Controller.eventBus.post(action);
				break;
			}
		}
		if(event.reqid==UIReqID.CLOSE_BOOK){
			Action risAction=ReadHistoryActionFactory.createGetUserReadHistoryDataAction(TAG);
			RequestManager.execute(risAction);
		}
	}
	private void getUserInfo() {
		// The shelf number is wrapped in square brackets, e.g. "[123]", before being passed to the
		// request factory.
		Action action = UserInfoActionFactory.getUserInfo("["
				+ GloableParams.SHELFNO + "]", TAG);
		RequestManager.execute(action);
	}
	private void parserMessage(Action event) {
		// For a notification of type 11, newcount from its content is shown on the message badge
		// and the message list is fetched again so the tab count updates.
		if (event.reqid == UIReqID.NODTIFY) {
			NotifyData nd = (NotifyData) event.t;
			if (nd.getType() == 11) {
				Integer integer = nd.getContent().getInteger("newcount");
				message_toast.setVisibility(View.VISIBLE);
				message_toast.setText(integer.toString());
				Action action = PrivateLetterActionFactory.getMessageList(0, 1, 1, 1, TAG);
				RequestManager.execute(action);
			}
		}
	}
	@ViewInject(value = R.id.message_toast)
	TextView message_toast;

	/**
	 * Sets the text from start to the end to 14 dp (the true flag means dip units), leaving the
	 * label before it at the button's own size.
	 */
	private SpannableString getSpan(String str,int start) {
		SpannableString span = new SpannableString(str);
		span.setSpan(new AbsoluteSizeSpan(14, true), start, str.length(),
				256);
		return span;
	}

	/**
	 * A new ListView and PopupWindow are built on every call, 580 px wide and focusable, and
	 * dropped directly below the tab.
	 */
	private void showPopWindow(LinearLayout bt) {
		ListView lv_contact = new ListView(context);
		lv_contact.setPadding(10, 15, 10, 12);
		lv_contact.setBackgroundResource(R.drawable.recharge_bg);
		lv_contact.setSelector(new ColorDrawable(0));
		lv_contact.setDivider(getResources().getDrawable(R.drawable.limitline));
		lv_contact.setOnItemClickListener(new OnItemClickListener() {
			private long exitTime = 0;
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// exitTime starts at 0, so the first tap always passes; later taps within 500 ms
				// of the last accepted one are ignored.
				if ((System.currentTimeMillis() - exitTime) > 500) {
					exitTime = System.currentTimeMillis();
					pop_select.dismiss();
					ClassUser cu = (ClassUser) lv_contact.getItemAtPosition(position);
					mycenter_bt_class_student.setText(cu.getClassName()+"  "+cu.getStudentName());
					// A fresh FragmentFriends for the chosen classid replaces stuFrag, so the tab
					// shows that class until another pick.
					stuFrag = new FragmentFriends();
					Bundle args = new Bundle();
					args.putInt("currentFrag", 1);
					args.putInt("classID", cu.getClassid());
					stuFrag.setArguments(args);
					replaceChildFragment(R.id.mycenter_ll_container,stuFrag,MycenterFragment.this);
				}
			}
		});
		ClassAdapter classAdapter = new ClassAdapter();
		lv_contact.setAdapter(classAdapter);
		lv_contact.setCacheColorHint(0);
		lv_contact.setVerticalScrollBarEnabled(false);
		pop_select = new PopupWindow(lv_contact, 580,
				LayoutParams.WRAP_CONTENT, true);
		pop_select.setBackgroundDrawable(new ColorDrawable(0));
		pop_select.showAsDropDown(bt, 0, 0);

	}

	/**
	 * Backs the class picker: positions index straight into classUsers, and each row shows class
	 * name and student name.
	 */
	public class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return classUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contact_view;
			PrivateletterFragment.ContactHolder holder;
			// Recycled rows reuse the ContactHolder stored in the view's tag; new rows inflate
			// privateletter_send_item and store a holder.
			if (convertView != null) {
				contact_view = convertView;
				holder = (PrivateletterFragment.ContactHolder) contact_view.getTag();
			} else {
				holder = new PrivateletterFragment.ContactHolder();
				contact_view = View.inflate(context,R.layout.privateletter_send_item, null);
				holder.tv_name = (TextView) contact_view.findViewById(R.id.tv_select_contact);
				contact_view.setTag(holder);
			}
			holder.tv_name.setTextSize(20f);
			holder.tv_name.setTextColor(Color.BLACK);
			ClassUser classUser=	classUsers.get(position);
			holder.tv_name.setText(classUser.getClassName()+"  "+classUser.getStudentName());
			return contact_view;
		}
	}

	/**
	 * 消息列表
	 */
	@OnClick(value = { R.id.mycenter_bt_message })
	public void startFansFrag(View v) {
		// messageFrag is created once and reused; opening the tab hides the new-message badge that
		// parserMessage showed.
		setTextColor(mycenter_bt_message);
		if (messageFrag == null) {
			messageFrag = new MessageFragment();
			Bundle args = new Bundle();
			args.putInt("currentFrag", 2);
			args.putBoolean("isdetail", false);
			messageFrag.setArguments(args);
		}
		if (!messageFrag.isVisible()) {
			replaceChildFragment(R.id.mycenter_ll_container, messageFrag,this);
		}
		message_toast.setVisibility(View.GONE);
	}

	/**
	 * 阅读历史
	 */
	@OnClick(value = { R.id.mycenter_bt_read_history })
	public void startReadHistoryFrag(View v) {
		initHistory();
	}
	/**
	 * hisFragment is created once; the replace is skipped when it is already visible, so repeated
	 * taps don't reload it.
	 */
	private void initHistory(){
		// 设置标题栏颜色
		setTextColor(mycenter_bt_read_history);
		if (hisFragment == null) {
			hisFragment = new ReadHistoryFragment();
		}
		if (!hisFragment.isVisible()) {
			replaceChildFragment(R.id.mycenter_ll_container, hisFragment,this);
		}
	}
	/**
	 * 动态列表
	 */
	@OnClick(value = { R.id.mycenter_bt_dynamic })
	public void startDynamicFrag(View v) {
		// 设置标题栏颜色
		setTextColor(mycenter_bt_dynamic);
		// noteFrag is created once with currentFrag 2 and reused on later taps.
		if (noteFrag == null) {
			noteFrag = new FragmentNote();
			Bundle args = new Bundle();
			args.putInt("currentFrag", 2);
			noteFrag.setArguments(args);
		}
		if (!noteFrag.isVisible()) {
			replaceChildFragment(R.id.mycenter_ll_container, noteFrag,this);
		}
	}


	/**
	 * Resets all four tabs to black on light_gray, then paints the chosen button white on
	 * dark_green; the reset must come first or the highlight would be overwritten.
	 */
	private void setTextColor(Button view) {
		mycenter_bt_class_student.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_message.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_read_history.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_dynamic.setTextColor(context.getResources().getColor(
				R.color.black));
		view.setTextColor(context.getResources().getColor(
				R.color.text_color_white));
		ll_class_student.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		mycenter_bt_message.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		mycenter_bt_read_history.setBackgroundColor(context.getResources()
				.getColor(R.color.light_gray));
		mycenter_bt_dynamic.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		view.setBackgroundColor(context.getResources().getColor(
				R.color.dark_green));
	}

	/**
	 * Same reset as setTextColor, but the highlight background goes on the class/student
	 * LinearLayout while the white text goes on its inner TextView.
	 */
	private void setStudentClickText(LinearLayout view) {
		mycenter_bt_message.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_read_history.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_dynamic.setTextColor(context.getResources().getColor(
				R.color.black));
		mycenter_bt_class_student.setTextColor(context.getResources().getColor(
				R.color.text_color_white));
		mycenter_bt_message.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		mycenter_bt_read_history.setBackgroundColor(context.getResources()
				.getColor(R.color.light_gray));
		mycenter_bt_dynamic.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		view.setBackgroundColor(context.getResources().getColor(
				R.color.dark_green));
	}
	/**
	 * 显示头像选择
	 */
	@OnClick(value = R.id.iv_header_modify)
	public void showSelectWindow(View v) {
		showSelectHeader();
	}
	/**
	 * 出现自定义头像 弹窗
	 */
	private void showSelectHeader() {
		// A 180×150 dp popup below the avatar offers camera, album or cancel; a new PopupWindow is
		// built on each call.
		View view = View.inflate(context, R.layout.mycenter_edit_inofr_select_header, null);
		Button mycenter_edit_camera = (Button) view.findViewById(R.id.mycenter_edit_camera);
		Button mycenter_edit_album = (Button) view.findViewById(R.id.mycenter_edit_album);
		Button mycenter_edit_cancel = (Button) view.findViewById(R.id.mycenter_edit_cancel);
		pw = new PopupWindow(view,DensityUtil.dip2px(context, 180), DensityUtil.dip2px(context, 150), true);
		pw.setBackgroundDrawable(new ColorDrawable(0));// 设置背景透明
		pw.showAsDropDown(mycenter_tv_header);// 显示位置

		mycenter_edit_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();
				// The camera writes to faceImage.jpg in the external storage root;
				// onActivityResult rebuilds the same path for request 101.
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        File out = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		        Uri uri = Uri.fromFile(out);
		        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(openCameraIntent, 101);
			}
		});
		// 点击从相册
		mycenter_edit_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();
				 // Picks any image type from external media; the chosen Uri comes back in data for
				 // request 100.
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
				 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED); 
				 startActivityForResult(intent, 100); 
			}
		});
		// 点击取消按钮
		mycenter_edit_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();
			}
		});
	}
	/**
	 * activity返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {
			if (data == null) { 
				return; 
			} 
			try { 
				startPhotoZoom(data.getData()); 
			} catch (Exception e) {
				e.printStackTrace(); 
			} 
		}
		else {
			try { 
				if (requestCode == 101) {
					if(resultCode == Activity.RESULT_OK){
						File tempFile = new File(Environment.getExternalStorageDirectory() 
								+ File.separator  + "faceImage.jpg");
						startPhotoZoom(Uri.fromFile(tempFile));
					}
					return; 
				} 
				if (requestCode == 2 && data != null) { 
					getImageToView(data); 
					modifyUserHead(bytes);
				} 
			} catch (Exception e) {
				e.printStackTrace(); 
			} 
		}
	}
	/** 
	 * 裁剪图片方法实现 
	 * @param uri 
	 */

	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1, 200×200 crop with return-data, so the bitmap comes
		// back in the "data" extra that getImageToView reads, under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	/** 
	 * 显示裁剪之后的图片
	 * @param data 
	 */
	private void getImageToView(Intent data) {
		// The crop result is scaled to 300×300 without filtering; bytes are taken from the square
		// image before it is clipped to a circle for display.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Bitmap newBitmap=Bitmap.createScaledBitmap(photo, 300, 300, false);
			bytes=BinaryUtil.bitmap2Bytes(newBitmap);
			Bitmap bmp=cutCrcular(newBitmap);
			mycenter_tv_header.setImageBitmap(bmp);
		}
	}
	
	private void modifyUserHead(byte[] bytes) {
		// The uploaded string is Base64 with default flags, which include line breaks in the
		// output.
		Action action=UserInfoActionFactory.createModifyUserHeaderAction(Base64.encodeToString(bytes, Base64.DEFAULT),TAG);
		RequestManager.execute(action);
	}
	/**
	 * One-shot loader for the stored avatar: onRequest registers it and sends a request with its
	 * own random tag, and the first matching response unregisters it.
	 */
	public class RequestStat{
		private UserInfo info;
		private ImageView header;
		private int sex;
		private final String RequestStatTag=UUID.randomUUID().toString();
	public void onRequest(UserInfo info,int sex,ImageView header){	
		Controller.eventBus.register(this);
		this.info=info;
		this.header=header;
		this.sex=sex;
		Action action=UserInfoActionFactory.createGetUserHeaderPostAction(info.getShelfno(), 1, RequestStatTag);
		RequestManager.execute(action);
	}
	public void onEventMainThread(Action event){
		// Only responses carrying this instance's tag are handled, so the fragment's own bus
		// traffic doesn't trigger it.
		if(RequestStatTag.equals(event.tag)){
			Controller.eventBus.unregister(this);
	                Bitmap bm=(Bitmap) event.t;
	                if(bm!=null){
	                	// A returned bitmap is clipped, shown, and reposted as MODIFY_HEADER
	                	// addressed by ClassFragment's class name; a null result falls back to a
	                	// default image.
	                	Bitmap bmp=cutCrcular(bm);
	                	BitmapUtil.drawCircleBorder(bmp, Color.GRAY, 3);
	                	header.setImageBitmap(bmp);
	                	Action action=ResponseFactory.create(UIReqID.MODIFY_HEADER,bm,ClassFragment.class.getName());
	        			Controller.eventBus.post(action);
	                }else{
	                	setDefaultBitmap();
	                }
		}
	}
        /**
         * Picks a default by role and sex (2 chooses the woman drawable, any other value the man
         * drawable) and copies it as mutable so cutCrcular can draw a border on it. Roles not
         * listed leave bm null and the header unchanged.
         */
        private void setDefaultBitmap(){
        	    Bitmap bm=null;
		    switch (UserRole.checkUserRole(info.getUsertype())) {
		    case STUDENT:
		    	   if(sex==2){
		    		    bm=BitmapFactory.decodeResource(getResources(), R.drawable.student_woman).copy(Bitmap.Config.ARGB_8888, true);
		    	   }else{
		    		    bm=BitmapFactory.decodeResource(getResources(), R.drawable.student_man).copy(Bitmap.Config.ARGB_8888, true);
		    	   }
		    	   break;
		    case TEACHER:	
		    case FAMILY:
		    case TEACHERFAMILY:
		    	if(sex==2){
		    		bm=BitmapFactory.decodeResource(getResources(), R.drawable.teacher_woman).copy(Bitmap.Config.ARGB_8888, true);
	        	   }else{
	        		   bm=BitmapFactory.decodeResource(getResources(), R.drawable.teacher_man).copy(Bitmap.Config.ARGB_8888, true);
	        	   }
		    	   break;
		    }
		    if(bm!=null){
                header.setImageBitmap(cutCrcular(bm));
		    }
        }
	}
}
