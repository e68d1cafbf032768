/*
 * Hosts the class section: it builds the list of selectable class entries from global class and
 * user data, shows the current entry in a header, and swaps child fragments into one container.
 * Those fragments cover class dynamics, recommendations, flower rank, reading statistics, grade
 * rank and a teacher's recommendations. Tab clicks and popup selections go through the getX
 * methods, which record currentShow and, once a class is chosen, reuse or create the child
 * fragment with the class id as its argument. Picking another class in the popup drops the cached
 * child fragments and reloads the open tab. Network replies reach onEventMainThread, and those
 * tagged with TAG fill the user avatar and the teacher list.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.activity.BookCommunityWriteNew;
import cn.mibetia.androidpad.buissutil.UserInfoUtil;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.engine.bean.ClassUser;
import cn.mibetia.androidpad.fragment.mycenter.PrivateletterFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrenex.img.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 班级模块集合类
 */
public class ClassFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * TAG is the log tag and also the request tag; onEventMainThread only handles replies whose
	 * tag equals it.
	 */
	private static final String TAG = ClassFragment.class.getName();
	private View view;
	private ListView lv_class_teacher_recom;
	private RadioButton rb_userhead;
	
	private View rb_class_dynamic;
	private View rb_tuijian;
	private RadioButton rb_flower;

	private RadioButton rb_read_statis;
	private View rb_jibie;
	private LinearLayout ll_class_container;
	private TextView tv_current_class;
	private Button bookcommun_writenews;
	private Drawable drawable;
	private Context context;
	public boolean isCommunity=true;
	
	//Fragments
	private ClassDynamicFragment classFragment;  //班级动态
	
	private RecommondBookFragment recommondBookFrag;//班级推荐
	
	private ClassFlowerRank flowerRank;          //送花榜
	private ReadStatisFragment readStatis;       //阅读统计
	private StudengGradeRankFragment studentGradRank;
	/**
	 * Holds the view id of the tab last opened; the initial 1 matches no tab until initData calls
	 * getClassDynamic.
	 */
	protected int currentShow =1;
	/**
	 * Entries for the class switcher: first the user's own classes with an empty student name,
	 * then one entry per child user whose classid is found in childClassInfos.
	 */
	private List<ClassUser> classUsers = new ArrayList<ClassUser> ();
	/**
	 * 0 means no class chosen; every tab loader skips loading while it is 0.
	 */
	private int currentClassID=0;
	private UserTeacherAdapter teacherAdapter;
	private List<UserInfo> userTeachers;
	
	/**
	 * Row index of the highlighted teacher, where -1 means none; UserTeacherAdapter.getView reads
	 * it to style rows.
	 */
	private int selectedPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so classUsers and currentClassID are built only on
		// the first call, while initView and initData run on every call.
		if(view==null){
			view = inflater.inflate(R.layout.container_class, null);

			//需要显示的班级list
		 	classUsers.clear();
			for(int i=0;i<GloableParams.classInfos.size();i++){
				ClassInfo classInfo = GloableParams.classInfos.get(i);
				classUsers.add(new ClassUser(classInfo.getClassid(),"",classInfo.getName()));
			}
			List<UserInfo> userList=GloableParams.userInfos;
			for(int i=0;i<userList.size();i++){
				// extend holds JSON text; a user whose extend parses to null or has no classid is
				// skipped.
				JSONObject extendObj = JSON.parseObject(userList.get(i).getExtend());
				Integer classid = extendObj == null ? null : extendObj.getInteger("classid");
				if (classid == null) {
					continue;
				}
				// A child user matching several childClassInfos entries gets one switcher entry
				// for each match.
				for(int j=0;j<GloableParams.childClassInfos.size();j++){
					ClassInfo classInfo = GloableParams.childClassInfos.get(j);
					if(classid==classInfo.getClassid()){
						classUsers.add(new ClassUser(classInfo.getClassid(),userList.get(i).getName(),classInfo.getName()));	
					}
				}
			}
			// The first entry is the default selection, e.g. own classes 11 and 12 give
			// currentClassID 11.
			if(classUsers.size()>0)
				currentClassID = classUsers.get(0).getClassid();	
		}
		
		initView();
		initData();
		
		return view;
	}

	/**
	 * Shows the class dynamic tab first, then starts the avatar request and, when the user has a
	 * class, the teacher list request.
	 */
	private void initData() {
		getClassDynamic();
		
		//请求用户头像
		UserInfo userinfo = GloableParams.userinfo;
		int sex = userinfo.getSex();
		// RequestStat registers on the event bus and later sets either the downloaded avatar or a
		// default picture on rb_userhead.
		new RequestStat().onRequest(userinfo, sex, rb_userhead);
		lv_class_teacher_recom.setVisibility(View.VISIBLE);
		Integer[] classes = UserInfoUtil.parserClass(GloableParams.userinfo);
		// Only the first class from parserClass is used to request teachers; the adapter is
		// attached only here, so with no classes the list has no adapter.
		if (classes.length>0) {   //老师获取所在班级的老师推荐。
			Action action = LoginActionFactory.getTeacherList(classes[0], "0", TAG) ;
			RequestManager.execute(action);
			teacherAdapter = new UserTeacherAdapter() ;
			lv_class_teacher_recom.setAdapter(teacherAdapter);
		}
		lv_class_teacher_recom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clicking a teacher highlights that row and replaces the container with that
				// teacher's recommendations, keyed by the teacher's shelfno.
				teacherAdapter.setSelectedPosition(position);
				teacherAdapter.notifyDataSetChanged();
				
				// userTeachers is filled by the GET_TEACHER_LIST reply; before that getCount
				// returns 0, so no rows exist to click.
				UserInfo info = userTeachers.get(position);
				String userShelfno = info.getShelfno() ;
				getTeacherTuiJian(userShelfno) ;
			}
			
		});
		
	}
	
	
	/**
	 * Fallback avatar chosen by role and sex: sex 2 picks the woman drawable and any other value
	 * the man drawable; roles outside these cases leave the avatar unchanged. The copy gives a
	 * mutable ARGB_8888 bitmap to round.
	 */
	private void setDefaultBitmap(UserInfo userinfo,int sex){
		Bitmap bm = null;
		switch (GloableParams.UserRole.checkUserRole(userinfo.getUsertype())) {
		case STUDENT:
			if (sex == 2) {
		       bm =	BitmapFactory.decodeResource(getResources(), R.drawable.student_woman).copy(Bitmap.Config.ARGB_8888, true);
			}else {
			   bm = BitmapFactory.decodeResource(getResources(), R.drawable.student_man).copy(Bitmap.Config.ARGB_8888, true);
			}
			break;
		case TEACHER:
		case FAMILY:
		case TEACHERFAMILY:
			if (sex == 2) {
				bm =BitmapFactory.decodeResource(getResources(), R.drawable.teacher_woman).copy(Bitmap.Config.ARGB_8888, true);
			}else {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.teacher_man).copy(Bitmap.Config.ARGB_8888, true);
			}
			break;
		default:
			break;
		}
		if (bm!=null) {
			// Corners are rounded with radius 25, matching the downloaded avatars.
			rb_userhead.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toRoundCorner(bm, 25)));  
		}
	}
	/**
	 * Binds widgets and listeners; the class header shows the first entry and gets the drop arrow
	 * and popup only when there are at least two entries.
	 */
	private void initView() {
		context = getActivity();
		ll_class_container = (LinearLayout)view.findViewById(R.id.ll_class_container);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ll_class_container.setLayoutParams(params);
		//圆形用户登录头像设置
		rb_userhead = (RadioButton)view.findViewById(R.id.dynamic_class_userhead);
		lv_class_teacher_recom = (ListView)view.findViewById(R.id.lv_class_teacher_recom);
		rb_class_dynamic = (RadioButton)view.findViewById(R.id.rb_class_dynamic);
		rb_tuijian = (RadioButton)view.findViewById(R.id.rb_tuijian);
		rb_jibie = (RadioButton)view.findViewById(R.id.rb_jibie);
		rb_flower = (RadioButton)view.findViewById(R.id.rb_flower);
		rb_read_statis = (RadioButton)view.findViewById(R.id.rb_read_statis);
		tv_current_class = (TextView)view.findViewById(R.id.tv_current_class);
		bookcommun_writenews=(Button) view.findViewById(R.id.bookcommun_writenews);
		bookcommun_writenews.setOnClickListener(this);
		
		rb_class_dynamic.setOnClickListener(this);
		rb_tuijian.setOnClickListener(this);
		rb_flower.setOnClickListener(this);
		rb_read_statis.setOnClickListener(this);
		rb_jibie.setOnClickListener(this);
		if(GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)
				|| !GloableParams.userRole.equals(GloableParams.UserRole.TEACHERFAMILY)){
			rb_read_statis.setVisibility(View.VISIBLE);		
		}

		
		if(classUsers.size()>0){
			if(classUsers.size()>0)
				tv_current_class.setText(classUsers.get(0).getClassName()+"  "+classUsers.get(0).getStudentName());
			if(classUsers.size()>1){
				drawable = context.getResources().getDrawable(R.drawable.drop_bg);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_current_class.setCompoundDrawables(null, null, drawable, null);
				tv_current_class.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopWindow(tv_current_class);
					}
					
				});
			}
			else
				tv_current_class.setCompoundDrawables(null, null, null, null);
		}
	}
	
	PopupWindow pop_select ;
	/**
	 * Builds a new ListView and PopupWindow on each call, listing classUsers; it is shown only
	 * with more than one entry, 560 pixels wide, dropped below tv and shifted 40 pixels left.
	 */
	private void showPopWindow(TextView tv) {

		ListView lv_contact; 
		lv_contact = new ListView(context);
		lv_contact.setPadding(10, 15, 10, 12);
		lv_contact.setBackgroundResource(R.drawable.recharge_bg);
		lv_contact.setSelector(new ColorDrawable(0));
		lv_contact.setDivider(getResources().getDrawable(R.drawable.limitline));
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The old id tells a real class change apart from picking the already selected
				// class.
				int lastClassID = currentClassID;
				if (classUsers.size()>0) {
					ClassUser ci = classUsers.get(position);
					tv_current_class.setText(ci.getClassName()+"  "+ci.getStudentName());
					currentClassID = ci.getClassid();
					pop_select.dismiss();
					// On a change every cached tab fragment is dropped, so each is rebuilt with
					// the new classID argument when next opened.
					if (lastClassID!=currentClassID) {//班级切换
						classFragment = null;
						recommondBookFrag = null;
						flowerRank =null;
						readStatis =null;
					}
					// The open tab reloads even if the class did not change, and its fragment is
					// nulled first so the new one carries the current id; e.g. with the flower tab
					// open, picking entry 2 rebuilds flowerRank with entry 2's class id.
					if (currentShow==R.id.rb_class_dynamic) {
						classFragment = null;
						getClassDynamic();
					}else if (currentShow == R.id.rb_tuijian) {
						recommondBookFrag = null;
						getClassTuiJian();
					}else if (currentShow ==R.id.rb_flower) {
						flowerRank=null;
						getFlowerRank();
					}else if (currentShow == R.id.rb_read_statis) {
						readStatis = null;
						getReadStatis();
					}else if (currentShow ==R.id.rb_jibie) {
						readStatis= null;
						getJiBie();
					}
				}
			}
			
		});
		if (classUsers.size()>1) {
			ClassAdapter classAdapter = new ClassAdapter();
			lv_contact.setAdapter(classAdapter);
			lv_contact.setCacheColorHint(0);
			lv_contact.setVerticalScrollBarEnabled(false);
			pop_select = new PopupWindow(lv_contact,560, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop_select.setBackgroundDrawable(new ColorDrawable(0));
			if (!pop_select.isShowing()) {
				pop_select.showAsDropDown(tv, -40, 0);
			}
		}
	}
	
	
	
	
	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		// Only successful replies (error 0) carrying this fragment's TAG and a non-null payload
		// are handled.
		if (event.error ==0&&event.tag.equals(TAG)) {
			if (event.t==null) {
				return;
			}
			switch (event.reqid) {
			case UIReqID.MODIFY_HEADER://个人头像
				
				Bitmap bm = (Bitmap)event.t;
				rb_userhead.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toRoundCorner(bm, 25)));  
				break;
			case ReqID.GET_TEACHER_LIST:    //获取老师列表返回的数据。
				// The adapter reads userTeachers directly, so replacing the list and notifying
				// redraws the teacher rows.
				userTeachers = (List<UserInfo>)event.t;
				teacherAdapter.notifyDataSetChanged();
				
				break;

			default:
				break;
				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
		// Dispatches by view id; of the tabs, only the grade rank tab clears the teacher highlight
		// before loading.
		switch (view.getId()) {
		case R.id.bookcommun_writenews:
			Intent writNewsintent=new Intent(getActivity(),BookCommunityWriteNew.class);
			writNewsintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(writNewsintent);
			break;
		case R.id.rb_class_dynamic:
			getClassDynamic();
			
			break;
		case R.id.rb_tuijian:
			getClassTuiJian();
			
			break;
		case R.id.rb_jibie:
			notifySelect();
			getJiBie();
			break;
		case R.id.rb_flower:
			getFlowerRank();
			break;
		case R.id.rb_read_statis:
			getReadStatis();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Unlike the other tabs, the grade rank fragment is created anew on every call rather than
	 * cached.
	 */
	private void getJiBie() {
		currentShow = R.id.rb_jibie;
		if (currentClassID!=0) {
			studentGradRank = new StudengGradeRankFragment();
			setArgment(studentGradRank);
			replaceChildFragment(R.id.class_ll_container, studentGradRank, this);
		}
	}

	private void notifySelect() {
		
		if (teacherAdapter!=null) {
			teacherAdapter.setSelectedPosition(-1);
			teacherAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Pattern shared by the tab loaders: record the tab, skip while no class is chosen, create the
	 * fragment once with the classID argument, then reuse it.
	 */
	private void getClassDynamic(){//班级动态
		currentShow = R.id.rb_class_dynamic;
		if (currentClassID!=0) {
			if (classFragment==null) {
				classFragment = new ClassDynamicFragment ();
				setArgment(classFragment);
			}
			replaceChildFragment(R.id.class_ll_container, classFragment, this) ;
		}
	}
	
	/**
	 * Arguments are set only when a fragment is created, so a cached fragment keeps the class it
	 * was built with until it is nulled.
	 */
	private void setArgment(Fragment frag){
		Bundle bundle = new Bundle ();
		bundle.putInt("classID", currentClassID);
		frag.setArguments(bundle);
	}
	/**
	 * Teacher recommendation fragments receive the class id plus the teacher's shelfno.
	 */
	private void setTeacherArgment(Fragment frag,String shelfno){
		Bundle bundle = new Bundle ();
		bundle.putInt("classID", currentClassID);
		bundle.putString("shelfno", shelfno);
		frag.setArguments(bundle);
	}
	private void getReadStatis(){   //阅读统计
		currentShow = R.id.rb_read_statis;
		if (currentClassID!=0) {
			if (readStatis==null) {
				readStatis = new ReadStatisFragment ();
				setArgment(readStatis);
			}
			replaceChildFragment(R.id.class_ll_container, readStatis, this) ;
		}
		
	}
	private void getFlowerRank(){  //送花榜
		currentShow = R.id.rb_flower;
		if (currentClassID!=0) {
			if (flowerRank==null) {
				flowerRank = new ClassFlowerRank ();
				setArgment(flowerRank);
			}
			replaceChildFragment(R.id.class_ll_container, flowerRank, this) ;
		}
	}
	private void getClassTuiJian(){  //班级推荐
		currentShow = R.id.rb_tuijian;
		if (currentClassID!=0) {
			if (recommondBookFrag==null) {
				recommondBookFrag = new RecommondBookFragment ();
				setArgment(recommondBookFrag);
			}
			replaceChildFragment(R.id.class_ll_container, recommondBookFrag, this) ;
		}
	}
	
	/**
	 * Builds a new fragment on each click and leaves currentShow unchanged, so a later class
	 * switch reloads the last tab opened.
	 */
	private void getTeacherTuiJian(String userShelfno) {
		if (currentClassID != 0) {
				RecommondBookTeacherFragment recommondBookFrag = new RecommondBookTeacherFragment();
				setTeacherArgment(recommondBookFrag,userShelfno);
			replaceChildFragment(R.id.class_ll_container, recommondBookFrag, this);
		}
		
	}

	/**
	 * 班级信息
	 */
	public class ClassAdapter extends BaseAdapter{

		
		/**
		 * Rows show class name and student name separated by two spaces; recycled rows carry their
		 * holder in the view tag.
		 */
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
			if (convertView != null) {
				contact_view = convertView;
				holder = (PrivateletterFragment.ContactHolder)contact_view.getTag();
			}else {
				holder = new PrivateletterFragment.ContactHolder ();
				contact_view = View.inflate(context, R.layout.privateletter_send_item, null);
				holder.tv_name = (TextView) contact_view.findViewById(R.id.tv_select_contact);
				contact_view.setTag(holder);
			}
			ClassUser ci = classUsers.get(position);
			holder.tv_name.setTextSize(20);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_name.setText(ci.getClassName()+"  "+ci.getStudentName());
			return contact_view;
		}

	}
	
	public class RequestStat {
		/**
		 * A random tag per instance, so each avatar reply is matched only by the RequestStat that
		 * sent the request.
		 */
		private final String RequestStatTag = UUID.randomUUID().toString();
		private RadioButton header;
		private UserInfo info;
		private int sex;

		public void onRequest (UserInfo info,int sex,RadioButton header) {
			// Registers before executing the request so the reply cannot arrive unheard; the first
			// matching reply unregisters it.
			Controller.eventBus.register(this);
			this.info=info;
			this.header=header;
			this.sex=sex;
					
			Action action = UserInfoActionFactory.createGetUserHeaderPostAction(
					info.getShelfno(), 1, RequestStatTag);
			RequestManager.execute(action);
		}
		
		public void onEventMainThread(Action event){
			if (RequestStatTag.equals(event.tag)) {
				Controller.eventBus.unregister(this);
				// A null bitmap payload falls back to the role and sex default avatar.
				Bitmap bm = (Bitmap) event.t;
				if (bm != null) {
					header.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toRoundCorner(bm, 25)));
				}else {
					setDefaultBitmap(info, sex);
				}
			}
		}
	}
	
	/**
	 *老师的adapter
	 */
	public class UserTeacherAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userTeachers != null ? userTeachers.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return userTeachers.get(position);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view ;
			ViewHolder holder ;
			if (convertView != null) {
				view = convertView ;
				holder = (ViewHolder) view.getTag() ;
			}else {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.recommend_teacher_item, null);
				holder.iv_contact_head = (ImageView)view.findViewById(R.id.privateletter_head);
				holder.tv_contact_nick = (TextView) view.findViewById(R.id.privateletter_nick);
				holder.rl_item = (LinearLayout) view.findViewById(R.id.privateletter_rl_bg);
				view.setTag(holder);
			}
			
			UserInfo info = userTeachers.get(position);
			holder.tv_contact_nick.setText(info.getName());
			info.getShelfno();
			
			// Both branches set text color and avatar alpha, so a recycled row never keeps another
			// row's look; the selected row gets white text and an avatar dimmed to alpha 50 of
			// 255.
			if (selectedPosition == position) {
				holder.tv_contact_nick.setTextColor(Color.WHITE);
				holder.iv_contact_head.setAlpha(50);
			}else {
				holder.rl_item.setBackgroundColor(Color.TRANSPARENT);
				holder.tv_contact_nick.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.iv_contact_head.setAlpha(255);
			}
			
			// The avatar image is filled by a loader created for this row's user and ImageView.
			HeaderLoderFactory.createLoader(info, holder.iv_contact_head) ;
			
			Logger.i(TAG, "TEACHER ADAPTER position is "+position);
			return view;
		}
		
	}
	
	static class ViewHolder{
		ImageView iv_contact_head;
		TextView tv_contact_nick ;
		LinearLayout rl_item;
	}
	
	
	
}
