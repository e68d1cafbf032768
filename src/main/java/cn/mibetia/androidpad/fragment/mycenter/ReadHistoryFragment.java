/*
 * Shows the user's reading history as a grid of book cards, each with reading progress, last read
 * time and page, and lets the user select entries and delete them. Loading takes two requests.
 * initData asks for the history list, and onEventMainThread takes that reply and asks for book
 * data for the same guids. When the book data reply arrives, it builds the adapter. The shared
 * deleteState flag switches edit mode for both the cell binding and the cover clicks, while
 * chkList gathers the checked entries that deleteHistory removes.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.action.factory.ReadHistoryActionFactory;
import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.ReadHistory;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.view.widget.HProgressBar;
import cn.mibetia.lexin.R;

import com.alibaba.fastjson.JSON;
import com.jalrenex.TimeUtil;
import com.jalrenex.widget.holder.ViewHolder;
import com.jalrenex.widget.holder.WBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadHistoryFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = ReadHistoryFragment.class.getName();
	private Activity context;
	private List<ReadHistory> historysList;
	/**
	 * Holds the history entries whose checkbox is checked in edit mode; it is cleared on reload
	 * and when the finish button is pressed.
	 */
	private List<ReadHistory> chkList;
	private Button readhistory_btn_modify, readhistory_btn_delete,
			readhistory_btn_finish;
	private GridView readhistory_gl;
	private boolean deleteState = false; // false:不可以删除 true:可以删除
	private View view;
	private HirstoryAdapter hAdapter;
	/**
	 * Maps book guid to its BookData from the book data reply; cells look up name and page count
	 * here by the history entry's guid.
	 */
	private Map<String,BookData> bookMp;

	/**
	 * Puts the index into the arguments bundle under the key "index".
	 */
	public static ReadHistoryFragment newInstance(int index)
	{
		ReadHistoryFragment f = new ReadHistoryFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. When reused, it is detached from its old parent
		// first, because a view with a parent cannot be added to a new container.
		if(view == null)
		{
		view = inflater.inflate(R.layout.readhistory_layout, container, false);
		context= getActivity();
		readhistory_gl = (GridView) view.findViewById(R.id.readhistory_gl);
		readhistory_btn_delete = (Button) view.findViewById(R.id.readhistory_btn_delete);
		readhistory_btn_modify = (Button) view.findViewById(R.id.readhistory_btn_modify);
		readhistory_btn_finish = (Button) view.findViewById(R.id.readhistory_btn_finish);
		readhistory_btn_delete.setOnClickListener(this);
		readhistory_btn_modify.setOnClickListener(this);
		readhistory_btn_finish.setOnClickListener(this);
		bookMp= new HashMap<String, BookData>();
		historysList= new ArrayList<ReadHistory>();
		chkList = new ArrayList<ReadHistory>();
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		// Runs on every onCreateView, so returning to this fragment refetches the history.
		initData();
		return view;
	}
 
	
	private void initData() {
		chkList.clear();
		bookMp.clear();
		historysList.clear();
		// 0 is View.VISIBLE and 8 is View.GONE, so only the modify button shows.
		setVisible(0, 8, 8);
		Action risAction = ReadHistoryActionFactory.createGetUserReadHistoryDataAction(TAG);
		// The reply comes back asynchronously to onEventMainThread, tagged with TAG.
		RequestManager.execute(risAction);
	}
	
	
	//设置私有方法 ， 状态控制
	private void setVisible(int modify, int delete, int finish) {
		readhistory_btn_modify.setVisibility(modify); 
		readhistory_btn_delete.setVisibility(delete);
		readhistory_btn_finish.setVisibility(finish);
	}
 
	

	//阅读历史点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.readhistory_btn_modify:
			// Modify does nothing until book data has arrived and the adapter exists.
			if(hAdapter!= null){
			deleteState = true;
			hAdapter.notifyDataSetChanged();
			setVisible(8, 0, 0);
			// Delete stays unclickable until the first checkbox is checked.
			readhistory_btn_delete.setClickable(false);
			}
			break;

		case R.id.readhistory_btn_delete:
			deleteHistory();
			break;

		case R.id.readhistory_btn_finish:
			setVisible(0, 8, 8);
			deleteState = false;
			chkList.clear();
			// Finish is only visible after modify, and modify required a non-null adapter.
			hAdapter.notifyDataSetChanged();
			break;
		}

	}

	
	
	//删除历史
	private void deleteHistory(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("删除阅读历史后将无法恢复，确定删除?").setCancelable(
				false).setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Logger.i(TAG, chkList.size()+"");
						// With nothing checked, confirming closes the dialog without sending a
						// request.
						if (chkList == null || chkList.size() == 0) {
							return;
						}
						List<String> list= new ArrayList<String>();
						for (ReadHistory rh : chkList) {
							list.add(rh.guid);
						}
						
						Action delHisAction = ReadHistoryActionFactory.createDeleteUserReadHistoryAction(0, JSON.toJSONString(list), TAG);
						// The checked entries ride along as the action's payload.
						delHisAction.t = chkList;
						RequestManager.execute(delHisAction);
						
						// Entries leave the local list right away, without waiting for the server
						// reply; matching relies on ReadHistory equality.
						for(ReadHistory rh : chkList){
							historysList.remove(rh);
						}
						hAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@Override
	public void onEventMainThread(Action r) {
		super.onEventMainThread(r);
		// Only replies carrying this fragment's tag are handled here; CLOSE_BOOK below is handled
		// whatever its tag.
		if(TAG.equals(r.tag)){
		if(r.reqid == EngineID.GET_USER_READ_HISTORY_DATA){
			if(r.t != null && r.error == 0)
			{
				 // Replaces the list object, and the adapter's count reads this field on each
				 // call.
				 historysList= (List<ReadHistory>) r.t;
				List<String> list= new ArrayList<String>();			 
				for (ReadHistory rh : historysList) {
					list.add(rh.guid);
				}
				Action action = BookDataActionFactory.createGetBookDataAction(JSON.toJSONString(list), TAG);
				RequestManager.execute(action);
			}
		}else if(r.reqid ==  ReqID.GET_BOOK_DATA){
			if(r.error == 0 && r.t != null){
				List<BookData> list = (List<BookData>) r.t;
				for (int i = 0; i < list.size(); i++) {
					bookMp.put(list.get(i).getGuid(), list.get(i));
				}
				// A new adapter is built on each book data reply, which also leaves edit mode.
				hAdapter= new HirstoryAdapter();
				readhistory_gl.setAdapter(hAdapter);
				deleteState=false;
				hAdapter.notifyDataSetChanged();
			}
		}
		}
		if(r.reqid == UIReqID.CLOSE_BOOK){
			initData();
		}
		
	}



	//适配器	
	class HirstoryAdapter extends WBaseAdapter {
		List<Integer> list = new ArrayList<Integer>();

		@Override
		public int getCount() {
			return historysList == null ? 0 : historysList.size();
		}

		@Override
		public View getChildView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(context, R.layout.readhistory_gv_item,
					null);
			return convertView;
		}
		

		@Override
		public void setChildData(int position, View convertView, ViewGroup parent) {
			HProgressBar pb = (HProgressBar)ViewHolder.get(convertView, R.id.hprogress);
			TextView readhistory_gv_name = (TextView) ViewHolder.get(convertView, R.id.readhistory_gv_name);
			TextView readhistory_tv_readtime = (TextView) ViewHolder.get(convertView, R.id.readhistory_gv_readtime);
			TextView readhistory_gv_page= (TextView) ViewHolder.get(convertView, R.id.readhistory_tv_page);
			CheckBox readhistory_gv_select = (CheckBox) ViewHolder.get(convertView, R.id.readhistory_gv_select);
			ImageView readhistory_gv_img= (ImageView) ViewHolder.get(convertView, R.id.iv_book_img);
			
			Logger.i(TAG,"Postition:"+position);
			final ReadHistory rh = historysList.get(position);
			if (deleteState) {
				readhistory_gv_select.setVisibility(View.VISIBLE);
			} else {
				readhistory_gv_select.setVisibility(View.GONE);
			}
			readhistory_tv_readtime.setText(TimeUtil.getTime(rh.time));
			BookData bd= bookMp.get(rh.guid);
			
			if(bd!= null){
				
				// A page count of 0 is raised to 1 in the cached BookData to avoid dividing by
				// zero.
				if(bd.getPagecount() == 0){
					bd.setPagecount(1);
				}
				// For example, page 45 of 120 gives 37.5, which rounds to 38. Page 130 of 120
				// gives about 108.3, which is capped at 100.
				float progress = rh.pageno * 100.0f / bd.getPagecount();
				if(progress>100){
					progress=100;
				}
				pb.setProgress(Math.round(progress)); //展示的是阅读进度
				
				StringBuilder   sb= new StringBuilder();
				 // A showpage of "0" shows the non-body-area label; any other value is shown as
				 // the body page number.
				 if(rh.showpage.equals("0")){
	                  sb.append("非正文区");
				 }else{
					 sb.append("正文第").append(rh.showpage).append("页");
				 }
			
				readhistory_gv_page.setText(sb);
				readhistory_gv_name.setText(bd.getName());
			}
			
			
			//设置封面
			readhistory_gv_img.setTag(rh.guid);
			BookCoverLoaderFactory.createLoader(rh.guid, readhistory_gv_img);
			
			
			//开启阅读界面
			readhistory_gv_img.setOnClickListener(new OpenBookClickListener(rh));
			// The checkbox is reset before the new listener is attached, so the reset does not
			// trigger it.
			if (readhistory_gv_select.isChecked()) {
				readhistory_gv_select.setChecked(false);
			}
			readhistory_gv_select
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								chkList.add(rh);
								// Unchecking every box does not make delete unclickable again; the
								// empty check in the dialog covers that case.
								if (chkList.size() > 0)
									readhistory_btn_delete.setClickable(true);
							} else {
								chkList.remove(rh);
							}
						}
					});
			

		}

		public class OpenBookClickListener implements View.OnClickListener {

			private ReadHistory rh;

			public OpenBookClickListener(ReadHistory rh) {
				this.rh = rh;
			}

			@Override
			public void onClick(View v) {
				// In edit mode, tapping a cover does not open the book.
				if (!deleteState) {
					Intent intent = new Intent();
					// BookActivity receives the book to open through the "guid" extra.
					intent.putExtra("guid", rh.guid);
					startActivity(BookActivity.class,intent);
				}
			}
		}

	}
}
