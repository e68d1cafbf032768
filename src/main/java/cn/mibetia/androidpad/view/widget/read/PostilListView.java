/*
 * Shows a list of postil markers beside a page inside a PageLayout. Once the layout delivers a
 * page object, this view requests postil positions under the tag TAG+pageno. The response arrives
 * on the main thread through the event bus; it sizes and places the list to the page's crop block
 * and fills it through an adapter. guid and pageno must be set first, either through initData or
 * through the setters.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mibetia.androidpad.PageBlock;
import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.view.adapter.ReadBookAnnotationZoneAdapter;
import cn.mibetia.lexin.R;

import com.jalrenex.Logger;
import com.jalrenex.dragment.AbsScaleLayoutObservable;
import com.jalrenex.dragment.Observer;

public class PostilListView extends ListView implements Observer, PageLayout.PageBaseListener{

	private static final String TAG = PostilListView.class.getName();

	protected Integer pageno;
	protected String guid;
	protected PageObject pageObject;
	/**
	 * Postil position data from the response, handed unchanged to the adapter.
	 */
	private SparseArray<int[]> posPostionList;

	public PostilListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PostilListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PostilListView(Context context) {
		super(context);
		init();
	}


	private void init() {
		Controller.eventBus.register(this);
	}
	public void initData(){
		// The parent must be a PageLayout whose guid and pageno are already set; otherwise the
		// cast throws or stale values are copied.
		PageLayout pl=(PageLayout) this.getParent();
		this.pageno=pl.getPageno();
		this.guid=pl.getGuid(); 
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getPageno() {
		return pageno;
	}
	public void setPageno(int pageno) {
		this.pageno = pageno;
	}
	@Override
	public void update(AbsScaleLayoutObservable observable, Object data) {

	}

	@Override
	public void onConfigurationChanged(AbsScaleLayoutObservable observable, Object data) {

	}

	@Override
	public void destory(AbsScaleLayoutObservable observable, Object data) {

	}


	@Override
	public void setPageObject(PageObject pb) {
		Logger.i(TAG, "PAGEOBJECT");
		pageObject=pb;
		// The tag holds only the page number, not the guid, so with page 5 the response is matched
		// on TAG+"5".
		Action action = DynamicActionFactory.getPostailPosition(guid, pageno,TAG+pageno);
		RequestManager.execute(action);
	}


	@Override
	public boolean onTouchEventProxy(MotionEvent ev) {
		// Returning false lets PageLayout keep offering the event to the other listener children.
		return false;
	}

	public void onEventMainThread(Action event) {
		if (event.tag.equals(TAG+pageno) && event.reqid == ReqID.GET_POSTAIL_STATIS_INFO) {
			Logger.i(TAG, "PAGEOBJECT RESPONSE ");
			posPostionList = (SparseArray<int[]>) event.t;
			// setPageObject must have run before the response arrives, because its page object
			// supplies the crop block.
			PageBlock pageBlock=pageObject.GetCropBlock();
			// With y0=40 and y1=1040, the list is 1000 px high with a top margin of 40, so it
			// spans the crop block vertically.
			int pbHeight=pageBlock.y1-pageBlock.y0;
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(this.getContext().getResources().getDimensionPixelSize(R.dimen.read_annotation_lv), pbHeight);
			params.addRule(17);
			params.topMargin=pageBlock.y0;

			// Width comes from a fixed dimension resource, and the list is pinned to the parent's
			// right edge.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.setLayoutParams(params);

			PostilListView.this.setAdapter(new ReadBookAnnotationZoneAdapter(pbHeight, posPostionList,getContext()));
		}
	}

}
