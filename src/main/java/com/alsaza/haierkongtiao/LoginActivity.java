/*
 * Login screen that checks credentials against the server or, with no network, against users saved
 * in the local database. An empty name or password is rejected before either path. An online
 * success saves the user locally as verified, writes uid and usertype to the "loginUser"
 * preferences, starts a separate city-list request for the company, and opens the main screen. The
 * offline path accepts only a saved user whose name and password match and whose isverified is 1.
 */
package com.alsaza.haierkongtiao;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "LoginActivity";

	private EditText et_username, et_password;
	private TextView tv_forgetpwd;
	private Button btn_login;

	private DbService dbService;
	// 创建请求队列
	private RequestQueue mQueue;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mQueue = MyVolley.getRequestQueue();
		dbService = DbService.getInstance(getApplicationContext());
		// Both login paths write uid and usertype here to mark the current user.
		sp = getSharedPreferences("loginUser", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.login_username);
		et_password = (EditText) findViewById(R.id.login_password);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forgetpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v== tv_forgetpwd){
			startAnimActivity(ForgetPwdActivity.class);
		}else if(v== btn_login){
			//判断网络是否连接
			boolean isNetConnected=CommonUtil.isNetworkAvailable(this);
			final String username = et_username.getText().toString();
			final String password = et_password.getText().toString();
			if (TextUtils.isEmpty(username)) {
				showToast(R.string.toast_login_username_null);
			} else if (TextUtils.isEmpty(password)) {
				showToast(R.string.toast_login_password_null);
			} else{
				// The network state read above only picks the path once both fields are non-empty.
				if(!isNetConnected){
					// A user saved by an earlier online login matches here, because that path
					// stores the typed password and sets isverified to true.
					List<LoginUser> loginUsers = dbService.queryUser("where username=? and password=? and isverified=1", username, password);
					if(loginUsers!=null&&loginUsers.size()>0){
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid",loginUsers.get(0).getUid());
						editor.putInt("usertype",loginUsers.get(0).getUsertype());
						// commit writes synchronously, so the preferences already hold the new uid
						// when the next screen starts.
						editor.commit();
						startAnimActivity(MainActivity.class);
						finish();
					}else{
						// When no saved user matches, the toast is the lost-network message, not a
						// credentials error.
						showToast(R.string.network_disconnected_tips);
					}
				}else{
					login(username,password);
				}
			}
		}
	}

	/**
	 * 登录请求
	 * @param username	用户名
	 * @param password	密码
	 */
	private void login(final String username, final String password) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在登录...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		// 定义请求url
		String url = Constants.REQUEST_URL + "user/login";
		// 定义请求参数
		JSONObject param = new JSONObject();
		try {
			param.put("name",username);
			param.put("pass",password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,url);
		// 创建请求对象
		PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST,url,
				param, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG,response.toString());
						try {
							int errorcode=response.getInt("errorcode");
							switch (errorcode){
								// All fields are read before anything is saved or requested. If
								// one is missing, getString throws, nothing is stored, and the
								// catch shows the login error.
								case 0:
									//请求用户所在公司城市
									String companyid=response.getString("companyid");
									String companyname=response.getString("company");
									int usertype=response.getInt("usertype");
									String uid=response.getString("uid");
									String name=response.getString("name");
									String mail=response.getString("mail");
									String phone=response.getString("phone");
									// The city request is queued and not waited for, so this
									// screen can finish before the cities are saved.
									getCityList(companyid);
									//获取用户数据成功，保存当前用户信息并跳转主界面
									LoginUser user=new LoginUser();
									user.setUid(uid);
									user.setUsername(username);
									user.setPassword(password);
									user.setCompanyid(companyid);
									user.setCompanyname(companyname);
									user.setUsertype(usertype);
									user.setTruename(name);
									user.setEmail(mail);
									user.setPhone(phone);
									user.setIsverified(true);
									// The password is stored as typed so that a later offline
									// login can match it.
									dbService.saveUser(user);
									SharedPreferences.Editor editor = sp.edit();
									//将uid说明到当前app中，唯一标识用户
									editor.putString("uid",uid);
									editor.putInt("usertype",usertype);
									editor.commit();
									// Both user types currently open the same main screen.
									if(usertype==0){
										//BS/CS版登录
										startAnimActivity(MainActivity.class);
									}else{
										//工程管理人员
										startAnimActivity(MainActivity.class);
									}
									finish();
									break;
								case 1:
									//用户名不存在
									showToast(R.string.toast_login_username_error);
									break;
								case 2:
									//密码错误
									showToast(R.string.toast_login_password_error);
									break;
								case 3:
									//用户未验证
									showToast(R.string.toast_user_unverified);
									break;
								default:
									showToast(R.string.toast_login_error);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(R.string.toast_login_error);
						}finally{
							// Runs for every outcome, including a JSON error, so the dialog never
							// stays up after a reply.
							pDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG,error.toString());
				pDialog.dismiss();
				showToast(R.string.toast_login_error);
			}
		});
		mQueue.add(request);
	}

	/**
	 * 获取公司的城市列表，因为用户可能属于多个城市，
	 * 进行用户管理进行管理，因为这些数据不进行常用的显示，故，保存在本地中
	 * @param companyid
	 */
	private void getCityList(String companyid){
		String url= Constants.REQUEST_URL + "corp/citylist";
		JSONObject param=new JSONObject();
		try {
			param.put("companyid",companyid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The error listener is null, so a failed city request shows nothing to the user.
		PostJsonArrayRequest cityReq=new PostJsonArrayRequest(Request.Method.POST, url, param, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.i(TAG,response.toString());
				if(response!=null){
					for (int i = 0; i < response.length(); i++) {
						// Each entry is parsed on its own, so a malformed entry is skipped and the
						// rest are still saved.
						try {
							JSONObject object = response.getJSONObject(i);
							City city=new City();
							city.setCompanyId(object.getString("companyid"));
							city.setCityId(object.getString("cityid"));
							city.setCityName(object.getString("cityname"));
							dbService.saveCity(city);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		},null);
		mQueue.add(cityReq);
	}
	
}
