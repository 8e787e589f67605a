/*
 * Shows a list of air-conditioning projects, one row each with a status label and a single action
 * button, and runs the server workflow behind that button. getView turns each project's numeric
 * status and upload flag into a label and decides which workflow a click starts. The workflows are
 * uploading a local project with its PCB codes and pictures, applying for unlock, downloading the
 * unlock file, and finishing the unlock with per-code reports. Most steps post JSON through the
 * shared Volley queue. On errorcode 0 they write the next status to both the in-memory list and
 * the DbService record, then call notifyDataSetChanged so the row redraws with the next action.
 * The status path set here runs 2 after applying, 4 after downloading and 5 after finishing.
 */
package com.alsaza.haierkongtiao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.HaierApplication;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.entity.MultipartEntity;
import com.alsaza.haierkongtiao.test.Unlock;
import com.alsaza.haierkongtiao.util.BitmapSource;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.GPS;
import com.alsaza.haierkongtiao.util.MultipartRequest;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListAdapter extends BaseAdapter {
	/**
	 * Backing list for the rows. Click handlers index into it by position, and status changes are
	 * written straight into its elements so the next redraw shows them.
	 */
	private List<Project> data;
	private Context context;	
	/**
	 * Shared Volley queue. Every request in this adapter is added here, and the listeners below
	 * run when the response or error is delivered.
	 */
	private RequestQueue requestQueue;
	/**
	 * Local store for projects, PCB codes, pictures, unlock entries and spare-part changes. Its
	 * query strings take positional arguments in the order given.
	 */
	private DbService dbService;
	/**
	 * Current user id, sent as "uid" in most request bodies and used to filter PcbChange rows in
	 * finishUnlock.
	 */
	private String uid;
	private int unlockType = 0;
	/**
	 * String resource id picked by the status switch in getView and then applied to the status
	 * label. getLockStatus also assigns it.
	 */
	private int statusName = 0;
	/**
	 * Holds the action button of the row most recently inflated by getView. getLockStatus's
	 * callback changes visibility and listener through this field.
	 */
	private ImageView project_button;
	private ImageView project_button_unallow;
	/**
	 * Needed to start the location settings screen with startActivityForResult, using request code
	 * 0, from uploadProject.
	 */
	private Activity mActivity;
	
	/**
	 * Keeps the caller's list reference, not a copy, so changes made by either side to the list or
	 * its Project objects are shared.
	 */
	public ProjectListAdapter(Activity activity, Context context,List<Project> data,RequestQueue requestQueue,DbService dbService,String uid) {
		this.mActivity = activity;
		this.context = context;
		this.data = data;
		this.requestQueue = requestQueue;
		this.dbService = dbService;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the position, so ids change when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on each call, fills the five text views and configures the action button
	 * from the project's status. Each listener captures the final position and calls back into
	 * data by that index when clicked.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view =LayoutInflater.from(context).inflate(R.layout.project_item, null);
		
		TextView project_name = (TextView)view.findViewById(R.id.proitem_tv_project);
	    TextView project_company = (TextView)view.findViewById(R.id.proitem_tv_company);
	    TextView project_city = (TextView)view.findViewById(R.id.proitem_tv_city);
	    TextView project_install = (TextView)view.findViewById(R.id.proitem_tv_install);
	    TextView project_status = (TextView)view.findViewById(R.id.proitem_tv_status);
	    // Stored in fields rather than locals, so after this call project_button refers to this
	    // row's button until getView runs again.
	    project_button = (ImageView)view.findViewById(R.id.project_item_button);
	    project_button_unallow = (ImageView)view.findViewById(R.id.project_item_button_unallow);
	    
	    String projectName = data.get(position).getProjectName();
	    String company = data.get(position).getCompanyName();
	    String city = data.get(position).getCityName();
	    String installDate = data.get(position).getInstallDate();
	    String status = data.get(position).getStatus();
	    boolean isupload = data.get(position).getIsupload();
	    // The status must be a decimal string; a null or non-numeric value makes Integer.parseInt
	    // throw here before the row is built.
	    System.out.println("-------->status:"+Integer.parseInt(status));
	    switch(Integer.parseInt(status)){
	    case 1: //未上传或安装中
	    	project_button_unallow.setVisibility(View.GONE);
	    	// Status 1 splits on the upload flag. False means the project exists only locally, so
	    	// the button uploads it; true means the server has it, so the button applies for
	    	// unlock. Each branch breaks on its own, so neither falls into case 2.
	    	if(!isupload){
	    		statusName = R.string.project_status_unupload;
	    		project_button.setImageResource(R.drawable.button_upload_project);
		    	project_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each action checks connectivity first; when offline only a toast is
						// shown and no request is queued.
						if (CommonUtil.isNetworkAvailable(context)) {
							uploadProject(position);
						} else {
							Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
						}
					}
				});
		    	break;
	    	}else{
	    		statusName = R.string.project_status_installing;
	    		project_button.setImageResource(R.drawable.button_apply_unlock);
		    	project_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtil.isNetworkAvailable(context)) {
							applyUnlock(position);
						} else {
							Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
						}
					}
				});
		    	break;
	    	}
	    	
	    case 2: //申请解锁中
	    	// Statuses 2, 6 and 7 hide both buttons, so the row offers no action until the status
	    	// changes elsewhere.
	    	statusName = R.string.project_status_applying;
	    	project_button.setVisibility(View.GONE);
	    	project_button_unallow.setVisibility(View.GONE);
	    	break;
	    case 3:  //待解锁，下载解锁文件
	    	// Status 3 offers the download; a successful download in downloadUnlockFile moves the
	    	// project to 4.
	    	project_button_unallow.setVisibility(View.GONE);
	    	statusName = R.string.project_status_tounlock;
	    	project_button.setImageResource(R.drawable.button_download);
	    	project_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtil.isNetworkAvailable(context)) {
						downloadUnlockFile(position);
					} else {
						Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
					}
				}
			});
	    	break;
	    case 4: //解锁中，完成解锁
	    	// Status 4 offers finishing; a successful finishUnlock moves the project to 5.
	    	project_button_unallow.setVisibility(View.GONE);
	    	statusName = R.string.project_status_unlocking;
	    	project_button.setImageResource(R.drawable.button_finish_unlock);
	    	project_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtil.isNetworkAvailable(context)) {
						finishUnlock(position);
					} else {
						Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
					}
				}
			});
	    	break;
	    case 5: //已解锁 试用还是已经解锁
	    // Status 5 reads local PCB codes and Unlock entries for the project. Only the Unlock
	    // entries decide the button. An entry with STATUS 0 keeps the finish button available so
	    // the project can be finished again; otherwise both buttons are hidden. For example, one
	    // STATUS 0 entry shows the button, while only STATUS 1 entries hide it. uploadunlockcode
	    // turns the first STATUS 0 entry into 1 after reporting a code with unlock type 0.
	    final String projectId = data.get(position).getProjectId();
	    System.out.println("---------projectId>"+projectId);
	    	final List<Pcbcode> pcbList = dbService.queryPcbcode("where projectid=? and isupload=1", projectId);
	    	final List<Pcbcode> pcbList1 = dbService.queryPcbcode("where projectid=? and isupload=0", projectId);
	    	System.out.println("------>size:" + pcbList.size());
	    	System.out.println("------1>"+(pcbList.size() > 0));
	    	System.out.println("------2>"+pcbList1.size());
	    	List<Unlock> unlock = dbService.queryUnlock("where PROJECT_ID=? and STATUS=0", projectId);
	    	List<Unlock> unlock1 = dbService.queryUnlock("where PROJECT_ID=? and STATUS=1", projectId);
	    	System.out.println("--------->unlock:"+unlock.size());
	    	System.out.println("--------->unlock1:"+unlock1.size());
	    	if(unlock.size()>0&&unlock.get(0).getStatus().equals("0")){
	    		System.out.println("--------ok");
	    		project_button_unallow.setVisibility(View.GONE);
		    	statusName = R.string.project_status_unlocked;
		    	project_button.setImageResource(R.drawable.button_finish_unlock);
		    	System.out.println("-------->试用解锁");
		    	project_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtil.isNetworkAvailable(context)) {
							finishUnlock(position);
						} else {
							Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
						}
					}
				});
		    	
	    	}else{
	    		statusName = R.string.project_status_unlocked;
	    		project_button.setVisibility(View.GONE);
	    		project_button_unallow.setVisibility(View.GONE);
	    		
	    	}
	    	break;
	    case 6: //理碟中
	    	statusName = R.string.project_status_modifying;
	    	project_button.setVisibility(View.GONE);
	    	project_button_unallow.setVisibility(View.GONE);
	    	break;
	    case 7: //待理碟
	    	statusName = R.string.project_status_tomodify;
	    	project_button.setVisibility(View.GONE);
	    	project_button_unallow.setVisibility(View.GONE);
	    	break;
	    }
	    
	    // Texts are set after the switch, so each case only needs to choose statusName and the
	    // button state.
	    project_name.setText(projectName);
	    project_company.setText(company);
	    project_city.setText(city);
	    project_install.setText(installDate);
	    project_status.setText(statusName);
	    		
		return view;
	}
	
	/**
	 * Result flag for getLockStatus's response scan; it is reset to false at the start of each
	 * response.
	 */
	boolean tryUnlock = false;
	
	/**
	 * 查询该项目下是否存在试用解锁
	 * @param projectid
	 */
	private void getLockStatus(String projectid,final int position) {
		JSONObject param = new JSONObject();
		try {
			param.put("projectid", projectid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("---------->二维码信息:projectID:"+projectid);
		System.out.println("---------->二维码信息:" + Constants.REQUEST_URL + "project/codelist");
		PostJsonArrayRequest imgrequest = new PostJsonArrayRequest(
				Method.POST, Constants.REQUEST_URL + "project/codelist", param,
				new Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						System.out.println("--------->查询解锁状态");
						System.out.println("--------->"+response.toString());
						tryUnlock = false;
						for (int i = 0; i < response.length(); i++) {
							try {
								if("1".equals(response.getJSONObject(i).getString("type"))){
									tryUnlock = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Changes go to whatever button project_button holds when the response
						// arrives, because the field is read at that moment.
						if (tryUnlock) {	//试用解锁
							System.out.println("--------true");
							project_button.setVisibility(View.VISIBLE);
					    	project_button.setImageResource(R.drawable.button_finish_unlock);
					    	System.out.println("-------->试用解锁");
					    	project_button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (CommonUtil.isNetworkAvailable(context)) {
										finishUnlock(position);
									} else {
										Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
									}
								}
							});
					    	tryUnlock = false;
						} else {	//永久解锁
							System.out.println("-------->永久解锁");
							statusName = R.string.project_status_unlocked;
							project_button.setVisibility(View.GONE);
							project_button_unallow.setVisibility(View.GONE);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "查询信息失败", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(imgrequest);
	}
	
	
	/**
	 * 上传项目
	 */
	private void uploadProject(final int position) {
		if(!GPS.isOPenGPS(context)){
			AlertDialog.Builder normalDia = new AlertDialog.Builder(context);  
			normalDia.setTitle("提示");
			normalDia.setMessage("未开启GPS定位，是否打开GPS?");
			normalDia.setPositiveButton("确定", 
			new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					// 跳转GPS设置界面  
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
					mActivity.startActivityForResult(intent, 0); 
				}  
			});  
			
			normalDia.setNegativeButton("取消",  
			new DialogInterface.OnClickListener() {    
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();  
				}  
			});  
			normalDia.create().show(); 
		}else{
		    // 获取Gps信息
			String mLocation = HaierApplication.getLocation();
			if(mLocation.isEmpty()||"null".equals(mLocation)||mLocation.indexOf("E")>=0){
				Toast.makeText(context, "获取地理位置失败，请检查网络是否可用!", Toast.LENGTH_SHORT).show();
			}else{
				final String projectid_local = data.get(position).getProjectId();
				List<ProjectPicture> pictureList = dbService.queryPictures(
						"where projectid=? and pictype=?", projectid_local, "0");
				if (pictureList.size() > Constants.INSTALL_PICTURE_MAX_NUMBER) {
					Toast.makeText(context, R.string.toast_project_pictures_limit, Toast.LENGTH_SHORT).show();
				} else {
					final ProgressDialog pd = new ProgressDialog(context);
					pd.setMessage("正在上传...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					
					String url = Constants.REQUEST_URL + "project/upload";
					// Fields are taken from the stored record, not from the row object. Any empty
					// required field aborts before the request, after closing the progress dialog.
					final Project project = dbService.loadProject(projectid_local);
					final String projectname = project.getProjectName();
					final String companyid = project.getCompanyId();
					final String cityid = project.getCityId();
					final String cityname = project.getCityName();
					final String trader = project.getTrader();
					final String install = project.getInstallDate();
					final String debug = project.getDebugDate();
					if (projectname.isEmpty() || companyid.isEmpty()
							|| cityid.isEmpty() || trader.isEmpty()
							|| install.isEmpty() || debug.isEmpty()) {
						pd.dismiss();
						Toast.makeText(context, R.string.toast_project_add_null,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 获取水机编号,6组
					String w_1 = project.getWNumber_1();
					String w_2 = project.getWNumber_2();
					String w_3 = project.getWNumber_3();
					String w_4 = project.getWNumber_4();
					String w_5 = project.getWNumber_5();
					String w_6 = project.getWNumber_6();
					String w_0 = project.getWNumber();// 总水机编号

					// 获取末端编号,6组
					String n_1 = project.getNNumber_1();
					String n_2 = project.getNNumber_2();
					String n_3 = project.getNNumber_3();
					String n_4 = project.getNNumber_4();
					String n_5 = project.getNNumber_5();
					String n_6 = project.getNNumber_6();
					// The body carries status "1", the required fields, the total and six grouped
					// water-unit numbers, the six terminal numbers, and the location, which is
					// read again from HaierApplication at this point.
					JSONObject param = new JSONObject();
					try {
						param.put("status", "1");
						param.put("name", projectname);
						param.put("companyid", companyid);
						param.put("cityid", cityid);
						param.put("trader", trader);
						param.put("uid", uid);

						param.put("install", install);
						param.put("debugging", debug);
						param.put("m_num", w_0);
						param.put("w_1", w_1);
						param.put("w_2", w_2);
						param.put("w_3", w_3);
						param.put("w_4", w_4);
						param.put("w_5", w_5);
						param.put("w_6", w_6);
						param.put("n_1", n_1);
						param.put("n_2", n_2);
						param.put("n_3", n_3);
						param.put("n_4", n_4);
						param.put("n_5", n_5);
						param.put("n_6", n_6);
						param.put("gps", HaierApplication.getLocation());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					PostJsonObjectRequest request = new PostJsonObjectRequest(Method.POST, url,
							param, new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// errorcode starts at 1, so a response that cannot be parsed
									// counts as failure. Dismissing in finally closes the dialog
									// whether parsing succeeds or throws.
									int errorcode = 1;
									String projectId  = "";
									try {
										errorcode = response.getInt("errorcode");
										projectId = response.getString("projectid");
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										pd.dismiss();
									}
									
									if (errorcode == 0) {
										Toast.makeText(context,R.string.toast_project_upload_success,Toast.LENGTH_SHORT).show();
										
										// Order matters here. The record keyed by the local id is
										// deleted, then the same object is saved with the server
										// id, which moves the project to its new key. The PCB
										// codes and pictures are still stored under the local id,
										// so both uploads look them up by projectid_local and
										// rewrite them with the server id.
										dbService.deleteProjectById(projectid_local);
										// 更新项目
										project.setProjectId(projectId);
										project.setIsupload(true);
										dbService.saveProject(project);
										// 上传二维码
										uploadPcbcode(projectid_local,projectId);
										// 上传图片
										uploadPicture(projectid_local,projectId);
										notifyDataSetChanged();
									} else {
										Toast.makeText(context,R.string.toast_project_upload_fail,Toast.LENGTH_SHORT).show();
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									pd.dismiss();
									Toast.makeText(context,
											R.string.toast_project_upload_fail,
											Toast.LENGTH_SHORT).show();
								}
							});
					requestQueue.add(request);
				}

			}
		}
	}
	
	/**
	 * 上传pcb二维码
	 * 
	 * @param projectid_local
	 * @param projectid_net
	 */
	private void uploadPcbcode(String projectid_local, final String projectid_net) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("二维码上传中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// isupload is bound as the integer 0, matching the unuploaded codes.
		List<Pcbcode> pcbList = dbService.queryPcbcode("where projectid=? and isupload=?", projectid_local, 0);
		String url = Constants.REQUEST_URL + "project/codeinfo";
		if (pcbList.isEmpty()) {
			pd.dismiss();
		} else {
			for (final Pcbcode pcbcode : pcbList) {
				JSONObject param = new JSONObject();
				try {
					param.put("uid", uid);
					param.put("projectid", projectid_net);
					param.put("status", pcbcode.getStatus());
					param.put("code", pcbcode.getCode());
					param.put("url", "");
					param.put("protime", pcbcode.getProtime());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PostJsonObjectRequest request = new PostJsonObjectRequest(
						Method.POST, url, param,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								int errorcode = 1;
								try {
									errorcode = response.getInt("errorcode");
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									pd.dismiss();
								}
								
								// Both branches re-key the code to the server project, so a failed
								// code is still found under the new id on a later attempt.
								if (errorcode == 0) {
									Toast.makeText(context,R.string.toast_pcbcode_upload_success,Toast.LENGTH_SHORT).show();
									// 更新本地数据状态
									pcbcode.setIsupload(true);
									pcbcode.setProjectid(projectid_net);
									dbService.savePcbcode(pcbcode);
								} else {
									Toast.makeText(context,R.string.toast_pcbcode_upload_fail,Toast.LENGTH_SHORT).show();
									pcbcode.setProjectid(projectid_net);
									dbService.savePcbcode(pcbcode);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								pd.dismiss();
								Toast.makeText(context,R.string.toast_pcbcode_upload_fail,Toast.LENGTH_SHORT).show();
								pcbcode.setProjectid(projectid_net);
								dbService.savePcbcode(pcbcode);
							}
						});
				requestQueue.add(request);
			}
		}
	}
	
	/**
	 * 上传安装图片
	 * 
	 * @param projectid_local
	 * @param projectid_net
	 */
	private void uploadPicture(final String projectid_local, final String projectid_net) {
		List<ProjectPicture> pictureList = dbService.queryPictures("where projectid=? and pictype=?", projectid_local, "0");
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("图片上传中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		if (pictureList.isEmpty()) {
			pd.dismiss();
		} else {
			for (final ProjectPicture picture : pictureList) {
				// The picture is re-keyed to the server id before its upload starts, so a failed
				// picture stays under the server project and keeps applyUnlock blocked until it is
				// uploaded.
				picture.setProjectid(projectid_net);
				dbService.savePicture(picture);
				String url = Constants.REQUEST_URL + "project/uploadpic";
				MultipartRequest multipartRequest = new MultipartRequest(url,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									int errorcode = response.getInt("errorcode");
									// A non-zero errorcode or a missing field ends this picture
									// here with an error toast; no second request is sent.
									if (errorcode == 0) {
										String url = response.getString("url");
										// 成功后提交图片URL到服务器
										String postPicInfoUrl = Constants.REQUEST_URL + "project/picinfo";
										JSONObject param = new JSONObject();
										param.put("uid", uid);
										param.put("projectid", projectid_net);
										param.put("pictype", 0);
										param.put("url", url);
										PostJsonObjectRequest picRequest = new PostJsonObjectRequest(
												Method.POST, postPicInfoUrl,param, 
												new Listener<JSONObject>() {
													@Override
													public void onResponse(JSONObject response) {
														try {
															int error = response.getInt("errorcode");
															if (error == 0) {
																Toast.makeText(context,R.string.toast_project_pic_upload_success,Toast.LENGTH_SHORT).show();
																// The delete is guarded because an unsaved picture
																// has no id to delete by.
																if (picture.getId() != null) {
																	dbService.deletePictureById(picture.getId());
																}
															} else {
																Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
															}
														} catch (Exception e) {
															e.printStackTrace();
															Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
														} finally {
															pd.dismiss();
														}
													}
												}, new ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error) {
														pd.dismiss();
														Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
													}
												});
										requestQueue.add(picRequest);
									} else {
										pd.dismiss();
										Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									pd.dismiss();
									Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								pd.dismiss();
								Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
							}
						});

				multipartRequest.addHeader("header-name", "value");
				MultipartEntity multi = multipartRequest.getMultiPartEntity();
				
				//压缩图片后再上传
				Bitmap bitmap;
				try {
					bitmap = BitmapSource.revitionImageSize(picture.getPicpath());
					//远程参数名、图片数据和文件名
					multi.addBinaryPart("upfile", 
							bitmapToBytes(bitmap), 
							new File(picture.getPicpath()).getName());
				} catch (IOException e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(context,R.string.toast_project_pic_upload_error,Toast.LENGTH_SHORT).show();
					continue;
				}
				requestQueue.add(multipartRequest);
			}
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100. It then lowers the quality by 10 and re-encodes
	 * while the output is over 30 KB and the quality is above 10. Because the size test uses
	 * integer division, it only triggers from 31744 bytes up. The lowest quality reached is 10,
	 * after at most nine re-encodes. For example, sizes of 80 KB at 100, 50 KB at 90 and 29 KB at
	 * 80 return the quality-80 bytes.
	 */
	private byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		int options = 100;  
		while ( baos.toByteArray().length / 1024>30 && options > 10) {   //循环判断如果压缩后图片是否大于30kb,大于且质量高于10则继续压缩         
			baos.reset();//重置baos即让下一次的写入覆盖之前的内容       
			options -= 10;//图片质量每次减少10  
			System.out.println("bitmap compress option=" + options);
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
		}  
		return baos.toByteArray();
	}
	
	/**
	 * 申请解锁
	 * 
	 * @param position
	 */
	private void applyUnlock(final int position) {
		final String projectId = data.get(position).getProjectId();
		/** 检查二维码是否上传 **/
		List<Pcbcode> pcbListDb = dbService.queryPcbcode("where projectid=? and isupload=?", projectId, 1);
		if (pcbListDb.size() == 0) {
			Toast.makeText(context, R.string.toast_project_pcb_null,Toast.LENGTH_SHORT).show();
		} else {
			/** 检查安装图片 **/
			List<ProjectPicture> pictureList = dbService.queryPictures("where projectid=? and pictype=?", projectId, "0");
			if (pictureList != null && pictureList.size() > 0) {
				Toast.makeText(context, "还有未上传的安装图片",Toast.LENGTH_SHORT).show();
			} else {
				/** 检查申请解锁图片 **/
				String imgurl = Constants.REQUEST_URL + "project/piclist";
				JSONObject imgparam = new JSONObject();
				try {
					imgparam.put("projectid", projectId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				PostJsonArrayRequest imgrequest = new PostJsonArrayRequest(
						Method.POST, imgurl, imgparam,
						new Listener<JSONArray>() {
							@Override
							public void onResponse(JSONArray response) {
								int count = 0;
								// Server entries without an integer "pictype" are logged and left
								// out of the count instead of failing the whole check.
								for (int i = 0; i < response.length(); i++) {
									try {
										if (response.getJSONObject(i).getInt(
												"pictype") == 0)
											count++;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (count < Constants.INSTALL_PICTURE_MIN_NUMBER){
									Toast.makeText(context,R.string.toast_project_pictures_limit_min,Toast.LENGTH_SHORT).show();
								} else if (count > Constants.INSTALL_PICTURE_MAX_NUMBER) {
									Toast.makeText(context,R.string.toast_project_pictures_limit,Toast.LENGTH_SHORT).show();
								} else {
									applyUnlockReq(projectId,position);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(context, "查询图片数量失败",Toast.LENGTH_SHORT).show();
							}
						});
				requestQueue.add(imgrequest);
			}
		}
	}
	
	/**
	 * Posts the user and project to project/reqlock. On errorcode 0 the status becomes "2" in the
	 * list and in the stored project, so the row redraws as applying with no button.
	 */
	private void applyUnlockReq(final String projectId,final int position){
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("申请解锁中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url = Constants.REQUEST_URL + "project/reqlock";
		System.out.println("-------------->"+url);
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			param.put("projectid", projectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("-------------->"+uid);
		System.out.println("-------------->"+projectId);
		PostJsonObjectRequest request = new PostJsonObjectRequest(
				Method.POST, url, param,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("--------------response>"+response.toString());
						int errorcode = 1;
						try {
							errorcode = response.getInt("errorcode");
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							pd.dismiss();
						}
						
						if (errorcode == 0) {
							Toast.makeText(context,R.string.toast_apply_unlock_success,Toast.LENGTH_SHORT).show();
							// The list is updated and redrawn first; the stored record is loaded
							// and saved afterwards, so the database copy is changed only on this
							// path.
							data.get(position).setStatus("2");
							notifyDataSetChanged();
							Project projectdb = dbService.loadProject(projectId);
							projectdb.setStatus("2");
							dbService.saveProject(projectdb);
						} else {
							Toast.makeText(context,R.string.toast_apply_unlock_fail,Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						System.out.println("--------------error>"+error.toString());
						Toast.makeText(context,R.string.toast_apply_unlock_fail,Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * 下载解锁文件
	 * 
	 * @param position
	 */
	private void downloadUnlockFile(final int position) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在下载解锁文件...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		final String projectId = data.get(position).getProjectId();
		String url = Constants.REQUEST_URL + "project/downlock";
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			param.put("projectid", projectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonObjectRequest request = new PostJsonObjectRequest(
				Method.POST, url, param, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int errorcode = 1;
						try {
							errorcode = response.getInt("errorcode");
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							pd.dismiss();
						}
						
						if (errorcode == 0) {
							Toast.makeText(context,R.string.toast_download_unlockfile_success,Toast.LENGTH_SHORT).show();
							data.get(position).setStatus("4");
							notifyDataSetChanged();
							Project projectdb = dbService.loadProject(projectId);
							projectdb.setStatus("4");
							dbService.saveProject(projectdb);
						} else {
							Toast.makeText(context,R.string.toast_download_unlockfile_fail,Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						
						Toast.makeText(context,R.string.toast_download_unlockfile_fail,Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * 完成解锁
	 * 
	 * @param position
	 */
	private void finishUnlock(final int position) {
		final String projectId = data.get(position).getProjectId();
		final List<Pcbcode> pcbList = dbService.queryPcbcode("where projectid = ?", projectId);
		for (Pcbcode pcb : pcbList) {
			if (pcb.getStatus().equals("0")) {
				Toast.makeText(context, "存在未解锁的二维码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		/* 检查PcbChange是否存在数据===备件上传 */
		List<PcbChange> spareList = dbService.queryPcbChange("where isupload=? and uid=? and projectid=?", 0, uid, projectId);
		if (spareList.size() > 0) {
			Toast.makeText(context, "请先上传备件解锁信息", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("信息上传中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			String url = Constants.REQUEST_URL + "project/uplock";
			JSONObject param = new JSONObject();
			try {
				param.put("uid", uid);
				param.put("projectid", projectId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			PostJsonObjectRequest request = new PostJsonObjectRequest(
					Method.POST, url, param, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							int errorcode = 1;
							try {
								errorcode = response.getInt("errorcode");
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								pd.dismiss();
							}
							
							if (errorcode == 0) {
								Toast.makeText(context,R.string.toast_finish_unlock_success,Toast.LENGTH_SHORT).show();
								// 上传二维码解锁信息
								uploadunlockcode(projectId,pcbList);
								data.get(position).setStatus("5");
								notifyDataSetChanged();
								//更新项目状态
								Project projectdb = dbService.loadProject(projectId);
								projectdb.setStatus("5");
								dbService.saveProject(projectdb);
							} else {
								Toast.makeText(context,R.string.toast_finish_unlock_fail,Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pd.dismiss();
							Toast.makeText(context,R.string.toast_finish_unlock_fail,Toast.LENGTH_SHORT).show();
						}
					});
			requestQueue.add(request);
		}
	}

	/**
	 * 解锁代码上传至服务器
	 */
	private void uploadunlockcode(final String projectid, List<Pcbcode> pcblist) {
		String url = Constants.REQUEST_URL + "project/uplockcode";
		for (final Pcbcode pcbcode : pcblist) {
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在上传二维码解锁信息");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			
			JSONObject param = new JSONObject();
			try {
				param.put("uid", uid);
				param.put("projectid", projectid);
				param.put("code", pcbcode.getCode());
				param.put("type", pcbcode.getUnlockType());
				param.put("tryday", pcbcode.getTryday());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PostJsonObjectRequest request = new PostJsonObjectRequest(
					Method.POST, url, param,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							int errorcode = 1;
							try {
								errorcode = response.getInt("errorcode");
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								pd.dismiss();
							}
							
							if (errorcode == 0) {
								Toast.makeText(context,R.string.toast_upload_unlockcode_success,Toast.LENGTH_SHORT).show();
								pcbcode.setIsupload(true);
								dbService.savePcbcode(pcbcode);
								// Changing the first STATUS 0 Unlock entry to "1" is what makes
								// getView's status 5 branch hide the finish button afterwards.
								if (pcbcode.getUnlockType() == 0) {	//永久解锁
									List<Unlock> unlock = dbService.queryUnlock("where PROJECT_ID=? and STATUS=0", projectid);
									if (unlock.size() > 0) {
										System.out.println("---------->以永久解锁");
										Unlock entity = unlock.get(0);
										entity.setStatus("1");
										dbService
												.saveUnlock(entity);  //更新试用解锁条目状态为永久解锁
									}
								}
								
								/** 更新PCBCHANGE表 如果有改 **/
								List<PcbChange> changelist = dbService.queryPcbChange("where newcode=? and projectid=?", pcbcode.getCode(), pcbcode.getProjectid());
								if (changelist != null && changelist.size() > 0) {
									//可能存在一个解锁信息对应多个备件的情况
									for (PcbChange change : changelist) {
										change.setIsupload(true);
										change.setIsunlockupload(true);
										dbService.savePcbChange(change);
										/** 上传备件的解锁编号和状态到服务器 **/
										uploadChangeStatus(change);
									}
								}
							} else {
								Toast.makeText(context,R.string.toast_upload_unlockcode_fail,Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pd.dismiss();
							
							Toast.makeText(context,R.string.toast_upload_unlockcode_fail,Toast.LENGTH_SHORT).show();
						}
					});
			requestQueue.add(request);
		}
	}

	/**
	 * 上传备件替换创建解锁信息至服务器
	 * 
	 * @param change
	 */
	private void uploadChangeStatus(PcbChange change) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在上传解锁信息");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String url = Constants.REQUEST_URL + "project/uplockattach";
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			param.put("projectid", change.getProjectid());
			param.put("code", change.getNewcode());
			param.put("type", change.getUnlocktype());
			param.put("tryday", change.getTrialday());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonObjectRequest request = new PostJsonObjectRequest(Method.POST, url, param, 
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int errorcode = 1;
						try {
							errorcode = response.getInt("errorcode");
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							pd.dismiss();
						}
						
						if (errorcode == 0) {
							Toast.makeText(context,R.string.toast_change_uploadunlock_success,Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,R.string.toast_change_uploadunlock_fail,Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						
						Toast.makeText(context,R.string.toast_change_uploadunlock_fail,Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

}
