/*
 * Shows the PCB codes of one project in a list, with a label giving unlocked count over total.
 * onCreate reads "operate" and "projectid" from the arguments and builds the adapter over
 * codeList. onCreateView either fetches the list from the server (network up and operate is
 * "detail") or loads it from the local database. The server path replaces the project's uploaded
 * local rows with server rows, keeps a local unlocked status, then rereads the database into
 * codeList. A scan result reaching onActivityResult appends a new, not-uploaded code unless
 * codeList already holds it, and every path must keep codeList, number_yes, number_total and the
 * label in step.
 */
package com.alsaza.haierkongtiao.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.CaptureActivity;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.adapter.PcbcodeListAdapter;
import com.alsaza.haierkongtiao.test.Unlock;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.xlistview.XListView;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PcbcodeListFragment extends Fragment{

	private static final String TAG = "PcbcodeListFragment";
	/**
	 * Scans are started with this code, and onActivityResult ignores any result that carries a
	 * different one.
	 */
	private static final int SCANNING_REQUEST_CODE = 1003;
	
	private FragmentActivity context;
	private View mView;
	private DbService dbService;
	private RequestQueue mQueue;
	private Handler mHandler;
	
	private ImageView iv_return,iv_pcbcode_add;
	private XListView xlv_code;
	private TextView tv_pcbcode_number;

	/**
	 * Passed to the adapter once in onCreate and afterwards only cleared and refilled, never
	 * reassigned.
	 */
	private List<Pcbcode> codeList;
	private PcbcodeListAdapter adapter;
	private String operate,projectid;
	/**
	 * Shown as "(yes/total)", so 2 unlocked codes out of 5 display as "(2/5)".
	 */
	private int number_yes = 0,number_total = 0;//已解锁PCBCODE个数及总PCBCODE个数


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		dbService = DbService.getInstance(context);
		mQueue = MyVolley.getRequestQueue();
		mHandler = new Handler();
		// Both arguments must be present; operate is later compared with equals, so a missing
		// "operate" would throw.
		operate = getArguments().getString("operate");
		projectid = getArguments().getString("projectid");
		//初始化list
		codeList = new ArrayList<Pcbcode>();
		adapter = new PcbcodeListAdapter(context,codeList);

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_pcbcode_list, null);

		initView();
		// Only the detail view with a network refreshes from the server; an "add" operation or no
		// network reads the stored codes for this project.
		if(CommonUtil.isNetworkAvailable(context) && operate.equals("detail")){
			getPcocodeList();
		}else{
			codeList.clear();
			number_yes = 0;
			List<Pcbcode> datas = dbService.queryPcbcode("where projectid=?", projectid);
			
			// When nothing is stored, the label and number_total keep their earlier values and the
			// list stays empty.
			if(datas != null && datas.size()>0){
				for(Pcbcode pcbcode : datas){
					codeList.add(pcbcode);
					if(pcbcode.getStatus().equals("1")){
						number_yes += 1;
					}
				}
				number_total = datas.size();
				tv_pcbcode_number.setText("("+number_yes+"/"+number_total+")");
				adapter.notifyDataSetChanged();
			}
		}
		return mView;
	}
	/** 
	 *初始化view 
	 */  
	private void initView(){
		
		iv_return = (ImageView)mView.findViewById(R.id.pcbcode_return);//返回
		xlv_code = (XListView)mView.findViewById(R.id.xlv_pcbcode);//pcb code 列表
		xlv_code.setPullLoadEnable(false);
		xlv_code.setPullRefreshEnable(false);
		xlv_code.setAdapter(adapter);
		tv_pcbcode_number = (TextView)mView.findViewById(R.id.pcbcode_number);//已解锁数量/总数显示
		iv_pcbcode_add = (ImageView)mView.findViewById(R.id.pcbcode_add);//扫描添加
		//项目状态为1或7，或为新增操作时，显示添加按钮
		String projecstStatus = "0";
		Project project = dbService.loadProject(projectid);
		if(project != null){
			projecstStatus = project.getStatus();
		}
		if(projecstStatus.equals("1") || projecstStatus.equals("7") || operate.equals("add")){
			iv_pcbcode_add.setVisibility(View.VISIBLE);
			iv_pcbcode_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent startIntent = new Intent(context, CaptureActivity.class);//开始扫描
					// Started through the parent fragment, so the scan result is delivered to that
					// parent first.
					PcbcodeListFragment.this.getParentFragment().startActivityForResult(startIntent, SCANNING_REQUEST_CODE);
				}
			});
		}else{
			iv_pcbcode_add.setVisibility(View.GONE);
		}
		
		/**
		 * 判断登录用户是否为客户,是则隐藏扫描添加按钮
		 * **/
		SharedPreferences sp = context.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
		int usertype = sp.getInt("usertype", 0);
		// Runs after the status check, so a customer (usertype 1) never sees the add button
		// whatever the project status; an unset type reads as 0.
		if(usertype == 1){//客户
			iv_pcbcode_add.setVisibility(View.GONE);
		}
		
		iv_return.setOnClickListener(new OnClickListener() {//关闭

			@Override
			public void onClick(View v) {
			    // Detaches this fragment and then pops the back stack to return to the previous
			    // screen.
			    FragmentTransaction ft = getFragmentManager().beginTransaction();
			    ft.detach(PcbcodeListFragment.this).commit();
			    getFragmentManager().popBackStack();
			}
		});
	
	}

	/**
	 * 获取最新PCB CODE 列表
	 */
	private void getPcocodeList(){

		// Both callbacks append into codeList and add to number_yes, so they must start empty
		// here.
		codeList.clear();;
		number_yes = 0;
		String url = Constants.REQUEST_URL + "project/codelist";
		
		JSONObject param = new JSONObject();
		try {
			param.put("projectid", projectid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.i(TAG, "param="+param.toString());

		PostJsonArrayRequest postJsonRequest = new PostJsonArrayRequest(Request.Method.POST, 
				url,param , new Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						Log.i(TAG, response.toString());
						JSONObject obj = null;
						Pcbcode pcbcode = null;
						HashMap<String,HashMap<String,Object>> unlockStatusMap = new HashMap<String,HashMap<String,Object>>();
						// Only rows already uploaded are remembered and deleted; rows with
						// isupload false stay in the database and reappear in the final reread.
						List<Pcbcode> datas = dbService.queryPcbcode("where projectid=? and isupload=1", projectid);
						if(datas != null && datas.size()>0){
							for(Pcbcode pbc : datas){
					
								// Builds code → status map; unlocked entries also carry type and
								// tryday so they can override the server's values below.
								if(pbc.getStatus().equals("0")){
									HashMap<String,Object> statusmap = new HashMap<String,Object>();
									statusmap.put("status", "0");
									unlockStatusMap.put(pbc.getCode(), statusmap);
								}else{
									HashMap<String,Object> statusmap = new HashMap<String,Object>();
									statusmap.put("status", "1");
									statusmap.put("type",pbc.getUnlockType());
									statusmap.put("tryday",pbc.getTryday());
									unlockStatusMap.put(pbc.getCode(), statusmap);
								}
								dbService.deletePcbcodeByCode(pbc.getCode());
							}
						}
						// A JSON error in one item skips only that item; the loop goes on with the
						// next.
						for(int i=0; i<response.length(); i++){
							try {
								obj = response.getJSONObject(i);
								String projectId = obj.getString("projectid");
								String code = obj.getString("code");
								String protime = obj.getString("protime");
								String status = obj.getString("status");
								int unlockType = obj.getInt("type");
								int tryday = obj.getInt("tryday");
								pcbcode = new Pcbcode();
								pcbcode.setProjectid(projectId);
								pcbcode.setCode(code);
								pcbcode.setProtime(protime);
								pcbcode.setIsupload(true);
								//判断本地数据库中代码是否已解锁
								if(unlockStatusMap.get(code) != null && unlockStatusMap.get(code).get("status").equals("1")){
									pcbcode.setStatus("1");
									pcbcode.setUnlockType((Integer)unlockStatusMap.get(code).get("type"));
									pcbcode.setTryday((Integer)unlockStatusMap.get(code).get("tryday"));
								}else{
									pcbcode.setStatus(status);
									pcbcode.setUnlockType(unlockType);
									pcbcode.setTryday(tryday);
								}
								
								/** 
								 * 获取服务器数据,判断是否有解锁,若有以永久解锁,更新数据库
								 **/
								List<Unlock> unlockInfoList = dbService.queryUnlock("where PROJECT_ID=? and STATUS=0", projectid);
								// Tests the raw server fields, not the merged ones; only the first
								// pending record is set to "1", so each matching item after that
								// finds one fewer pending record.
								if(unlockInfoList.size()>0 && "1".equals(obj.getString("status")) && "0".equals(obj.getString("type"))){
									/** 设置为永久解锁 **/
									System.out.println("---------->设置为以永久解锁了");
									Unlock unlockTemp  = unlockInfoList.get(0);
									unlockTemp.setStatus("1");
									dbService.saveUnlock(unlockTemp);
								}
								
								//更新数据库
								dbService.savePcbcode(pcbcode);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						//从数据库中查询项目code列表
						List<Pcbcode> datas_New = dbService.queryPcbcode("where projectid=?", projectid);
						for(Pcbcode storedPcbcode : datas_New){
							codeList.add(storedPcbcode);
							if(storedPcbcode.getStatus().equals("1")){
								number_yes += 1;
							}
						}
						
						number_total = codeList.size();
						tv_pcbcode_number.setText("("+number_yes+"/"+number_total+")");
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//从数据库中查询项目code列表
						List<Pcbcode> datas_New = dbService.queryPcbcode("where projectid=?", projectid);
						for(Pcbcode pcbcode : datas_New){
							codeList.add(pcbcode);
							if(pcbcode.getStatus().equals("1")){
								number_yes += 1;
							}
						}
						number_total = datas_New.size();
						tv_pcbcode_number.setText("("+number_yes+"/"+number_total+")");
						
						adapter.notifyDataSetChanged();
					}
				});


		mQueue.add(postJsonRequest);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==Activity.RESULT_OK&&requestCode==SCANNING_REQUEST_CODE){
            // Relies on data and its extras being present whenever the result is RESULT_OK.
            Bundle bundle = data.getExtras();  
            bundle.getString("result");
            String pcbcode = bundle.getString("pcbcode");
            // Duplicates are checked only against the codes currently in codeList.
            if(checkCodeExist(pcbcode)){
            	Toast.makeText(context, "二维码已存在", Toast.LENGTH_SHORT).show();
            }else{
            	String pcbdate = bundle.getString("pcbdate");
                Pcbcode code = new Pcbcode();
                code.setCode(pcbcode);
                code.setProtime(pcbdate);
                code.setStatus("0");
                code.setProjectid(projectid);
                // Stored as locked and not uploaded, so only the total grows: "(2/5)" becomes
                // "(2/6)".
                code.setIsupload(false);
                dbService.savePcbcode(code);
                codeList.add(code);
                number_total += 1;
                
                tv_pcbcode_number.setText("("+number_yes+"/"+number_total+")");
                adapter.notifyDataSetChanged();
            }
        }
	}
	/**
	 * 判断二维码是否存在
	 * @param code 新增二维码code
	 * @return 存在，返回true，不存在，返回false
	 */
	private boolean checkCodeExist(String code){
		// Linear scan with exact, case-sensitive string equality; a null scanned code matches
		// nothing.
		boolean result = false;
		for(Pcbcode pcbcode:codeList){
			if(pcbcode.getCode().equals(code)){
				result = true;
				break;
			}
		}
		return result;
	}
	
    
}
