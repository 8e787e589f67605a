/*
 * Personal-center tab: ContainerTabFragment inflates fragment_tab_three and, on first creation,
 * puts a PersonalCenterFragment in the container as the starting screen.
 */
package com.alsaza.haierkongtiao.personal;

import android.support.v4.app.Fragment;

import com.alsaza.haierkongtiao.util.ContainerTabFragment;
import com.alsaza.haierkt.R;

/**
 * 个人中心选项卡，内部界面在framelayout_container3中切换
 */
public class TabThreeFragment extends ContainerTabFragment {

	public TabThreeFragment() {
		super(R.layout.fragment_tab_three, R.id.framelayout_container3);
	}

	@Override
	protected Fragment newScreen() {
		return new PersonalCenterFragment();
	}
}
