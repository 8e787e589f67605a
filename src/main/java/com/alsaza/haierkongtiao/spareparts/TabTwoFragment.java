package com.alsaza.haierkongtiao.spareparts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsaza.haierkt.R;

/**
 * 备件管理选项卡，内部界面在framelayout_container2中切换
 */
public class TabTwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_two, container, false);
		if (getChildFragmentManager().findFragmentById(R.id.framelayout_container2) == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.framelayout_container2, new SparePartsFragment()).commit();
		}
		return view;
	}

	//返回上一个内部界面，没有可返回的界面时返回false
	public boolean popBackStack() {
		FragmentManager manager = getChildFragmentManager();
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
		getChildFragmentManager().findFragmentById(R.id.framelayout_container2)
				.onActivityResult(requestCode, resultCode, data);
	}
}
