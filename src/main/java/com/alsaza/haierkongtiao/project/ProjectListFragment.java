/*
 * Shows the logged-in user's projects in a pull-to-refresh list, loaded from the server when the
 * network is available and from the local database through DbService otherwise. A successful
 * server load rebuilds the list and the local project table, adds missing unlock records and
 * prunes PCB change records. The data list is filled in place and read by the adapter.
 * refreshStatus holds the status filter picked in an action sheet and is reused by every later
 * reload. Searching merges a name query and a code query into the same list. The stored user type
 * chooses the adapter, the action sheet, the add button and the detail fragment.
 */
package com.alsaza.haierkongtiao.project;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.adapter.ProjectListAdapter;
import com.alsaza.haierkongtiao.adapter.ProjectListAdapterForJL;
import com.alsaza.haierkongtiao.test.Unlock;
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

/**
 * The fragment is its own listener for the filter, add and scan buttons, the standard status
 * sheet, pull-to-refresh and the search box; the JL status sheet uses a separate anonymous
 * listener.
 */
public class ProjectListFragment extends Fragment implements ActionSheetListener,
OnClickListener, IXListViewListener, OnQueryTextListener {
	
	private static final String TAG = "ProjectFragment";
	
	/**
	 * Inflated once and kept across onCreateView calls, so a return from the back stack reuses the
	 * same view tree and adapter.
	 */
	private View mView;
	private SearchView searchView;
	private XListView mXlistview;
	private BaseAdapter adapter;
	/**
	 * The one list handed to the adapter in onCreate; loads and searches clear and refill it in
	 * place and then call notifyDataSetChanged, so it must not be swapped for a new list.
	 */
	private List<Project> data;
	private RequestQueue mQueue;
	private Handler mHandler;
	/**
	 * Status code sent to the server or matched in the database, where "0" means all statuses; it
	 * keeps the last sheet choice so pull-to-refresh and view re-creation reload the same filter.
	 */
	private String refreshStatus = "0";
	private String uid;
	private DbService dbService;
	private ImageView iv_project_add,iv_project_filter,iv_scan;
	/**
	 * 0 selects the standard adapter, sheet, add button and detail fragment; any other value
	 * selects the JL variants.
	 */
	private int usertype=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("projectListFragment onCreate");
		super.onCreate(savedInstanceState);
		dbService = DbService.getInstance(getActivity().getApplicationContext());
		// uid is read once here and reused by every request and query, so a change of logged-in
		// user is only seen by a new fragment instance.
		uid = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("uid", null);
		mQueue = MyVolley.getRequestQueue();
		mHandler = new Handler();
		data = new ArrayList<Project>();
		usertype = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getInt("usertype", 0);
		// Both adapters get the same data list, mQueue, dbService and uid.
		if(usertype==0){
			adapter = new ProjectListAdapter(
					getActivity(), getActivity(), data, mQueue, dbService, uid);	
		}else{
			adapter = new ProjectListAdapterForJL(
					getActivity(), data, mQueue, dbService, uid);	
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("------------onCreateView111-----------");

		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_project_list, null);
			initView();
		}
		// A view can have only one parent, and the cached view may still be attached to the old
		// container after a back-stack return, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// Each creation of the view reloads the list with the current refreshStatus.
		boolean isNetConnected = CommonUtil.isNetworkAvailable(getActivity());
		if (isNetConnected) {
			getProjectList(refreshStatus, null);
		} else {
			getProjectListFromDb(refreshStatus);
		}
		
		return mView;
	}
	
	private void initView(){
		iv_project_filter = (ImageView) mView.findViewById(R.id.project_filter);
		iv_project_add =  (ImageView) mView.findViewById(R.id.project_add);
		iv_scan = (ImageView) mView.findViewById(R.id.project_scan);
		iv_project_filter.setOnClickListener(this);
		// Only usertype 0 may add projects; otherwise the button is hidden and gets no click
		// listener.
		if(usertype==0){
			iv_project_add.setVisibility(View.VISIBLE);
			iv_project_add.setOnClickListener(this);	
		}else{
			iv_project_add.setVisibility(View.GONE);
		}

		iv_scan.setOnClickListener(this);
		searchView = (SearchView) mView.findViewById(R.id.project_search);
		mXlistview = (XListView) mView.findViewById(R.id.xlv_projectlist);
		// Load-more paging is off, so the whole list comes from one response and onLoadMore does
		// nothing.
		mXlistview.setPullLoadEnable(false);
		mXlistview.setAdapter(adapter);
		mXlistview.setXListViewListener(this);
		mXlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.i(TAG, "item click:" + position);
				Fragment fragment;
				// usertype is read again from the same preference key instead of the field, so
				// both checks agree unless the stored value changes meanwhile.
				if(getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getInt("usertype", 0)==0){
					fragment= new ProjectDetailFragment();
				}else{
					fragment = new ProjectDetailFragmentForJL();
				}
				Bundle bundle = new Bundle();
				bundle.putString("operate", "detail");
				// List positions run one ahead of data indexes, so position 1 opens data.get(0).
				bundle.putSerializable("project", data.get(position-1));
				bundle.putInt("container", 1);
				fragment.setArguments(bundle);
				// The detail screen replaces this one on the back stack; pressing back re-creates
				// this view, which reloads the list.
				getFragmentManager().beginTransaction()
				.replace(R.id.framelayout_container, fragment)
				.addToBackStack(null).commit();
			}
		});
		searchView.setOnQueryTextListener(this);
	}

	
	/**
	 * pd may be null, as for the first load and pull-to-refresh; when given, it is dismissed in
	 * both callbacks.
	 */
	private void getProjectList(final String status,
			final ProgressDialog pd) {
		String url = Constants.REQUEST_URL + "project/list";
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			param.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "param: " + param.toString());
		
		PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST,
				url, param, new Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						final List<String> list= new ArrayList<String>();
						Log.i(TAG, response.toString());
						// data is cleared only once a response arrives, so the old list stays
						// visible while the request runs.
						data.clear();
						
						// Every uploaded copy of this user's projects is deleted before the
						// response is saved, so uploaded projects missing from the response (for
						// example outside the chosen status) are removed, while rows with isupload
						// 0 are kept.
						final List<Project> projectlist_db_old = dbService.queryProject("where userid=? and isupload=?", uid, 1);
						for(Project project_db : projectlist_db_old){
	                    	dbService.deleteProject(project_db);
						}
						// Unlocks are read once before the loop, so records saved inside the loop
						// are not in unlockList.
						final List<Unlock> unlockList = dbService.loadAllUnlocks();

						for (int i = 0; i < response.length(); i++) {
							try {
								JSONObject projectObj = response.getJSONObject(i);
								String projectId = projectObj.getString("projectid");
								// The id is collected before the other fields are parsed, so a
								// project whose later fields fail still counts in the PCB cleanup
								// below.
								list.add(projectId);
								String projectName = projectObj.getString("name");
								String company = projectObj.getString("company");
								String city = projectObj.getString("city");
								String installDate = projectObj.getString("install");
								String status = projectObj.getString("status");
								Project project = new Project();

								project.setProjectId(projectId);
								project.setProjectName(projectName);
								project.setCompanyName(company);
								project.setCityName(city);
								project.setInstallDate(installDate);
								project.setStatus(status);
								project.setTrader(projectObj.getString("trader"));
								project.setDebugDate(projectObj
										.getString("debugging"));
								
								/******************* w *********************/
								int w_total = projectObj.getInt("w_1") + projectObj.getInt("w_2")
										+ projectObj.getInt("w_3") + projectObj.getInt("w_4")
										+ projectObj.getInt("w_5") + projectObj.getInt("w_6");
								// The total is the sum of w_1 to w_6 read as ints, e.g. 2, 0, 1,
								// 0, 0, 3 gives "6", while each part is stored as the server's own
								// string.
								project.setWNumber(new StringBuilder(String
										.valueOf(w_total)).toString());
								project.setWNumber_1(projectObj.getString("w_1"));
								project.setWNumber_2(projectObj.getString("w_2"));
								project.setWNumber_3(projectObj.getString("w_3"));
								project.setWNumber_4(projectObj.getString("w_4"));
								project.setWNumber_5(projectObj.getString("w_5"));
								project.setWNumber_6(projectObj.getString("w_6"));
								
								/******************* n *********************/
								int n_1 = projectObj.getInt("n_1");
								int n_2 = projectObj.getInt("n_2");
								int n_3 = projectObj.getInt("n_3");
								int n_4 = projectObj.getInt("n_4");
								int n_5 = projectObj.getInt("n_5");
								int n_6 = projectObj.getInt("n_6");
								// Unlike the w parts, each n part is stored as its parsed int
								// turned back into text, and the total is their sum.
								int n_num = n_1+n_2+n_3+n_4+n_5+n_6;
								project.setNNumber_1(new StringBuilder(
										String.valueOf(n_1)).toString());
								project.setNNumber_2(new StringBuilder(
										String.valueOf(n_2)).toString());
								project.setNNumber_3(new StringBuilder(
										String.valueOf(n_3)).toString());
								project.setNNumber_4(new StringBuilder(
										String.valueOf(n_4)).toString());
								project.setNNumber_5(new StringBuilder(
										String.valueOf(n_5)).toString());
								project.setNNumber_6(new StringBuilder(
										String.valueOf(n_6)).toString());
								project.setNNumber(new StringBuilder(
										String.valueOf(n_num)).toString());
								
								// Marked as uploaded so the next successful load finds it through
								// the isupload=1 query and deletes it before saving again.
								project.setIsupload(true);
								project.setUserid(uid);
								data.add(project);
								// Saved per project, so a bad element later in the array does not
								// undo earlier saves.
								updatePorjectDb(project);
								
								if (unlockList.size() == 0){//本地数据库为空，直接保存
								    	Unlock unlock = new Unlock();
								    	unlock.setProjectId(projectId);
								    	unlock.setStatus("0");
								    	dbService.saveUnlock(unlock);
								}else{
									// index counts the unlocks checked; a new record is saved only
									// when the last one is reached without a match. With unlocks A
									// and B, project C misses A (index 1) and B (index 2 equals
									// size 2) and is saved; project A stops at the first record.
									int index = 0;
									for (Unlock unlock : unlockList){//本地数据库不为空
										index++;
										if(projectId.equals(unlock.getProjectId())){//本地数据库中已经存在，跳出循环
											break;
										}else if (index == unlockList.size()){//本地数据库中不存在，保存到数据库
											Unlock unlockNew = new Unlock();
											unlockNew.setProjectId(projectId);
									    	unlockNew.setStatus("0");
									    	dbService.saveUnlock(unlockNew);
										}
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure skips only that element and the loop goes on, so
								// several bad elements show several toasts.
								Toast.makeText(getActivity(), R.string.toast_projectlist_error, Toast.LENGTH_SHORT).show();
							}
						}
						if(status.equals("0")){ //全部
							// Only the unfiltered view appends this user's not-yet-uploaded local
							// projects after the server ones.
							List<Project> projectlist_db = dbService.queryProject("where userid=? and isupload=?", uid, 0);
				            for (Project project_db : projectlist_db) {
				            	data.add(project_db);
							}
						}
						if (pd != null) {
							pd.dismiss();
						}
						
						// The adapter is told about the changes only after all elements and local
						// rows are in data.
						adapter.notifyDataSetChanged();
						// Ends the pull-to-refresh animation; stopping it when no refresh is
						// running has no effect on the list.
						mXlistview.stopRefresh();
						mXlistview.setRefreshTime(RefreshTime.getRefreshTime());


						
						// A change record is deleted when its project id occurs zero times in this
						// response's ids; with a status filter, list holds only the matching
						// projects.
						List<PcbChange> pcbChanges = dbService.loadAllChange();
						if(!pcbChanges.isEmpty()){
							for(PcbChange pcbChange : pcbChanges ){
								int sumChangeCount = 0;
								for(int i=0; i<list.size(); i++){   //接口返回的工程列表
									if(list.get(i).equals(pcbChange.getProjectid())){   //如果工程列表中包含有pcb更改记录中的某个工程
										sumChangeCount++;
									}
								}
								if(sumChangeCount == 0){
									dbService.deletePcbChange(pcbChange);
									System.out.println("--------->123");
								}
							}
						}	
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), R.string.toast_projectlist_error, Toast.LENGTH_SHORT).show();
						// On failure the list falls back to the database with the same status,
						// which also stops the refresh animation.
						getProjectListFromDb(status);
						if (pd != null) {
							pd.dismiss();
						}
					}
				});

		
		// The request runs asynchronously; data, the database and the dialog are only touched in
		// the callbacks.
		mQueue.add(request);
	}

	private void getProjectListFromDb(String status) {
		data.clear();
		
		List<Project> projectlist_db = dbService.queryProject("where userid=?", uid);
		
		// Status "0" keeps all of this user's rows, uploaded or not; any other value replaces the
		// first query result with rows of that status only.
		if(!status.equals("0")){
		projectlist_db = dbService.queryProject("where userid=? and status=?", uid, status);
		}
		
		for (Project project_db : projectlist_db) {
			data.add(project_db);
		}
		adapter.notifyDataSetChanged();
		mXlistview.stopRefresh();
		mXlistview.setRefreshTime(RefreshTime.getRefreshTime());
	}

	/** 搜索结果中是否已有该工程：按名称和按二维码找到的同一工程只列一次 */
	private boolean isListed(String projectId) {
		// Linear scan of data by id; each listed project needs a non-null id, since equals is
		// called on it.
		for (Project shown : data) {
			if (shown.getProjectId().equals(projectId)) {
				return true;
			}
		}
		return false;
	}

	private void updatePorjectDb(Project project) {
		// The single place where server projects from project/list are written to the database.
		dbService.saveProject(project);
	}

	@Override
	public void onClick(View v) {
		if(v == iv_project_filter){
			// The activity's theme is set before the sheet is built from that activity.
			getActivity().setTheme(R.style.ActionSheetStyleIOS7);
			if(usertype==0){
				showActionSheet();
			}else{
				showActionSheetJL();
			}
		}else if(v == iv_project_add){
			// No project is passed; operate "add" tells the detail screen apart from the "detail"
			// bundle sent on item click.
			Fragment addProjectFrag = new ProjectDetailFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("operate", "add");
			addProjectFrag.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.framelayout_container, addProjectFrag)
					.addToBackStack(null).commit();
		}else if(v == iv_scan){
			// Opened with container 1 and isChange 0 as its only arguments.
			Fragment scanFragment = new PcbScanFragment(); 
			Bundle bundle = new Bundle();
			bundle.putInt("container", 1);
			bundle.putInt("isChange", 0);
			scanFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.framelayout_container, scanFragment)
					.addToBackStack(null).commit();
		}
	}
	
	private void showActionSheetJL() {
		ActionSheet.createBuilder(getActivity(), getFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("全部", "安装中", "等待审核","解锁中","已解锁")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheetListener(){

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Indexes 0 to 2 map to themselves, index 3 to "4" and index 4 to "5", so
						// status "3" is never requested from this sheet; any other index keeps the
						// previous refreshStatus and still reloads.
						switch (index) {
						case 0:
							refreshStatus = "0";
							break;
						case 1:
							refreshStatus = "1";
							break;
						case 2:
							refreshStatus = "2";
							break;
						case 3:
							refreshStatus = "4";
							break;
						case 4:
							refreshStatus = "5";
							break;
						default:
							break;
						}
						boolean isNetConnected = CommonUtil.isNetworkAvailable(getActivity());
						if (isNetConnected) {
							// The dialog is passed to getProjectList, whose callbacks dismiss it.
							final ProgressDialog pd = new ProgressDialog(getActivity());
							pd.setMessage("获取工程列表中");
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							getProjectList(refreshStatus, pd);
						} else {
							getProjectListFromDb(refreshStatus);
						}
					}
					
				}).show();
	}
	
	private void showActionSheet() {
		ActionSheet.createBuilder(getActivity(), getFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("全部", "安装中", "申请解锁中","准备解锁","解锁中","已解锁","申请修改中","可修改")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		// The button index is used as the status code, e.g. the third title, index 2, requests
		// status "2".
		refreshStatus = index + "";
		boolean isNetConnected = CommonUtil.isNetworkAvailable(getActivity());
		if (isNetConnected) {
			final ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage("获取工程列表中");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			getProjectList(refreshStatus, pd);
		} else {
			getProjectListFromDb(refreshStatus);
		}
	}

	@Override
	public void onRefresh() {
		// Posting to the handler runs the reload on the main thread after the current callback
		// returns; both paths end with stopRefresh.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isNetConnected = CommonUtil.isNetworkAvailable(getActivity());
				if (isNetConnected) {
					getProjectList(refreshStatus, null);
				} else {
					getProjectListFromDb(refreshStatus);
				}
			}
		});
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		searchView.clearFocus();
		// The dialog is dismissed only once results are shown or a request fails, so it stays up
		// across both online requests.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在搜索...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		boolean isNetConnected = CommonUtil.isNetworkAvailable(getActivity());
		if (!isNetConnected) {
			data.clear();
			// The query is wrapped in % on both sides, so it matches anywhere in the name, and any
			// % or _ typed by the user also acts as a LIKE wildcard.
			List<Project> projectList = dbService.queryProject("where userid = ? and project_name like ?", uid, "%"+query+"%");
			for(Project project : projectList){
				data.add(project);
			}
			// The code query is not limited to this user, so ownership is checked for each matched
			// project below.
			List<Pcbcode> pcbcodeList = dbService.queryPcbcode("where code like ?", "%"+query+"%");
			for(Pcbcode pcbcode : pcbcodeList){
				Project project = dbService.loadProject(pcbcode.getProjectid());
				// A filtered online list keeps only its status in the database, so the project may be gone.
				if(project!=null&&project.getUserid().equals(uid)&&!isListed(project.getProjectId())){
					data.add(project);
				}
			}
			
			adapter.notifyDataSetChanged();
			pd.dismiss();
			if(data.size() == 0){
				Toast.makeText(getActivity(),R.string.toast_query_no_result,Toast.LENGTH_SHORT).show();
			}
			// Returning true tells the SearchView the submit was handled.
			return true;
		} else {
			
			// Online search sends two requests in a row: type 0 matches names, and type 1 is sent
			// only after the first succeeds.
			String url = Constants.REQUEST_URL + "project/query";
			JSONObject param = new JSONObject();
			try {
				param.put("uid", uid);
				param.put("type", 0);
				param.put("req", query);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "query name : " + param.toString());
			PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST,url, param,
					new Listener<JSONArray>() {

						@Override
						public void onResponse(JSONArray response) {
							// data is cleared only when the name results arrive; if that request
							// fails, the previous list stays on screen.
							data.clear();
							Log.i(TAG, "query name :" + response.length()+ "," + response.toString());
							for (int i = 0; i < response.length(); i++) {
								try {
									JSONObject projectObj = response.getJSONObject(i);

									Project project = new Project();
									project.setProjectId(projectObj.getString("projectid"));
									project.setProjectName(projectObj
											.getString("name"));
									project.setCompanyName(projectObj
											.getString("company"));
									project.setCityName(projectObj
											.getString("city"));
									project.setInstallDate(projectObj
											.getString("install"));
									project.setStatus(projectObj
											.getString("status"));
									project.setTrader(projectObj
											.getString("trader"));
									project.setDebugDate(projectObj
											.getString("debugging"));
									
									// w
									int w_total = projectObj.getInt("w_1") + projectObj.getInt("w_2")
											+ projectObj.getInt("w_3") + projectObj.getInt("w_4")
											+ projectObj.getInt("w_5") + projectObj.getInt("w_6");
									project.setWNumber(new StringBuilder(String
											.valueOf(w_total)).toString());
									project.setWNumber_1(projectObj
											.getString("w_1"));
									project.setWNumber_2(projectObj
											.getString("w_2"));
									project.setWNumber_3(projectObj
											.getString("w_3"));
									project.setWNumber_4(projectObj
											.getString("w_4"));
									project.setWNumber_5(projectObj
											.getString("w_5"));
									project.setWNumber_6(projectObj
											.getString("w_6"));
									
									// n
									int n_1 = projectObj.getInt("n_1");
									int n_2 = projectObj.getInt("n_2");
									int n_3 = projectObj.getInt("n_3");
									int n_4 = projectObj.getInt("n_4");
									int n_5 = projectObj.getInt("n_5");
									int n_6 = projectObj.getInt("n_6");
									int n_num = n_1+n_2+n_3+n_4+n_5+n_6;
									project.setNNumber_1(new StringBuilder(
											String.valueOf(n_1)).toString());
									project.setNNumber_2(new StringBuilder(
											String.valueOf(n_2)).toString());
									project.setNNumber_3(new StringBuilder(
											String.valueOf(n_3)).toString());
									project.setNNumber_4(new StringBuilder(
											String.valueOf(n_4)).toString());
									project.setNNumber_5(new StringBuilder(
											String.valueOf(n_5)).toString());
									project.setNNumber_6(new StringBuilder(
											String.valueOf(n_6)).toString());
									project.setNNumber(new StringBuilder(
											String.valueOf(n_num)).toString());

									// Search results are marked uploaded but, unlike project/list
									// results, are not written to the database.
									project.setIsupload(true);
									project.setUserid(uid);
									data.add(project);

								} catch (JSONException e) {
									// A bad element is skipped without a toast; the remaining
									// elements are still read.
									e.printStackTrace();
								}
							}
							/**
							 * search with 2 type
							 */
							JSONObject param = new JSONObject();
							try {
								param.put("uid", uid);
								param.put("type", 1);
								param.put("req", query);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.i(TAG, "query code : " + param.toString());
							Listener<JSONArray> lisnter = new Listener<JSONArray>() {

								@Override
								public void onResponse(JSONArray response) {
									Log.i(TAG, "query code:" + response.toString());
									for (int i = 0; i < response.length(); i++) {
										try {
											JSONObject projectObj = response
													.getJSONObject(i);

											Project project = new Project();
											project.setProjectId(projectObj
													.getString("projectid"));
											project.setProjectName(projectObj
													.getString("name"));
											project.setCompanyName(projectObj
													.getString("company"));
											project.setCityName(projectObj
													.getString("city"));
											project.setInstallDate(projectObj
													.getString("install"));
											project.setStatus(projectObj
													.getString("status"));
											project.setTrader(projectObj
													.getString("trader"));
											project.setDebugDate(projectObj
													.getString("debugging"));
											
											// w
											int w_total = projectObj.getInt("w_1") + projectObj.getInt("w_2")
													+ projectObj.getInt("w_3") + projectObj.getInt("w_4")
													+ projectObj.getInt("w_5") + projectObj.getInt("w_6");
											project.setWNumber(new StringBuilder(String
													.valueOf(w_total)).toString());
											project.setWNumber_1(projectObj
													.getString("w_1"));
											project.setWNumber_2(projectObj
													.getString("w_2"));
											project.setWNumber_3(projectObj
													.getString("w_3"));
											project.setWNumber_4(projectObj
													.getString("w_4"));
											project.setWNumber_5(projectObj
													.getString("w_5"));
											project.setWNumber_6(projectObj
													.getString("w_6"));
											
											// n
											int n_1 = projectObj.getInt("n_1");
											int n_2 = projectObj.getInt("n_2");
											int n_3 = projectObj.getInt("n_3");
											int n_4 = projectObj.getInt("n_4");
											int n_5 = projectObj.getInt("n_5");
											int n_6 = projectObj.getInt("n_6");
											int n_num = n_1+n_2+n_3+n_4+n_5+n_6;
											project.setNNumber_1(new StringBuilder(
													String.valueOf(n_1)).toString());
											project.setNNumber_2(new StringBuilder(
													String.valueOf(n_2)).toString());
											project.setNNumber_3(new StringBuilder(
													String.valueOf(n_3)).toString());
											project.setNNumber_4(new StringBuilder(
													String.valueOf(n_4)).toString());
											project.setNNumber_5(new StringBuilder(
													String.valueOf(n_5)).toString());
											project.setNNumber_6(new StringBuilder(
													String.valueOf(n_6)).toString());
											project.setNNumber(new StringBuilder(
													String.valueOf(n_num)).toString());

											project.setIsupload(true);
											project.setUserid(uid);
											// A project already found by its name is not added again.
											if (!isListed(project.getProjectId())) {
												data.add(project);
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// The adapter is notified once, after the name and code
									// results have both been merged.
									adapter.notifyDataSetChanged();
									pd.dismiss();
									if (data.size() == 0) {
										Toast.makeText(getActivity(),R.string.toast_query_no_result,Toast.LENGTH_SHORT).show();
									}
								}
							};

							ErrorListener elisnter = new ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
									// If the code search fails, the name results already in data
									// are still shown.
									pd.dismiss();
									adapter.notifyDataSetChanged();
									if (data.size() == 0) {
										Toast.makeText(getActivity(),R.string.toast_query_no_result,Toast.LENGTH_SHORT).show();
									}
								}

							};
							PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST,
									Constants.REQUEST_URL + "project/query", param,
									lisnter, elisnter);
							
							mQueue.add(request);
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The list is left as it was, since data has not been cleared at this
							// point.
							pd.dismiss();
							Toast.makeText(getActivity(), R.string.toast_project_search_fail,Toast.LENGTH_SHORT).show();
						}
					});

			mQueue.add(request);
			return true;
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does no filtering; the list only changes when a query is submitted.
		return true;
	}
}
