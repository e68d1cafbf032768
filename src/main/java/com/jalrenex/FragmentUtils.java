/*
 * Wraps fragment transactions for the activity given at construction. Each replace variant does
 * nothing when the incoming fragment is already visible; otherwise it swaps that fragment into
 * layoutId through one of four managers: the activity's, a fragment's own manager, a fragment's
 * child manager, or the child manager of a fragment's parent. Every commit allows state loss, so
 * it can run after the activity has saved its state, but it may be lost if that state is restored.
 */
package com.jalrenex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	private FragmentActivity context;

	public FragmentUtils(FragmentActivity context) {
		this.context = context;
	}

	public void replaceFragment(int layoutId, Fragment fragment) {
		if (!fragment.isVisible()) {
			FragmentManager fragmentManager = context
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(layoutId, fragment).commitAllowingStateLoss();
		}
	}

	public void replaceFragment(int layoutId, Fragment fragment, Fragment parent) {
		if (!fragment.isVisible()) {
			// Uses the manager that parent itself belongs to, not the one holding parent's
			// children.
			FragmentTransaction beginTransaction = parent
					.getFragmentManager().beginTransaction();
			FragmentTransaction replace = beginTransaction.replace(layoutId,
					fragment);
			replace.commitAllowingStateLoss();
		}
	}

	public void replaceChildFragment(int layoutId, Fragment child,
			Fragment parent) {
		if (!child.isVisible()) {
			FragmentTransaction beginTransaction = parent
					.getChildFragmentManager().beginTransaction();
			FragmentTransaction replace = beginTransaction.replace(layoutId,
					child);
			replace.commitAllowingStateLoss();
		}
	}

	public void replaceParentFragment(int layoutId, Fragment parent,
			Fragment child) {
		if (!parent.isVisible()) {
			// child must be nested: getParentFragment returns null for a top-level fragment, and
			// this line then throws.
			FragmentTransaction beginTransaction = child.getParentFragment()
					.getChildFragmentManager().beginTransaction();
			FragmentTransaction replace = beginTransaction.replace(layoutId,
					parent);
			replace.commitAllowingStateLoss();
		}
	}

	public void addFragment(int layoutId, Fragment fragment) {
		FragmentTransaction beginTransaction = context
				.getSupportFragmentManager().beginTransaction();
		// Only adds go on the back stack, unnamed, so Back removes the added fragment; replaces
		// and removes are not recorded there.
		beginTransaction.add(layoutId, fragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction beginTransaction = context
				.getSupportFragmentManager().beginTransaction();
		beginTransaction.remove(fragment);
		beginTransaction.commitAllowingStateLoss();
	}
}
