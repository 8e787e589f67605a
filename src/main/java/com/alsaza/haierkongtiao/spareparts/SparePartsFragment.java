/*
 * Lists the logged-in user's PCB change records, optionally filtered by unlock type, and lets the
 * user search, filter, add or scan. The view is inflated once and reused; on first creation, on
 * pull-to-refresh and after a filter choice, the list comes from the server when the network is up
 * and from the local database otherwise. Server rows are saved locally and shown, then local rows
 * whose upload or unlock upload is pending are appended. refreshStatus is shared by the filter
 * sheet, search and refresh so each keeps the chosen filter. Item taps and the add and scan
 * buttons swap other fragments into the same container.
 */
package com.alsaza.haierkongtiao.spareparts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.adapter.PcbChangeListAdapter;
import com.alsaza.haierkongtiao.project.PcbScanFragment;
import com.alsaza.haierkongtiao.util.ActionSheet;
import com.alsaza.haierkongtiao.util.ActionSheet.ActionSheetListener;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.RefreshTime;
import com.alsaza.haierkongtiao.xlistview.XListView;
import com.alsaza.haierkongtiao.xlistview.XListView.IXListViewListener;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparePartsFragment extends Fragment implements OnClickListener,IXListViewListener {

	private static final String TAG = "SparepartsFragment";
	private FragmentActivity context;
	private View mView;
	private DbService dbService;
	private RequestQueue mQueue;
	private Handler mHandler; 
	/**
	 * Read from the "loginUser" preferences and null when absent; every database query and the
	 * server request are scoped by it.
	 */
	private String uid;
	
	private ImageView iv_filter,iv_add,iv_scan;
	private SearchView searchView;
	private XListView xlv_pcbchange;
	
	private PcbChangeListAdapter adapter;
	private List<PcbChange> datas;
	/**
	 * Set straight from the filter sheet's button index.
	 */
	private int refreshStatus = 0;//传给服务器获取列表的状态，0表示全部
	private OnQueryTextListener queryListener = new OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchView.clearFocus();
			// Search reads only the local database, matching newcode anywhere: query "12" matches
			// "A123"; with a filter set, the unlocktype query replaces the first result.
			List<PcbChange> searchList = dbService.queryPcbChange("where newcode like ? and uid=?", "%"+query+"%", uid);
			if(refreshStatus != 0)
				searchList = dbService.queryPcbChange("where newcode like ? and unlocktype = ? and uid=?", "%"+query+"%" , refreshStatus, uid);
			
			datas.clear();
			for(PcbChange b: searchList){
				datas.add(b);
			}
			adapter.notifyDataSetChanged();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves typing to the default handling; the list changes only on
			// submit.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("sparePartsFragment onCreate");
		super.onCreate(savedInstanceState);
		context = getActivity();
		SharedPreferences preferences = context.getSharedPreferences("loginUser",Context.MODE_PRIVATE);//登录用户信息
		uid = preferences.getString("uid", null);
		dbService = DbService.getInstance(getActivity().getApplicationContext());
		mQueue = MyVolley.getRequestQueue();
		mHandler = new Handler();
		//初始化list
		datas = new ArrayList<PcbChange>();
		adapter = new PcbChangeListAdapter(context,datas,mQueue,dbService,uid);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("------------onCreateView2222-----------");
		// The view is kept across onCreateView calls, so the initial load runs only the first time
		// it is built.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_pcbchange_list, null);

			initView();
			
			if(CommonUtil.isNetworkAvailable(context)){
				getPchChangeList(refreshStatus,null);
			}else{
				Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
				getPcbChangeListFromDb(refreshStatus);
			}
		}
		
		// A reused view may still hang on its previous parent, and adding a view that has a parent
		// throws, so it is detached first.
		ViewGroup parent = (ViewGroup)mView.getParent();
        if (parent != null) {
           parent.removeView(mView);
      }
		return mView;
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		iv_filter = (ImageView)mView.findViewById(R.id.attach_filter);
		iv_add = (ImageView)mView.findViewById(R.id.attach_add);
		iv_scan = (ImageView)mView.findViewById(R.id.attach_scan);
		searchView = (SearchView)mView.findViewById(R.id.attach_search);
		xlv_pcbchange = (XListView)mView.findViewById(R.id.xlv_attachlist);
		xlv_pcbchange.setPullLoadEnable(false);
		xlv_pcbchange.setAdapter(adapter);
		xlv_pcbchange.setXListViewListener(this);
		iv_filter.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		
		xlv_pcbchange.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment fragment = new PcbChangeDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("operate", "detail");
				// The click position is one higher than the matching index in datas.
				bundle.putSerializable("pcbchange", datas.get(position-1));
				bundle.putInt("container", 2);
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
			}
		});
		
		searchView.setOnQueryTextListener(queryListener);
	}

	private void getPchChangeList(final int refreshStatus , final ProgressDialog pd){
		String url = Constants.REQUEST_URL + "project/attachlist";
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			// The filter is sent as a string, so 2 becomes "2".
			param.put("status", refreshStatus+"");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		PostJsonArrayRequest postJsonRequest = new PostJsonArrayRequest(Request.Method.POST, 
				url,param, new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						Log.i(TAG, response.toString());
						JSONObject obj = null;
						datas.clear();
						for(int i=0; i<response.length(); i++){
							try {
								obj = response.getJSONObject(i);
								String newcode = obj.getString("newcode");
								int status = obj.getInt("status");
								boolean save = true;
								// A status-1 record already stored as uploaded but with its unlock
								// not yet uploaded is not overwritten; the local copy is added
								// from unuploadUnlockList below instead.
								if(status == 1){
									List<PcbChange> querydblist = dbService.queryPcbChange("where newcode=? and isupload=? and isunlockupload=? and uid=?", newcode,1,0,uid);
									if(querydblist.size() > 0){
										save = false;
									}
								}
	
								if(save){
									PcbChange pcbChange = new PcbChange();
									pcbChange.setUid(uid);
									pcbChange.setProjectid(obj.getString("projectid"));
									pcbChange.setProjectname(obj.getString("name"));
									pcbChange.setCompanyname(obj.getString("company"));
									pcbChange.setCityname(obj.getString("city"));
									pcbChange.setOldcode(obj.getString("oldcode"));
									pcbChange.setNewcode(newcode);
									pcbChange.setOldprotime(obj.getString("oldprotime"));
									pcbChange.setNewprotime(obj.getString("newprotime"));
									// The server status is stored as unlocktype, and both upload
									// flags are set because the row came from the server.
									pcbChange.setUnlocktype(status);
									pcbChange.setIsunlockupload(true);
									pcbChange.setTrialday(obj.getInt("tryday"));
									pcbChange.setChangeuser(obj.getString("operator"));
									pcbChange.setChangetime(obj.getString("reqtime"));
									pcbChange.setIsupload(true);
									dbService.savePcbChange(pcbChange);									
									datas.add(pcbChange);
								}
	
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.toast_pcbchange_list_error, Toast.LENGTH_SHORT).show();
							}
						}
						//获取未上传硬件更换列表
						List<PcbChange> unuploadList = dbService.queryPcbChange("where isupload=? and uid=?", 0,uid);
						List<PcbChange> unuploadUnlockList = dbService.queryPcbChange("where isupload=? and isunlockupload=? and uid=?", 1,0,uid);
						for(PcbChange pcbChange:unuploadList){
							if(refreshStatus == 0 || pcbChange.getUnlocktype() == refreshStatus)
								datas.add(pcbChange);
						}
						for(PcbChange pcbChange:unuploadUnlockList){
							if(refreshStatus == 0 || pcbChange.getUnlocktype() == refreshStatus)
								datas.add(pcbChange);
						}
						if(pd !=null)
							pd.dismiss();
						adapter.notifyDataSetChanged();
						xlv_pcbchange.stopRefresh();
						xlv_pcbchange.setRefreshTime(RefreshTime.getRefreshTime());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, R.string.toast_pcbchange_list_error, Toast.LENGTH_SHORT).show();
						//请求失败时从本地数据库获取列表
						getPcbChangeListFromDb(refreshStatus);
						if(pd !=null)
							pd.dismiss();
					}
				});

		mQueue.add(postJsonRequest);
	}
	
	/**
	 * 从数据库中读取列表
	 */
	private void getPcbChangeListFromDb(int status){
		// With a non-zero status the unlocktype query replaces the first result.
		List<PcbChange> pcbchangeList = dbService.queryPcbChange("where uid=?", uid);
		if(status != 0)
			pcbchangeList = dbService.queryPcbChange("where unlocktype=? and uid=?", status,uid);
		datas.clear();
		for(PcbChange pchChange:pcbchangeList){
			datas.add(pchChange);
		}
		adapter.notifyDataSetChanged();
		xlv_pcbchange.stopRefresh();
		xlv_pcbchange.setRefreshTime(RefreshTime.getRefreshTime());
	}

	@Override
	public void onRefresh() {
		// Posted to the main-thread handler so the reload runs on a later turn of the message loop
		// rather than inside the list's refresh callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(CommonUtil.isNetworkAvailable(context))
					getPchChangeList(refreshStatus,null);
				else
					getPcbChangeListFromDb(refreshStatus);

			}
		});
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View view) {
		Fragment fragment;
		Bundle bundle;
		switch(view.getId()){
		case R.id.attach_filter:
			// The sheet style is applied to the activity theme before the builder runs.
			context.setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(context,getFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles("全部", "未解锁","永久解锁","试用解锁")
			.setCancelableOnTouchOutside(true).setListener(new ActionSheetListener() {
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet,int selectIndex) {
					// Stored in the field so later refreshes and searches use the same filter; the
					// progress dialog is shown only on the network path and closed by either
					// callback.
					refreshStatus = selectIndex;
					if(CommonUtil.isNetworkAvailable(context)){
						ProgressDialog pd = new ProgressDialog(context);
						pd.setMessage("获取备件列表中");
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						getPchChangeList(refreshStatus,pd);
					}
					else
						getPcbChangeListFromDb(refreshStatus);
				}
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					
				}
			}).show();
			
			break;
		case R.id.attach_add:
			fragment = new PcbChangeDetailFragment();
			bundle = new Bundle();
			bundle.putString("operate", "add");
			// Container 2 tells the detail fragment which frame it was placed in.
			bundle.putInt("container", 2);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
			break;
		case R.id.attach_scan:
			fragment = new PcbScanFragment();
			bundle = new Bundle();
			bundle.putInt("container", 2);
			// isChange 1 is passed so the scan fragment can tell it was opened from this list.
			bundle.putInt("isChange", 1);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.framelayout_container2, fragment).addToBackStack(null).commit();
			break;
		}
	}
	

}
