/*
 * Project tab: ContainerTabFragment inflates fragment_tab_one and, on first creation, puts a
 * ProjectListFragment in the container as the starting screen.
 */
package com.alsaza.haierkongtiao.project;

import android.support.v4.app.Fragment;

import com.alsaza.haierkongtiao.util.ContainerTabFragment;
import com.alsaza.haierkt.R;

/**
 * 工程信息选项卡，内部界面在framelayout_container中切换
 */
public class TabOneFragment extends ContainerTabFragment {

	public TabOneFragment() {
		super(R.layout.fragment_tab_one, R.id.framelayout_container);
	}

	@Override
	protected Fragment newScreen() {
		return new ProjectListFragment();
	}
}
