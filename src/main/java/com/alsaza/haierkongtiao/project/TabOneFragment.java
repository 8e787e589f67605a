package com.alsaza.haierkongtiao.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsaza.haierkt.R;

/**
 * 工程信息选项卡，内部界面在framelayout_container中切换
 */
public class TabOneFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_one, container, false);
		if (getChildFragmentManager().findFragmentById(R.id.framelayout_container) == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.framelayout_container, new ProjectListFragment()).commit();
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
		getChildFragmentManager().findFragmentById(R.id.framelayout_container)
				.onActivityResult(requestCode, resultCode, data);
	}
}
