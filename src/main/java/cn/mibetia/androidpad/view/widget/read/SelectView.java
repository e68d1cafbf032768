/*
 * Handles text selection on a rendered page. A press held 800 ms without moving runs
 * CheckForLongPress, which asks the page object for a glyph selection, places the two drag buttons
 * at its ends and shows the text-edit popup. Dragging either button re-runs LineSelect against the
 * other button's saved point, refreshes the text scope and feeds the magnifier, and releasing it
 * shows the popup again. The fields lineSelect, scope, topPoint, bottomPoint and bNew carry the
 * selection between these steps. The popup buttons then act on scope (underline sign, annotation,
 * search or clipboard copy), and resetInit runs after each one.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.mibetia.androidpad.PageBlock;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.SignActionFactory;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.activity.SeachTextActivity;
import cn.mibetia.androidpad.buissutil.BookTextParser;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserSign;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.AddAnnoatationDialog;
import cn.mibetia.lexin.R;

import com.jalrenex.ClipboardUtil;
import com.jalrenex.dragment.AbsScaleLayoutObservable;
import com.jalrenex.scaleLayout.ScaleLayout;

public class SelectView extends BaseReadView implements View.OnClickListener {
	private static final String TAG = SelectView.class.getName();
	private int mInitialMotionX;
	private int mInitialMotionY;
	private int mLastMotionX;
	private int mLastMotionY;
	private ScaleLayout sclaeLayout;
	private DragButton bottomButton;
	private DragButton topButton;
	private boolean isLongClick;
	/**
	 * Records which button is being dragged; resetDragButtonBottomPosition moves only that
	 * button's point during a drag, and both when NONE.
	 */
	private enum DragButtonState{
		DRAG_TOP, DRAG_BOTTOM, NONE
	}
	private DragButtonState state = DragButtonState.NONE;
	private CheckForLongPress action;
	/**
	 * True at the start of each drag gesture and passed to LineSelect; drag clears it after the
	 * first call, so only the first LineSelect of a gesture receives true.
	 */
	private boolean bNew = true;
	private int showTextAlertTopX;
	private int showTextAlertTopY;
	private int showTextAlertBottomX;
	private int showTextAlertBottomY;
	private boolean isTextEditPopShow;
	/**
	 * Two-int text range filled by GetTextScope after each selection change; addSign, addPostil
	 * and getCopyText all read it.
	 */
	private int[] scope = new int[2];
	private Magnifying magnifying = new Magnifying();
	
	protected PageBlock[] lineSelect;
	/**
	 * Scaled top of the first selected line, saved while painting and used by addPostil to pick a
	 * zone.
	 */
	private int top;
	private boolean isDrawMagnigying;
	
	public SelectView(Context context) {
		super(context);
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initData(){
		super.initData();
		
		// initData expects this view to already sit inside a PageLayout holding both drag buttons,
		// since getParent is cast directly.
		PageLayout pl = (PageLayout)getParent();
		topButton = (DragButton)pl.findViewById(R.id.drag_up);
		bottomButton = (DragButton)pl.findViewById(R.id.drag_down);
		
		topButton.setListener(new DragUpListener());
		bottomButton.setListener(new DragDownListener());
		
		setClickable(true);
	}
	
	@Override
	public boolean onTouchEventProxy(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = (int)event.getX();
			mInitialMotionY = (int)event.getY();
			
			if(action == null){
				action = new CheckForLongPress();
			}
			// Every press clears the previous selection; resetInit uses sclaeLayout, so
			// setSclaeLayout must be called before the first touch.
			resetInit();
			// The long press fires only if this callback survives 800 ms; a move past the
			// threshold or an ACTION_UP removes it.
			postDelayed(action, 800);
			Logger.i(TAG, "SelectView onTouch x="+mInitialMotionX+" y="+mInitialMotionY);
			break;
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = (int)event.getX();
			mLastMotionY = (int)event.getY();
			// The pending long press is dropped when either axis moves more than 5 px. A move
			// along a single axis also drops it.
			if(Math.abs(mInitialMotionX - mLastMotionX)>5 || Math.abs(mInitialMotionY - mLastMotionY)>5){
				removeCallbacks(action);
				Logger.i(TAG, "RESULT top SelectView MOVE"+Math.abs(mInitialMotionX - mLastMotionX));
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastMotionX = (int)event.getX();
			mLastMotionY = (int)event.getY();
			removeCallbacks(action);
			Logger.i(TAG, "RESULT top SelectView UP");
			// After a long press both flags are set; this UP clears only isLongClick, so the next
			// tap's UP is swallowed by the isTextEditPopShow check below.
			if(isLongClick){
				isLongClick = false;
				return true;
			}
			if(isTextEditPopShow){
				isTextEditPopShow = false;
				return true;
			}
			break;
		}
		return false;
	}
	
	private void showReadTexteditAlert() {
		int y ;
		int x;
		// The popup anchors at whichever handle is higher on screen, 20 px above it; e.g. top
		// handle at y=300 and bottom at y=180 gives y=160.
		if(showTextAlertBottomY < showTextAlertTopY){
			y = showTextAlertBottomY;
			x = showTextAlertBottomX;
		}else{
			y = showTextAlertTopY;
			x = showTextAlertTopX;
		}
		isTextEditPopShow = true;
		Logger.i(TAG, "SHOW LOCATION X="+x +" Y="+y);
		TextEditPop.show(this, x, y - 20);
	}
	
	
	public void setDragButtonVisible(int visible){
		topButton.setVisibility(visible);
		bottomButton.setVisibility(visible);
	}
	
	Point topPoint = new Point();
	Point bottomPoint = new Point();
	
	/**
	 * Converts the window point to view-local coordinates and divides both ends by scale to reach
	 * page units; e.g. view at window (0,100), scale 2, drag at (300,500) gives (150,200). The
	 * fixed end's y is lowered by one page unit before LineSelect.
	 */
	private void drag(int x, int y, Point point){
		int[] location = new int[2];
		getLocationInWindow(location);
		
		Point realPoint = new Point(x-location[0], y-location[1]);
		
		lineSelect = pageObject.LineSelect((int)(realPoint.x/scale), (int)(realPoint.y/scale), (int)(point.x/scale), (int)(point.y/scale)-1, bNew );
		Logger.i(TAG, "DragButton position draging:x0 "+x + "y0 "+y +"x1 "+point.x +"y1 "+point.y);
		for(int i=0; i< lineSelect.length; i++){
			Logger.i(TAG, "DragButton position result:x "+lineSelect[i].x0 + "y "+lineSelect[i].y0 +"x1 "+lineSelect[i].x1 +"y1 "+lineSelect[i].y1);
		}
		// Refreshing scope here makes copy, sign and annotation cover the dragged range.
		pageObject.GetTextScope(scope);
		
		bNew = false;
		setScaleBitmap(x, y, realPoint);
		invalidate();
	}

	private void setScaleBitmap(int x, int y, Point point) {
		Rect r = new Rect();
		getLocalVisibleRect(r);
		magnifying.scaleBitmap(x, y, -r.left, -r.top, point, this);
	}
	
	/**
	 * Top handle: its drag updates the top popup anchor and selects against bottomPoint, the other
	 * end.
	 */
	class DragUpListener implements DragButton.DragListener{

		@Override
		public void onUp() {
			// Resetting bNew on release makes the next drag start with a fresh LineSelect.
			bNew = true;
			magnifying.hide();
			invalidate();
			showReadTexteditAlert();
		}

		@Override
		public void onDrag(int x, int y) {
			magnifying.show();
			showTextAlertTopX = x;
			showTextAlertTopY = y;
			drag(x, y, bottomPoint);
		}

		@Override
		public void onDown() {
			bNew = true;
			state = DragButtonState.DRAG_TOP;
		}
		
	}
	
	/**
	 * Bottom handle: mirrors DragUpListener but selects against topPoint.
	 */
	class DragDownListener implements DragButton.DragListener{

		@Override
		public void onUp() {
			bNew = true;
			magnifying.hide();
			invalidate();
			showReadTexteditAlert();
			
		}

		@Override
		public void onDrag(int x, int y) {
			magnifying.show();
			showTextAlertBottomX = x;
			showTextAlertBottomY = y;
			drag(x, y, topPoint);
		}

		@Override
		public void onDown() {
			bNew = true;
			state = DragButtonState.DRAG_BOTTOM;
		}
		
	}


	/**
	 * Runs on the UI thread 800 ms after a still press, passing the press point in page units to
	 * GlyphSelect with the arguments 10 and 0.05f. An empty or null result leaves everything
	 * unchanged.
	 */
	class CheckForLongPress implements Runnable{

		@Override
		public void run() {
			if(pageObject!=null){
				lineSelect = pageObject.GlyphSelect((int)(mInitialMotionX/scale), (int)(mInitialMotionY/scale), 10, 0.05f);
				Logger.i(TAG, "DragButton position longclick:x0 "+mInitialMotionX/scale + "y0 "+(int)(mInitialMotionY/scale) );
				for(int i=0; lineSelect != null && i< lineSelect.length; i++){
					Logger.i(TAG, "DragButton position result:x "+lineSelect[i].x0 + "y "+lineSelect[i].y0 +"x1 "+lineSelect[i].x1 +"y1 "+lineSelect[i].y1);
				}
				if(lineSelect != null && lineSelect.length>0){
					int[] points = new int[4];
					pageObject.GetSelectPoint(points);
					// This placement uses whatever state was left over; state becomes NONE only
					// further down.
					resetDragButtonBottomPosition(points);
					pageObject.GetTextScope(scope);
					
					// The press coordinates are overwritten with the scaled selection start, so
					// the popup anchors at the selection rather than at the finger.
					mInitialMotionX = getScale(points[0]);
					mInitialMotionY = getScale(points[1]);
					
					Rect r = getWindowRect();
					showTextAlertTopX = showTextAlertBottomX =  mInitialMotionX - r.left;
					showTextAlertTopY = showTextAlertBottomY =  mInitialMotionY - r.top;
					
					showReadTexteditAlert();
					invalidate();
					// Page scrolling stays disabled while a selection is shown; resetInit
					// re-enables it only when no popup is flagged.
					sclaeLayout.setDsiableScroll(true);
					state = DragButtonState.NONE;
					isLongClick = true;
					PageLayout pl = (PageLayout)getParent();
					magnifying.setBitmap(pl.getTempBitmap(SelectView.this));
				}
			}
		}
		
	}
	
	protected void resetInit() {
		if(!isTextEditPopShow){
			sclaeLayout.setDsiableScroll(false);
		}
		topButton.remove();
		bottomButton.remove();
		lineSelect = null;
		magnifying.clean();
		TextEditPop.dismiss();
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		lineSelect(canvas);
		super.draw(canvas);
		if(!isDrawMagnigying){
			magnifying.draw(canvas);
		}
	}

	private void pointSelect(Rect r, Canvas canvas) {
		// The color constant has no alpha byte, so setAlpha(150) is what makes the fill visible
		// and translucent.
		mPaint.setColor(0xB5EE88);
		mPaint.setAlpha(150);
		canvas.drawRect(r.left, r.top, r.right, r.bottom, mPaint);
	}
	
	/**
	 * Each block becomes a scaled rect; the first gets a start marker 3 px to its left and stores
	 * its top in top, the last an end marker 3 px to its right, and a one-line selection gets
	 * both.
	 */
	public void lineSelect(Canvas canvas) {
		if (lineSelect != null) {
			for (int i = 0; i < lineSelect.length; i++) {
				Rect r = getLineSelectRect(i);
				pointSelect(r, canvas);
				if (i == 0) {
					r.left -= 3;
					drawDragTag(canvas, r, true);
					top = r.top;
				}
				if (i == lineSelect.length - 1) {
					r.right += 3;
					drawDragTag(canvas, r, false);
				}
			}

			// Re-reading the end points on every repaint keeps the handles on the selection.
			int[] points = new int[4];
			pageObject.GetSelectPoint(points);
			resetDragButtonBottomPosition(points);
		}
	}

	/**
	 * point holds start x, y, end x, y in page units. While one handle is dragged only that handle
	 * and its saved point move, so the fixed end keeps the point drag passes to LineSelect.
	 */
	private void resetDragButtonBottomPosition(int[] point) {
		int[] locationUp = new int[2];
		int[] locationDown = new int[2];
		topButton.getLocationOnScreen(locationUp);
		bottomButton.getLocationOnScreen(locationDown);
		
		// buttons have swapped places: swap the start and end points too
		if(locationUp[1] > locationDown[1]){
			int[] temp = new int[4];
			for(int i = 0; i < temp.length; i++){
				temp[i] = point[i];
			}
			point[0] = temp[2];
			point[1] = temp[3];
			point[2] = temp[0];
			point[3] = temp[1];
		}
		switch (state) {
		case DRAG_TOP:
			topButton.setLocation(getScale(point[0]),getScale(point[1]),getWidth(),getHeight());
			topPoint.set(getScale(point[0]),getScale(point[1]));
			break;
		case DRAG_BOTTOM:
			bottomButton.setLocation(getScale(point[2]),getScale(point[3]),getWidth(),getHeight());
			bottomPoint.set(getScale(point[2]),getScale(point[3]));
			break;
		case NONE:
			topButton.setLocation(getScale(point[0]),getScale(point[1]),getWidth(),getHeight());
			bottomButton.setLocation(getScale(point[2]),getScale(point[3]),getWidth(),getHeight());
			topPoint.set(getScale(point[0]),getScale(point[1]));
			bottomPoint.set(getScale(point[2]),getScale(point[3]));
			break;
		}
	}
	
	/**
	 * The start marker is a line on the left edge with a dot at the top-left corner; the end
	 * marker sits on the right edge with a dot at the bottom-right.
	 */
	private void drawDragTag(Canvas canvas, Rect r, boolean isTop) {
		mPaint.setColor(0xFF0000FF);
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(5f);
		if (isTop) {
			canvas.drawLine(r.left, r.top, r.left, r.bottom, mPaint);
			canvas.drawCircle(r.left, r.top, 10.0f, mPaint);
		} else {
			canvas.drawLine(r.right, r.top, r.right, r.bottom, mPaint);
			canvas.drawCircle(r.right, r.bottom, 10.0f, mPaint);
		}
	}
	
	private Rect getLineSelectRect(int i) {
		Rect r = new Rect();
		r.left = getScale(lineSelect[i].x0);
		r.right = getScale(lineSelect[i].x1);
		r.top =  getScale(lineSelect[i].y0);
		r.bottom = getScale(lineSelect[i].y1);
		return r;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.read_btn_text_drawline:
			addSign();
			break;
		case R.id.read_btn_text_annotation:
			addPostil();
			break;
		// Search opens SeachTextActivity with the selected text in the condition extra.
		case R.id.read_btn_text_seach:
			startActivity(getCopyText());
			break;
		case R.id.read_btn_text_copy:
			String copyText = getCopyText();
			ClipboardUtil.copy(getContext(), copyText);
			PromptManager.showToast(getContext(), R.string.copy_success);
			break;
		}
		resetInit();
	}

	private void addPostil() {
		AddAnnoatationDialog dialog = new AddAnnoatationDialog(getContext());
		dialog.setOnAddAnnotataionFinishListener(new AddAnnoatationDialog.OnAddAnnotataionFinishListener() {
			@Override
			public void finished(String text) {
				// the page is split into 20 vertical zones; find the one holding the selection top
				PageBlock pageBlock = pageObject.GetCropBlock();
				// Example: crop y0=0, y1=1000 gives zoneheight 50, and top=260 gives 260/50+1 =
				// zone 6; a top above y0 is forced to 1 and one below y1 to 20.
				int pdfHeight = pageBlock.y1 - pageBlock.y0;
				int zoneheight = pdfHeight/ 20;
				int zone = Math.abs((top - pageBlock.y0)/zoneheight)+1;
				if(top < pageBlock.y0){
					zone = 1;
				}
				if(top >pageBlock.y1){
					zone = 20;
				}
				String showpage = ParserPdfToPage.parserPdf(pageno, true);

				String copyText = getCopyText();
				// The annotation stores the whole scope array as a string alongside the zone and
				// selected text.
				String be =  StringUtil.toStringByInt(scope);
				Action addPostilAction = UserNoteActionFactory.addPostil(guid, pageno, showpage, zone , text, copyText, be, TAG); 
				RequestManager.execute(addPostilAction);
			}
		});
		dialog.show();
		
	}
	
	private void startActivity( String condition ){
		Intent intent  =  new Intent();
		intent.putExtra("condition", condition);
		intent.setClass(getContext(), SeachTextActivity.class);
		getContext().startActivity(intent);
	}

	/**
	 * Besides returning the text for scope on this page, also shows it in a short toast, so copy,
	 * search and annotation all display it.
	 */
	private String getCopyText() {
		String str = BookTextParser.getText(scope, pageno);
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
		return str;
	}

	/**
	 * Sends an add-sign action for the scope range in opaque black, attaching a UserSign stamped
	 * with the current time in seconds.
	 */
	private void addSign() {
		long clr = 0xff000000L;
		Logger.i(TAG, "SCOPE SS"+scope[0]+ " "+scope[1]);
		String be =  StringUtil.toStringByInt(scope[0], scope[1]);
		Action signAction = SignActionFactory.addSign(guid, pageno, clr, be, TAG);
		signAction.t = new UserSign(guid, 0, pageno, clr, (int)(System.currentTimeMillis()/1000), be);
		RequestManager.execute(signAction);
	}

	public ScaleLayout getSclaeLayout() {
		return sclaeLayout;
	}

	public void setSclaeLayout(ScaleLayout sclaeLayout) {
		this.sclaeLayout = sclaeLayout;
	}

	/**
	 * Reacts only to ADD_BOOK_SIGN replies tagged with this class name and posts DRAW_LINE tagged
	 * with the SignView class name plus pageno, which matches SignView's TAG+pageno filter.
	 */
	public void onEventMainThread(Action event){
		if(TAG.equals(event.tag) && event.reqid == ReqID.ADD_BOOK_SIGN){
			Action action = ResponseFactory.create(UIReqID.DRAW_LINE, null, SignView.class.getName()+pageno);
			Controller.eventBus.post(action);
		}
	}
	
	/**
	 * A layout change drops the selection and popup, since the stored rects no longer match.
	 */
	@Override
	public void onConfigurationChanged(AbsScaleLayoutObservable observable,
			Object data) {
		TextEditPop.dismiss();
		lineSelect = null;
		invalidate();
	}

	public void setDrawMagnifying(boolean b) {
		isDrawMagnigying = b;
	}
}
