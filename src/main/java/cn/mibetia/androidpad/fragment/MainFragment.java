/*
 * Main screen that swaps one of five section fragments into a shared container when its radio
 * buttons are clicked, and shows the shelf first.
 */
package cn.mibetia.androidpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.fragment.bookstore.BookStoreFragment;
import cn.mibetia.androidpad.fragment.community.BookCommunity;
import cn.mibetia.androidpad.fragment.mycenter.MycenterFragment;
import cn.mibetia.androidpad.fragment.myclass.ClassFragment;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 登录后的主界面：书架、书城、社区、我的班级、个人中心
 */
public class MainFragment extends BaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in a field, so when the fragment comes back it reuses the
		// view and does not inject again or reset the shelf.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main, container, false);
			// Injection binds the OnClick methods below to this view, so it must run before any
			// button can switch sections.
			ViewUtils.inject(this, view);
			// 默认显示书架
			replaceFragment(R.id.ll_container, new ShelfFragment());
		}
		return view;
	}

	@OnClick(R.id.main_rb_shelf)
	public void switchShelf(View v) {
		// Each click builds a new fragment, so going back to a section rebuilds it instead of
		// restoring an earlier instance.
		replaceFragment(R.id.ll_container, new ShelfFragment());
	}

	@OnClick(R.id.main_rb_bookstore)
	public void switchBookStore(View v) {
		replaceFragment(R.id.ll_container, new BookStoreFragment());
	}

	@OnClick(R.id.main_rb_community)
	public void switchCommunity(View v) {
		replaceFragment(R.id.ll_container, new BookCommunity());
	}

	@OnClick(R.id.main_rb_class)
	public void switchClass(View v) {
		replaceFragment(R.id.ll_container, new ClassFragment());
	}

	@OnClick(R.id.main_rb_mycenter)
	public void switchMycenter(View v) {
		replaceFragment(R.id.ll_container, new MycenterFragment());
	}
}
