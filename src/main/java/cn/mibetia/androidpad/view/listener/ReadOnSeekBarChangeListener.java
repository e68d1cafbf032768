/*
 * Shows a toast naming the page that a seek bar drag points at, and moves the ScaleLayout to that
 * page when the drag ends. The toast is made at drag start, shown on the first progress change and
 * updated after that, then cancelled and dropped at drag end. Only progress changes during a drag
 * are handled.
 */
package cn.mibetia.androidpad.view.listener;

import android.content.Context;
import android.widget.SeekBar;

import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.scaleLayout.ScaleLayout;
import com.jalrenex.widget.ControllableToast;

public class ReadOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = ReadOnSeekBarChangeListener.class.getName();
	/*** 用户拖动滚动条 */
    protected boolean isStartTracking;
    private ControllableToast toast;
    private Context context;
    private boolean flag;
    private int currentPdfPage;
    private int totalPdfPage;
    private int bodyPDFPageNo;
    private ScaleLayout bookVp;
	public ReadOnSeekBarChangeListener(Context context, int currentPdfPage, int totalPdfPage, int bodyPDFPageNo, ScaleLayout bookVp) {
		this.context = context;
		this.currentPdfPage = currentPdfPage;
		this.totalPdfPage = totalPdfPage;
		this.bodyPDFPageNo = bodyPDFPageNo;
		this.bookVp = bookVp;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        toast.cancel();
        flag = false;
        toast = null;
        isStartTracking = false;
        bookVp.setCurrent(currentPdfPage);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isStartTracking = true;
		toast = new ControllableToast(context);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (isStartTracking) {
			int currentProgress = Integer.valueOf(progress);
		
			// Treats progress as a percent of the total: with totalPdfPage 200, progress 25 gives
			// page 50.
			int currentPage = currentProgress * totalPdfPage / 100;
			this.currentPdfPage = currentPage;
			StringBuffer stringBody = new StringBuffer();
			//总页数
			int totalPage = totalPdfPage - bodyPDFPageNo + 1;
			//当前页码
			int startPager = currentPage - bodyPDFPageNo + 1;
			
			// Pages before bodyPDFPageNo are cover pages and show the raw number. With
			// bodyPDFPageNo 5, page 3 shows 封面3页 and page 7 shows 第3页.
			if (startPager<=0) {
				startPager = currentPage;
				stringBody.append("封面").append(startPager).append("页");
			}else {
				stringBody.append("第").append(startPager).append("页");
			}
			stringBody.append("/").append(totalPage).append("页");
			Logger.i(TAG, stringBody.toString());
			if(toast != null){
				toast.setText(stringBody.toString());
				// flag keeps show() to once per drag; later changes only replace the text.
				if (!flag) {
					toast.show();
					flag = true;
				}
			}
		}
	}
}
