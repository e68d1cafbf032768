/*
 * Shows another user's profile, named by the "shelfno" intent extra. On creation it requests that
 * user's info and dynamic count under a random per-instance TAG, and onEventMainThread fills the
 * name, grade, class, school and counts from replies carrying that tag. The user-data reply starts
 * more work: it shows the shelf fragment, requests class info and loads the avatar. Buttons switch
 * the lower container between the shelf and notes fragments, or open a private-letter dialog that
 * the send reply clears and closes. The static FragmentNote.isFriendNote flag is set here and
 * cleared in onDestroy.
 */
package cn.mibetia.androidpad.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseActivity;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.action.factory.FriendActionFactory;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.PrivateLetterActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.buissutil.UserGradeUtil;
import cn.mibetia.androidpad.buissutil.UserInfoUtil;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.GloableParams.UserRole;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.mycenter.FragmentNote;
import cn.mibetia.androidpad.fragment.userdetail.OtherUserShelfFragment;
import cn.mibetia.androidpad.util.ExceptionUtil;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.jalrenex.FragmentUtils;
import com.jalrenex.phone.PhoneStateUtil;

import java.util.Map;
import java.util.UUID;

public class MycenterFriendsDetailActivity extends BaseActivity implements OnClickListener {
	private Button bt_collect_book;
	private Button bt_detail_dynamic;
	private Button bt_head;
	private TextView tv_grade;
	private TextView tv_grade_text;
	private TextView tv_nickName;
	private Button mycenter_bt_send_letter;
	private String shelfnumber;//他人书架号
	private TextView is_online,friend_detail_last_page;
	private TextView user_tv_class;
	private TextView tv_schoolname;
	Context context;
	public static boolean isCommunityFriends = false;	// 是否从圈子进入
	/**
	 * Copy of shelfnumber taken in onCreate; the attention and private-letter requests send to
	 * this field rather than shelfnumber.
	 */
	private String cacheShelfno;			// 缓存的他人书架号
	/**
	 * Read from the intent with default 0, which shows as offline; any other value shows online.
	 */
	private int isOnline;
	/**
	 * Random per instance, so onEventMainThread ignores replies on the shared bus that were
	 * requested by other screens.
	 */
	private String TAG = UUID.randomUUID().toString();

	public static boolean isReplyDetail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration is dropped in onPause and restored in onResume, so replies are handled only
		// while this activity is in the foreground.
		if(!Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.register(this);
		}
		setContentView(R.layout.mycenter_information_friends);
		
