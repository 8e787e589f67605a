/*
 * Base class for the main screen's tabs. A subclass passes a layout and a container id; this class
 * inflates the layout, puts newScreen in the container on first creation, and lets inner screens
 * stack in the child fragment manager. popBackStack steps back through that stack, and activity
 * results go on to the inner screen now showing.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主界面的选项卡，内部界面在选项卡的容器中切换
 */
public abstract class ContainerTabFragment extends Fragment {

	private final int layoutId;
	private final int containerId;

	protected ContainerTabFragment(int layoutId, int containerId) {
		this.layoutId = layoutId;
		this.containerId = containerId;
	}

	//选项卡的第一个内部界面
	protected abstract Fragment newScreen();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		// After a configuration change the child manager restores the inner screen itself, so
		// adding again would stack a second copy.
		if (getChildFragmentManager().findFragmentById(containerId) == null) {
			getChildFragmentManager().beginTransaction()
					.add(containerId, newScreen()).commit();
		}
		return view;
	}

	//返回上一个内部界面，没有可返回的界面时返回false
	public boolean popBackStack() {
		FragmentManager manager = getChildFragmentManager();
		// Only transactions added to the back stack count; the first screen is added without one,
		// so it is never popped.
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
			return true;
		}
		return false;
	}

	//内部界面通过getParentFragment()启动的扫描、拍照、相册，结果交给当前的内部界面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to whichever fragment now occupies the container, i.e. the top of the
		// inner stack.
		getChildFragmentManager().findFragmentById(containerId)
				.onActivityResult(requestCode, resultCode, data);
	}
}
