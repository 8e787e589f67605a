/*
 * Main screen with three tabs, each shown by its own fragment and built from parallel arrays of
 * fragment class, icon and label that share one index. While the static update flag is on, it asks
 * the server for the latest version and offers a download if isUpgradeVersion reports the server
 * version as newer. Either dialog button clears the flag. An AsyncTask downloads the file with a
 * progress dialog and opens the package installer. Back presses go first to the current tab's
 * fragment.
 */
package com.alsaza.haierkongtiao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.personal.TabThreeFragment;
import com.alsaza.haierkongtiao.project.TabOneFragment;
import com.alsaza.haierkongtiao.spareparts.TabTwoFragment;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.HttpUtils;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PackageUtils;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面,主要包括三个菜单选项，分别为工程信息、备件管理、个人中心
 */
public class MainActivity extends FragmentActivity {
	/**
	 * The three arrays must stay the same length and order. initView loops over this array's
	 * length and uses the same index into the other two.
	 */
	private Class[] fragmentArray = { TabOneFragment.class,TabTwoFragment.class,TabThreeFragment.class};

	private int[] mImageViewArray = {R.drawable.main_tab_project, R.drawable.main_tab_spareparts,R.drawable.main_tab_personal};

	private String[] mTextViewArray = {"工程信息","备件管理","个人中心"};
	private FragmentTabHost mTabHost;

	private RequestQueue mQueue;
	private AlertDialog.Builder builder;
	private PackageUtils utils;
	private ProgressDialog pd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		if(Constants.isLoading){
			isLoadApk();
		}
	}

	//打开GPS界面
	private void openGPS(){
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}

	/**
	 * The progress dialog and the prompt are prepared before the version request is sent, because
	 * the response handler only calls show on the prebuilt builder.
	 */
	private void isLoadApk() {
		pd=new ProgressDialog(this);
		pd.setMessage("正在下载");
		pd.setCanceledOnTouchOutside(false);
		builder=new AlertDialog.Builder(this);
		// The prompt cannot be cancelled, so the user must pick one of the two buttons, and both
		// reset the flag.
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("有新的版本，是否要下载更新？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Constants.isLoading=false;
				new DownLoadAPK().execute(Constants.SERVER_URL + "manuls/HaierKongtiao2.0.apk");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Constants.isLoading=false;
			}
		});
		utils=new PackageUtils(this);
		mQueue = MyVolley.getRequestQueue();
		getApkUri();
	}
	/**
	 * 获取服务器上的最新版本号，有新版本时提示下载
	 */
	private void getApkUri() {
		JSONObject param=new JSONObject();
		// Sends a GET with an empty JSON body and reads only the "version" field from the reply.
		PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.GET,
				Constants.REQUEST_URL + "app/version",param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String appversion=response.getString("version");
					// The installed version name and the server one are passed to
					// isUpgradeVersion. A reply without "version" goes to the catch, and no prompt
					// appears.
					if(utils.isUpgradeVersion(utils.getVersionName(),appversion)){
						builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MainActivity.this, "获取下载路径失败", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}

	//下载安装包
	public class DownLoadAPK extends AsyncTask<String, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// Runs off the UI thread. A null path from downLoadApk starts no installer, and
			// onPostExecute still closes the progress dialog.
			String apk_path=HttpUtils.downLoadApk(arg0[0]);
			if(apk_path!=null){
				Uri uri = Uri.fromFile(new File(apk_path));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type lets the system hand the file to its installer.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Each branch casts the visible fragment to its matching tab class and asks it to pop its
		// own back stack. The default back action runs only when that call returns false, and a
		// fragment of any other class makes back do nothing.
		Fragment fragment=getCurrentFragment();
		//判断当前的类
		if(fragment.getClass()== fragmentArray[0]){
			if(!((TabOneFragment)getCurrentFragment()).popBackStack()){
				super.onBackPressed();
			}
		}else if(fragment.getClass()==fragmentArray[1]){
			if(!((TabTwoFragment)getCurrentFragment()).popBackStack()){
				super.onBackPressed();
			}
		}else if(fragment.getClass()==fragmentArray[2]){
			if(!((TabThreeFragment)getCurrentFragment()).popBackStack()){
				super.onBackPressed();
			}
		}
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab fragments go into real_tabcontent, and getCurrentFragment looks up the visible one
		// by that id.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The tab's label also serves as its tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextViewArray[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.tab_textview);
		textView.setText(mTextViewArray[index]);
		return view;
	}

	//获取当前的fragment
	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.real_tabcontent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