		initView();
		// Static flag set again by startNoteFragment and cleared in onDestroy.
		FragmentNote.isFriendNote = true;
		Intent intent =getIntent();
		shelfnumber = intent.getStringExtra("shelfno");
		isOnline=intent.getIntExtra("isOnline", 0);
		cacheShelfno = shelfnumber;
		// On one's own profile the send-letter button is hidden.
		if (TextUtils.equals(shelfnumber, GloableParams.userinfo.getShelfno())) {
			mycenter_bt_send_letter.setVisibility(View.GONE);
		}
		initUserData(shelfnumber);
	}

	private void initUserData(String shelfnumber) {
		Action action = UserInfoActionFactory.getUserInfo(
				"['" + shelfnumber + "']", TAG);
		RequestManager.execute(action);
		
		// Only the reply's "count" param is used, to label the dynamic button.
		Action action2= DynamicActionFactory.getUserDynamic(shelfnumber, 1, 1, 0, 0, TAG);
		RequestManager.execute(action2);
		
		if(isOnline==0){
			is_online.setText("离线");
			is_online.setTextColor(context.getResources().getColor(R.color.text_color_black));
		}else{
			is_online.setTextColor(context.getResources().getColor(R.color.red2));
			is_online.setText("在线");
		}
	}
	public void onPause() {
		super.onPause();
		if(Controller.eventBus.isRegistered(this))
			Controller.eventBus.unregister(this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		if(!Controller.eventBus.isRegistered(this))
			Controller.eventBus.register(this);
	}

	boolean isMyFri = false;
	boolean isMycare = false;
	private UserInfo userInfo;
	public static int userType;
	String shelfno = null;

	/**
	 * Error 130 finishes the activity whatever the tag, and handling then goes on; the switch
	 * below runs only for events carrying this instance's TAG, keyed by reqid.
	 */
	public <T> void onEventMainThread(Action event) {
		if(event.error == 130) {
			this.finish();
		}
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_CLASS_LIST:
				Map<String, ClassInfo> map = (Map<String, ClassInfo>)event.t;
				String classid = event.params.get("classids");
				// Drops the first and last characters, e.g. "[12]" becomes "12", undoing the
				// brackets added when the request was built under GET_USER_DATA.
				classid =classid.substring(1, classid.length()-1);
				ClassInfo classInfo = map.get(classid);
				// userInfo was set by the GET_USER_DATA reply that issued this request. FAMILY has
				// no case, so class and school stay unchanged for that role.
				switch (UserRole.checkUserRole(userInfo.getUsertype())){
				case STUDENT:
					user_tv_class.setText(classInfo.getName());
					tv_schoolname.setText(classInfo.getSchool());
					break;
				case TEACHER:
					user_tv_class.setText(classInfo.getName());
					tv_schoolname.setText(classInfo.getSchool());
					break;
				case TEACHERFAMILY:
					user_tv_class.setText(classInfo.getName());
					tv_schoolname.setText(classInfo.getSchool());
					break;
				}
				break;
			case ReqID.GET_USER_DATA:
				Map<String, UserInfo> userInfos = (Map<String, UserInfo>) event.t;
				userInfo = userInfos.get(shelfnumber);
				// Static, so the type of the last profile loaded stays readable after this
				// instance is gone.
				userType = userInfo.getUsertype();
				switch (UserRole.checkUserRole(userInfo.getUsertype())){
				case STUDENT:
					// Only students get a grade title, derived from credits and sex; every other
					// role hides the grade view.
					tv_grade_text.setText(UserGradeUtil.getNickName(userInfo.getCredits(), userInfo.getSex()));
					tv_grade.setVisibility(View.VISIBLE);
					tv_nickName.setText(userInfo.getName());
					break;
				case TEACHER:
					tv_grade.setVisibility(View.GONE);
					tv_nickName.setText(userInfo.getName() + "(老师)");
					break;
				case FAMILY:
					tv_grade.setVisibility(View.GONE);
					tv_nickName.setText(userInfo.getName());
					break;
				case TEACHERFAMILY:
					tv_grade.setVisibility(View.GONE);
					tv_nickName.setText(userInfo.getName() + "(老师)");
					break;
				}
				// The shelf fragment is the default content once the profile is known.
				startOtherUserShelf();
				// Only the first class from parserClass is requested, e.g. id 12 is sent as [12];
				// its reply lands in GET_CLASS_LIST.
				Action action = LoginActionFactory.getClassInfo("["+UserInfoUtil.parserClass(userInfo)[0]+"]", TAG);
				RequestManager.execute(action);
				getUserHeader(userInfo);
				break;
			//取关
			case ReqID.CANCEL_ATTENTION:
				if (event.error == 0) {
					PromptManager.showToast(getApplicationContext(), "取消关注成功");
				}
				break;
			//添加关注
			case ReqID.ADD_ATTENTION:
				if (event.error == 0) {
					PromptManager.showToast(getApplicationContext(), "添加关注成功");
				} else {
					//处理错误
					ExceptionUtil.parserException(event);
				}
				break;
			//动态数量
			case ReqID.GET_USER_DYNAMIC:
				if(event.error==0){
					// E.g. count 5 gives "动态(5)"; getSpan resizes from index 2, the opening
					// parenthesis, to the end.
					String bookmarkNum="动态("+event.params.get("count")+")";
					
					SpannableString span =getSpan(bookmarkNum,2);					
					bt_detail_dynamic.setText(span);
				}
				break;
				//发送私信
			case ReqID.SEND_PRIVATE_LETTER:
				// Success or failure, the input is cleared, the keyboard hidden and the dialog
				// dismissed.
				boolean sent = event.error == 0;
				if(sent) {
					PromptManager.showMyToast("发送成功");
				}else
					PromptManager.showMyToast("发送失败");

				et_letterContent.setText("");
				PhoneStateUtil.hideSoftKeyBroad(this, et_letterContent);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	}
	/**
	 * 更改字体大小
	 * @param text
	 * @param start
	 * @return
	 */
	private SpannableString getSpan(String text, int start){
		SpannableString span = new SpannableString(text);
		// The size is 14 in dip because the second argument is true. It covers start to the end of
		// the text, so start must lie within 0..length.
		span.setSpan(new AbsoluteSizeSpan(14,true), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down with x strictly between 0 and 250 pixels finishes the activity: x=120
		// closes it, x=300 does not. The event is passed to super either way.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			final float x = event.getX();
			if (x > 0 && x < 250) {
				this.finish();
				break;
			}
		}

		return super.onTouchEvent(event);
	}
	private Button bt_dismiss;
	private void initView() {
		// Application context, used in this class for looking up colour resources.
		context = getApplicationContext();
		bt_collect_book = (Button) findViewById(R.id.bt_collect_book);
		bt_detail_dynamic = (Button) findViewById(R.id.bt_detail_dynamic);
		bt_collect_book.setOnClickListener(this);
		bt_detail_dynamic.setOnClickListener(this);
		bt_head = (Button) findViewById(R.id.mycenter_head_mine);
		tv_nickName = (TextView) findViewById(R.id.mycenter_nick_mine);
		mycenter_bt_send_letter = (Button) findViewById(R.id.mycenter_bt_send_letter);
		friend_detail_last_page=(TextView) findViewById(R.id.friend_detail_last_page);
		
		is_online = (TextView) findViewById(R.id.is_online);
		tv_grade_text=(TextView) findViewById(R.id.tv_grade_text);
		tv_grade=(TextView) findViewById(R.id.tv_grade);
		user_tv_class = (TextView) findViewById(R.id.user_tv_class);
		tv_schoolname = (TextView) findViewById(R.id.tv_schoolname);
		mycenter_bt_send_letter.setOnClickListener(this);
		bt_dismiss = (Button) findViewById(R.id.friend_detail_bt_dismiss);
		// The dismiss button and the last-page text both just finish the activity.
		bt_dismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		friend_detail_last_page.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getUserHeader(UserInfo userInfo) {
		// Avatar loading goes to UserInfoUtils, which receives the header button and its parent
		// view.
		UserInfoUtils utils = UserInfoUtils.getInstance(getApplicationContext(), (ViewGroup) bt_head.getParent());
		utils.getUserHead(userInfo, userInfo.getSex(), bt_head, 0x02);
	}

	@Override
	public void onClick(View v) {
		// Without a connection, a click on any of these buttons only shows a toast.
		if(GloableParams.isConnect)
		switch (v.getId()) {
		case R.id.mycenter_bt_send_letter:
			sendPrivateLetter();
			break;

		case R.id.bt_collect_book:
			setTextColor(bt_collect_book);
			startOtherUserShelf();
			break;
		case R.id.bt_detail_dynamic:
			setTextColor(bt_detail_dynamic);
			startNoteFragment();
			break;
		}
		else{
			PromptManager.showMyToast("请检查网络连接");
		}
	}

	private void startOtherUserShelf() {
		// A new fragment is built on every call, while startNoteFragment reuses one cached
		// instance.
		OtherUserShelfFragment fragNote = new OtherUserShelfFragment();
		Bundle args = new Bundle();
		args.putString("shelfno", shelfnumber);
		fragNote.setArguments(args);
		FragmentUtils utils = new FragmentUtils(MycenterFriendsDetailActivity.this);
		utils.replaceFragment(R.id.mycenter_friends_detail_container, fragNote);
	}

	// 取消关注
	private void cancelCare() {
		// The CANCEL_ATTENTION reply shows a toast only on success; failures are silent.
		Action action = FriendActionFactory.cancleCare(cacheShelfno, TAG);
		RequestManager.execute(action);
	}

	// 发送私信
	private void sendPrivateLetter() { //打开发送私信对话框
		// The layout is inflated afresh for each dialog. The recipient is fixed, so the contact
		// field is made unfocusable and the picker is hidden.
		View priview = View.inflate(getApplicationContext(),R.layout.privateletter_send, null);
		ImageButton ib_contact_select = (ImageButton) priview.findViewById(R.id.privateletter_ib_contact);
		et_contactname = (EditText) priview.findViewById(R.id.privateletter_et_select);
		et_contactname.clearFocus();
		et_contactname.setFocusable(false);
		ib_contact_select.setVisibility(View.GONE);
		Button btn_sendLetter = (Button) priview.findViewById(R.id.privateletter_bt_sendletter);
		Button btn_cancel = (Button) priview.findViewById(R.id.privateletter_bt_cancelsends);
		et_letterContent = (EditText) priview.findViewById(R.id.privateletter_et_content_letter);
		et_letterContent.setFocusable(true);
		// userInfo is null until the GET_USER_DATA reply arrives, and the name field then stays
		// empty.
		if (userInfo != null) {
			et_contactname.setText(userInfo.getName());
		}
		btn_sendLetter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(getApplicationContext(), et_letterContent);
				// Concatenating with "" turns the Editable into a String. Empty text only shows a
				// toast, and connectivity is checked again at send time.
				String content =  ""+et_letterContent.getText();//要发送的内容
				if (content == null || content.length() <= 0) {
					PromptManager.showMyToast("私信内容不能为空");
				}else if(GloableParams.isConnect){
					sendPrivateLetterTo(content, cacheShelfno, et_letterContent);
				}else 
					PromptManager.showMyToast("请检查网络连接。");
			}
		});
		

		Builder builder = new Builder(this);
		// Kept in a field so the SEND_PRIVATE_LETTER reply can dismiss it.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);// is touch other blank close
												// dialog?
		dialog.setView(priview, 0, 0, 0, 0);
		dialog.show();
		
		/*
		 * 取消发送私信
		 */
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneStateUtil.hideSoftKeyBroad(getApplicationContext(), et_letterContent);
				dialog.dismiss();
			}
		});
	}
	private AlertDialog dialog;
	private EditText et_letterContent;
	private EditText et_contactname;

	private void sendPrivateLetterTo(String content, String shelfno,
			EditText et_view) {
		// Sends to cacheShelfno. If that is null or empty, no request is made and the dialog stays
		// open, since only the reply closes it.
		if(!TextUtils.isEmpty(cacheShelfno)){
			Action action = PrivateLetterActionFactory.sendPrivateLetter(
					cacheShelfno, content, TAG);
			RequestManager.execute(action);
		}
	}

	// 添加关注
	private void addCare() {
		// On success the ADD_ATTENTION reply shows a toast; other errors go to
		// ExceptionUtil.parserException.
		Action action = FriendActionFactory.addCare(cacheShelfno, TAG);
		RequestManager.execute(action);
	}

	private void setTextColor(Button view) {
		// Both tabs are first reset to black text on background 0 (transparent). The given button
		// is then highlighted white on dark green, so exactly one tab appears selected.
		bt_collect_book.setTextColor(context.getResources().getColor(
				R.color.black));
		bt_detail_dynamic.setTextColor(context.getResources().getColor(
				R.color.black));
		bt_collect_book.setBackgroundColor(0);
		bt_detail_dynamic.setBackgroundColor(0);
		view.setTextColor(context.getResources()
				.getColor(R.color.text_color_white));
		view.setBackgroundColor(context.getResources().getColor(
				R.color.dark_green));
	}

	/**
	 * Cached so that repeated taps on the dynamic tab reuse the same fragment and its arguments.
	 */
	private FragmentNote fragNote;

	private void startNoteFragment() {
		FragmentNote.isFriendNote = true;
		if (fragNote == null) {
			fragNote = new FragmentNote();
			Bundle args = new Bundle();
			args.putString("shelfno", shelfnumber);
			fragNote.setArguments(args);
		}
		// When the notes fragment is already showing, the tap only recolours the tabs.
		if (!fragNote.isVisible()) {
			FragmentUtils utils = new FragmentUtils(MycenterFriendsDetailActivity.this);
			utils.replaceFragment(R.id.mycenter_friends_detail_container, fragNote);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flags so the next screen that reads them does not see this profile's
		// state.
		isCommunityFriends = false;
		// 设置FragmentNote.isFriendNote的状态
		FragmentNote.isFriendNote = false;
	}
}
