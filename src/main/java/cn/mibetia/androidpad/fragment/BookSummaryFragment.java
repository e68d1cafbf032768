package cn.mibetia.androidpad.fragment;

import cn.mibetia.androidpad.fragment.read.menu.SummaryFragment;

/**
 * 图书详情的简介页：与阅读菜单的简介(SummaryFragment)相同，参数"guid"。
 * Here it sits inside the book detail dialog, and a nested fragment cannot be retained, so the
 * retain that SummaryFragment asks for is only kept when it has no parent fragment.
 */
public class BookSummaryFragment extends SummaryFragment {

	@Override
	public void setRetainInstance(boolean retain) {
		super.setRetainInstance(retain && getParentFragment() == null);
	}
}
