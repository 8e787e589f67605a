/*
 * Spare-parts tab: ContainerTabFragment inflates fragment_tab_two and, on first creation, puts a
 * SparePartsFragment in the container as the starting screen.
 */
package com.alsaza.haierkongtiao.spareparts;

import android.support.v4.app.Fragment;

import com.alsaza.haierkongtiao.util.ContainerTabFragment;
import com.alsaza.haierkt.R;

/**
 * 备件管理选项卡，内部界面在framelayout_container2中切换
 */
public class TabTwoFragment extends ContainerTabFragment {

	public TabTwoFragment() {
		super(R.layout.fragment_tab_two, R.id.framelayout_container2);
	}

	@Override
	protected Fragment newScreen() {
		return new SparePartsFragment();
	}
}
