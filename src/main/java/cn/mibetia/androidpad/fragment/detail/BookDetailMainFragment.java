/*
 * Hosts the book detail as a dialog without a title and swaps a single child container between
 * BookDetailFragment and BookRecommendFragment. Child fragments steer it by posting UI events
 * tagged with TAG: SKIP_RECOMMEND, SKIP_DETAIL and CLOSE_BOOK_DETAIL. A DEL_BOOK reply closes it
 * whatever its tag. It reads guid and from from its arguments and passes them on to the children.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.fragment.DialogFragment;
import cn.mibetia.lexin.R;

/**
 * 相当于DialogActivity
 */
public class BookDetailMainFragment extends DialogFragment {
	public static final String TAG = BookDetailMainFragment.class.getName();

	private int from;
	private String guid;
	
	private View view;
	
	public static BookDetailMainFragment create(){
		return new BookDetailMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Inflation and reading the arguments happen once, while view is null, so the detail child
		// is added only on the first view creation.
		if(view == null){
			view = inflater.inflate(R.layout.book_detail_manager, container, false);
			guid = getArguments().getString("guid");
			from = getArguments().getInt("from");
			replaceDetail();
		}
		return view;
	}

	/**
	 * 设置详情页面
	 */
	private void replaceDetail() {
		BookDetailFragment detailFragment = BookDetailFragment.create();
		Bundle args = new Bundle();
		args.putString("guid", guid);
		args.putInt("from", from);
		detailFragment.setArguments(args);
		// Each call places a new detail child in the container; the recommend child gets only
		// guid, not from.
		replaceChildFragment(R.id.book_detail_mamager_aa, detailFragment, this);
	}
	
	/**
	 * 替换推荐页面
	 */
	private void replaceRecommend() {
		BookRecommendFragment detailFragment = BookRecommendFragment.create();
		Bundle args = new Bundle();
		args.putString("guid", guid);
		detailFragment.setArguments(args);
		replaceChildFragment(R.id.book_detail_mamager_aa, detailFragment, this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the dialog does not close it; the back key is handled by the listener
		// below.
		dialog.setCanceledOnTouchOutside(false);
		//监听Back键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Dismisses on the back key's down event and consumes it. Every other key returns
				// false, so the default handling still applies.
				if(keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN){
					dismiss();
					result = true;
				}
				return result;
			}     
        }
        );		
		return dialog;
	}
	
	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		// Navigation and close events count only when tagged with TAG, while delUserBook reacts to
		// any DEL_BOOK reply.
		if(event.tag.equals(TAG)){
			skipRecommend(event);
			skipDetail(event);
			closeBookDetail(event);
		}
		delUserBook(event);
	}

	private void delUserBook(Action event) {
		if(event.reqid == ReqID.DEL_BOOK){
			dismiss();
		}
	}

	private void closeBookDetail(Action event) {
		if(event.reqid == UIReqID.CLOSE_BOOK_DETAIL){
			dismiss();
		}
	}

	private void skipDetail(Action event) {
		if(event.reqid == UIReqID.SKIP_DETAIL){
			replaceDetail();
		}
	}

	private void skipRecommend(Action event) {
		if(event.reqid == UIReqID.SKIP_RECOMMEND){
			replaceRecommend();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// While the screen runs, the fragment removes itself in its own transaction before the
		// base dismissal runs. A dismissal as the view is destroyed is left to the fragment manager.
		if (isResumed()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
		super.onDismiss(dialog);
	}
	
	@Override
	public void onDestroy() { 
		// Clearing view makes a later onCreateView inflate the layout again and add a new detail
		// child. Unregistering happens only if this instance is registered.
		view = null;
		if(Controller.eventBus.isRegistered(this)){
			Controller.eventBus.unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void otherLogin() {
		dismiss();
	}

}
