/*
 * Lists the saved passages ("signs") for one book in the reader side menu. Each onCreateView sends
 * a local-signs request tagged with TAG. onEventMainThread copies the result into signList,
 * updates the count line and notifies the inner adapter, which reads signList directly. Tapping a
 * row posts SKIP_MY_SIGN with that sign's page number to BookFragment's tag on the event bus.
 * Because the instance is retained, the layout is built only once, but the request is sent again
 * on every view creation.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.SignActionFactory;
import cn.mibetia.androidpad.buissutil.BookTextParser;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserSign;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;
import com.jalrenex.widget.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 描 述：侧边栏标签
 *  */
@SuppressWarnings("unused")
public class SignFragment extends BaseFragment
{
	public final static String TAG = "DiscussMeFragment";
	private TextView read_menu_sign_tv_count;
	private View view;
	private ListView read_menu_sign_gv;
	private ReadDiscussShowAdapter adapter;
	private String guid;
	private UserInfoUtils usLoader;
	/**
	 * The adapter reads this same list object. Updates clear it and refill it in place, so the
	 * object must never be replaced.
	 */
	protected List<UserSign> signList = new ArrayList<UserSign>();

	public SignFragment() {}	
	public static SignFragment newInstance(){
		return new SignFragment();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives in the retained instance, so the lookups and the adapter setup happen
		// only on the first call.
		if (view == null) {
			guid = getArguments().getString("guid");

			view = View.inflate(context, R.layout.read_menu_sign, null);

			read_menu_sign_tv_count = (TextView) view
					.findViewById(R.id.read_menu_sign_tv_count);
			read_menu_sign_gv = (ListView) view
					.findViewById(R.id.read_menu_sign_lv);
			ViewStub mViewStub=(ViewStub) view.findViewById(R.id.read_menu_sign_empty);
			// The stub is shown whenever the adapter reports a count of zero, for example before
			// the first reply or for a book with no signs.
			read_menu_sign_gv.setEmptyView(mViewStub);
			adapter = new ReadDiscussShowAdapter(context, guid);
			read_menu_sign_gv.setAdapter(adapter);

			usLoader = UserInfoUtils.getInstance(context, read_menu_sign_gv);
		}
		// This sits outside the null check, so the list is reloaded each time the view is
		// requested, even when the view is reused.
		Action signAction = SignActionFactory.getLocalSignsByGuid(guid,TAG);
		RequestManager.execute(signAction);
		return view;
	}
	
	@Override
	public void onEventMainThread(Action event) {
		if (TAG.equals(event.tag)) {
			// Only this fragment's GET_MY_BOOK_SIGN replies that carry a non-null result update
			// the list.
			if (event.reqid== EngineID.GET_MY_BOOK_SIGN&&event.t!=null) {
				// The start and end times frame the refresh, and their difference is logged in
				// milliseconds.
				long start = System.currentTimeMillis();
				// The list is cleared before the copy, so a reload replaces the old rows instead
				// of adding to them.
				signList.clear();
				List<UserSign> signs = (List<UserSign>) event.t;
				signList.addAll(signs);
				Spanned string = StringUtil.getString("您在本书添加了","条好词妙句", signs.size(), context, Color.RED);
				read_menu_sign_tv_count.setText(string);

				adapter.notifyDataSetChanged();
				long end = System.currentTimeMillis();
				Logger.i(TAG, "Loading sign " +( end -start));
				}
			}
		}

	/**
	 * The constructor arguments are ignored. Rows are built from the enclosing fragment's signList
	 * and context.
	 */
	class ReadDiscussShowAdapter extends BaseAdapter
	{
		public ReadDiscussShowAdapter(Context context, String guid) {

		}

		@Override
		public int getCount() {
			return signList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is, and a new one is inflated only when none is
			// passed in.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.read_menu_sign_item, null);
			}
             
			TextView read_menu_sign_tv_name = ViewHolder.get(convertView, R.id.read_menu_sign_tv_name);
			 read_menu_sign_tv_name=(TextView) ViewHolder.get(convertView, R.id.read_menu_sign_tv_name);
			
			TextView read_menu_sign_tv_date = ViewHolder.get(convertView, R.id.read_menu_sign_tv_date);//时间
			TextView read_menu_sign_tv_page = ViewHolder.get(convertView, R.id.read_menu_sign_tv_page);//页码
			
			/**
			 *获取标签本身
			 *      
			 */
			final UserSign sign = signList.get(position);

			long start = System.currentTimeMillis();
			// The row text comes from BookTextParser, using the sign's "be" field converted by
			// StringUtil.getInt together with its page number. The time this takes is logged
			// below.
			String getBookPageString =BookTextParser.getText(StringUtil.getInt(sign.be),sign.pageno);
				
			long end = System.currentTimeMillis();
			Logger.i(TAG, "Loading sign item" + ( end -start));
			read_menu_sign_tv_name.setText(getBookPageString);
			// 时间格式化
			String strTime = TimeUtil.getTime(sign.time);
			read_menu_sign_tv_date.setText(strTime);
			// The visible page label is derived from the stored page number by ParserPdfToPage,
			// not shown raw.
			read_menu_sign_tv_page.setText(ParserPdfToPage.parserPdf(sign.pageno,false));

			// 设置点击
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The captured final sign ties each click to its own row's page number, even
					// after the row view is recycled for another position.
					Controller.eventBus.post(ResponseFactory.create(UIReqID.SKIP_MY_SIGN, sign.pageno,BookFragment.TAG));
				}
				
			});
			
			return convertView;
		}
	}
}
