/*
 * A dialog fragment that hosts a BookNoteDetailFragment as its child and passes on its own guid,
 * from, notecount and optional classid arguments. It listens for bus events tagged with its class
 * name: SKIP_DETAIL rebuilds the child and CLOSE_BOOK_DETAIL dismisses the dialog. The back key
 * dismisses it and outside touches do not. A dismissal while resumed also removes it from its
 * fragment manager, and onDestroy drops the cached view and the bus registration.
 */
package cn.mibetia.androidpad.fragment.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.fragment.DialogFragment;
import cn.mibetia.lexin.R;

public class BookNoteDetailDialog extends DialogFragment {
	public static final String TAG = BookNoteDetailDialog.class.getName();
	/**
	 * Cached so onCreateView inflates, reads arguments and adds the child only once; onDestroy
	 * clears it.
	 */
	private View view;
	private String guid;
	private int from;
	private int notecount;
	/**
	 * Stays 0 unless the arguments contain "classid".
	 */
	private int classid;
	public static BookNoteDetailDialog create()
	{	
		return new BookNoteDetailDialog();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		if (view == null) {

			view = inflater.inflate(R.layout.book_detail_manager, container,
					false);
			
			// Arguments must be set before the dialog is shown, since they are read
			// unconditionally here.
			guid = this.getArguments().getString("guid");
			from = this.getArguments().getInt("from");
			notecount = getArguments().getInt("notecount");
			if(getArguments().containsKey("classid")){
				classid = getArguments().getInt("classid");
			}
			replaceDetail();
		}

		return view;
	}

	
	private void replaceDetail() {
		BookNoteDetailFragment detailFragment = BookNoteDetailFragment.create();
		Bundle args = new Bundle();
		args.putString("guid", guid);
		args.putInt("notecount", notecount);
		args.putInt("from", from);
		// classid is forwarded only when present, so the child's own containsKey check can still
		// tell a missing id from 0.
		if (getArguments().containsKey("classid")) {
			args.putInt("classid", classid);
		}

		detailFragment.setArguments(args);
		// Each call puts a fresh child in the container, so SKIP_DETAIL reloads the detail from
		// scratch.
		replaceChildFragment(R.id.book_detail_mamager_aa, detailFragment, this);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Outside touches are ignored; the dialog closes only through the back key, a
		// CLOSE_BOOK_DETAIL event or otherLogin.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Only the key-down is acted on, so one back press dismisses once; the key-up
				// returns false and passes on.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		return dialog;
	}

	@Override
	public void onEventMainThread(Action event) {

		super.onEventMainThread(event);
		if(event.tag.equals(TAG)){
			skipDetail(event);
			// 关闭详情
			closeBookDetail(event);
		}

	}
	
	private void closeBookDetail(Action event) {
		if (event.reqid == UIReqID.CLOSE_BOOK_DETAIL) {

			this.dismiss();
		}

	}


	/**
	 * 跳转详情
	 * 
	 * @param event
	 */
	private void skipDetail(Action event) {
		if (UIReqID.SKIP_DETAIL == event.reqid) {
			replaceDetail();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A dismissal while the screen runs removes the dialog from its fragment manager, before
		// the base dismiss handling runs. One that comes as the view is destroyed is left to the
		// fragment manager, as the base class does.
		if (isResumed()) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy() {
		view = null;
		// The registration is made elsewhere, so it is checked before unregistering.
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);

		}

		super.onDestroy();
	}

	@Override
	public void otherLogin() {
		// Dismisses the dialog when the base class's otherLogin callback fires.
		dismiss();
	}

}
