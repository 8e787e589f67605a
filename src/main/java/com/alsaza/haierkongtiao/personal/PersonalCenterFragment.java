/*
 * Shows and edits the logged-in user's profile, and offers password change and logout. onCreate
 * reads "uid" from the "loginUser" preferences, loads the LoginUser from DbService, and starts an
 * asynchronous company-list request. That request fills dataList and the company spinner.
 * onCreateView reuses one cached view and refills the fields from user. Saving validates the form
 * and POSTs it to user/modifyuserinfo; on success it updates user, fetches and stores the new
 * company's cities, and persists user. Spinner positions index straight into dataList, so the two
 * must stay in the same order.
 */
package com.alsaza.haierkongtiao.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.City;
import com.alsaza.haierkongtiao.LoginActivity;
import com.alsaza.haierkongtiao.LoginUser;
import com.alsaza.haierkongtiao.adapter.CompanySpinnerAdapter;
import com.alsaza.haierkongtiao.entity.Company;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends Fragment implements OnClickListener{

	private View mView;
	/**
	 * Null when the preference has no "uid" entry, which is the case after logout removes it.
	 */
	private String uid;
	private LoginUser user;
	private Spinner spinner_company;
	private EditText et_name;
	private EditText et_email;
	private EditText et_phone;
	/**
	 * Cleared and refilled by the company-list response, and passed directly to the spinner
	 * adapter. Spinner positions index straight into this list, as modifyUserInfo relies on.
	 */
	final List<Company> dataList = new ArrayList<Company>();
	private FragmentActivity context;
	private DbService dbService;
	private RequestQueue mQueue;
	private LinearLayout layout_modify_pwd;
	private LinearLayout layout_exit;
	private TextView tv_username;
    /**修改*/
	private TextView tv_modify;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        System.out.println("personalCenterFragment oncreate");
		super.onCreate(savedInstanceState);
		context = getActivity();
		uid = context.getSharedPreferences("loginUser", Activity.MODE_PRIVATE).getString("uid", null);
		mQueue = MyVolley.getRequestQueue();
		dbService = DbService.getInstance(context.getApplicationContext());
		user = dbService.loadUser(uid);
		// The request is sent before any view exists, yet its response handler uses
		// spinner_company and user. It therefore relies on onCreateView having run before the
		// reply arrives.
		getSpinnerData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

        System.out.println("------------onCreateView333-----------");
        // The inflated view is kept across onCreateView calls, for example when coming back from
        // the password screen. This preserves the spinner's adapter and selection.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_personal_center, null);
        }

        // A view can have only one parent, so the cached view is removed from its old parent
        // before being returned for reattachment.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        // Runs on every onCreateView, rewriting the text fields from user. Edits that were not
        // saved are replaced by the last values stored in user.
        initView();

		return mView;
	}

	private void initView() {
		tv_modify = (TextView) mView.findViewById(R.id.personal_center_save);
		tv_username = (TextView) mView.findViewById(R.id.personal_username);
		spinner_company = (Spinner) mView.findViewById(R.id.register_company);
		et_name = (EditText) mView.findViewById(R.id.personal_name);
		et_email = (EditText) mView.findViewById(R.id.personal_email);
		et_phone = (EditText) mView.findViewById(R.id.personal_phone);
		layout_modify_pwd = (LinearLayout) mView.findViewById(R.id.layout_modify_pwd);
		layout_exit = (LinearLayout) mView.findViewById(R.id.layout_exit);
		layout_exit.setOnClickListener(this);

        // 获取个人信息，填充控件
        tv_username.setText(user.getUsername());
        et_name.setText(user.getTruename());
        et_email.setText(user.getEmail());
        et_phone.setText(user.getPhone());
        tv_modify.setVisibility(View.VISIBLE);
        tv_modify.setOnClickListener(this);
        layout_modify_pwd.setVisibility(View.VISIBLE);
        layout_modify_pwd.setOnClickListener(this);
	}

	/**
	 * Returns dataList at once; the list is still empty then and is filled only when the response
	 * arrives.
	 */
	private List<Company> getSpinnerData() {
		
		dataList.clear();
		// 请求网络
		JSONObject param = new JSONObject();
		try {
			param.put("area", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.REQUEST_URL + "corp/list"; //访问公司列表
		
		PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST, 
															   url, 
															   param,
															   new Response.Listener<JSONArray>() {
																@Override
																public void onResponse(JSONArray response) {
																	if (response == null) {
																		return;
																	}
																	// Index of the user's company, defaulting to 0. For
																	// example, if the third element's "company" equals
																	// user.getCompanyname(), the spinner selects
																	// position 2. If several elements match, the last
																	// one wins.
																	int statusCompany = 0;
																	for (int i = 0; i < response.length(); i++) {
																		try {
																			JSONObject jObj = (JSONObject)response.get(i);
																			Company company = new Company();
																			company.setCompanyId(jObj.getString("companyid"));
																			company.setCompanyName(jObj.getString("company"));
                                                                            //找到该用户对应的公司,为spinner设置默认选择
																			if (user.getCompanyname().equals(jObj.getString("company"))) {
																				statusCompany = i;
																			}
																			// An element missing any of the four keys throws and
																			// is skipped; the loop goes on with the rest.
																			company.setAreaNo(jObj.getString("area"));
																			company.setAreaName(jObj.getString("areaname"));
																			dataList.add(company);
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}
																	CompanySpinnerAdapter spinnerAdapter = new CompanySpinnerAdapter(getActivity(), dataList);
																	spinner_company.setAdapter(spinnerAdapter);
																	spinner_company.setSelection(statusCompany, true);
																	
																}
															}, null);
        mQueue.add(request);
        return dataList;
		
	}

	@Override
	public void onClick(View v) {
		
		if (v == tv_modify) {
			// 进行保存操作
			if (CommonUtil.isNetworkAvailable(context)) {
				modifyUserInfo();
			} else {
				Toast.makeText(context, R.string.network_disconnected_tips, Toast.LENGTH_SHORT).show();
			}

		} else if (v == layout_modify_pwd) {
			// 进行修改密码操作
			Fragment modFragment = new ModifyPwdFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			modFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
								.replace(R.id.framelayout_container3, modFragment)
								.addToBackStack(null)
								.commit();

		} else if (v == layout_exit) {
			// 进行退出登录操作
			new AlertDialog.Builder(context)
						   .setTitle("退出")
						   .setMessage("确定要退出登录吗？")
						   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 清除登录用户信息
								context.getSharedPreferences("loginUser", Activity.MODE_PRIVATE).edit().remove("uid").commit();
								// 转向登录页面
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
								// The current activity is finished so Back cannot return to the
								// logged-out profile.
								context.finish();
							}
						})
						.setNegativeButton("取消", null)
						.show();
		}
	}
	
	/**
	 * Checks run as email, phone, then company selection. Each failure shows a toast and returns
	 * before the progress dialog appears.
	 */
	private void modifyUserInfo() {
		
		// 判断邮箱
		String regex = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
		String email = et_email.getText().toString();
		if (!email.matches(regex)) {
			Toast.makeText(context, R.string.toast_register_email_regex, Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断手机号码
		String phone = et_phone.getText().toString();
		if (!phone.matches(Constants.MOBILE_PHONE_REGEX)) {
			Toast.makeText(context, R.string.toast_register_phone_regex, Toast.LENGTH_SHORT).show();
			return;
		}
		// 公司列表未加载或加载失败，无法保存
		if (spinner_company.getSelectedItem() == null) {
			Toast.makeText(context, R.string.modify_info_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在修改...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		String url = Constants.REQUEST_URL + "user/modifyuserinfo";
		JSONObject param = new JSONObject();
		try {
			param.put("uid", user.getUid());
			// Both oldpass and newpass are the cached password, so no new password is sent. Name,
			// phone, mail and company come from the form.
			param.put("oldpass", user.getPassword());
			param.put("newpass", user.getPassword());
			param.put("name", et_name.getText().toString());
			param.put("phone", et_phone.getText().toString());
			param.put("mail", et_email.getText().toString());
			// Cannot be null here, since a null selection returned earlier.
			param.put("company", ((Company)spinner_company.getSelectedItem()).getCompanyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST,
																  url, 
																  param,
																  new Response.Listener<JSONObject>() {
																	@Override
																	public void onResponse(JSONObject response) {
																		// Defaults to 1, so a reply without a readable
																		// "errorcode" shows the failure toast. The finally
																		// block closes the dialog whatever the parse did.
																		int errorcode = 1;
																		try {
                                                                            //errorcode:0修改成功，1修改失败，2密码未修改，3非法请求，根据错误码给出提示
																			errorcode = response.getInt("errorcode");
																		} catch (JSONException e) {
																			e.printStackTrace();
																		} finally {
																			pd.dismiss();
																		}
																		switch (errorcode) {
																		case 0:
																			Toast.makeText(context,
																					R.string.modify_info_success,
																					Toast.LENGTH_SHORT).show();
                                                                            //为本地user对象赋新的值
																			user.setCompanyid(((Company)spinner_company.getSelectedItem()).getCompanyId());
																			user.setTruename(et_name.getText().toString());
																			user.setEmail(et_email.getText().toString());
																			user.setPhone(et_phone.getText().toString());
                                                                            //查询该公司下的所有城市，保存到数据库中
																			getCityList(((Company)spinner_company.getSelectedItem()).getCompanyId());
																			// The name is taken from dataList by spinner
																			// position, relying on the adapter's list order.
																			// Storing it lets the name match in the company-list
																			// handler preselect this company next time.
																			user.setCompanyname(dataList.get(spinner_company.getSelectedItemPosition()).getCompanyName());
                                                                            //更新该用户信息
																			dbService.saveUser(user);
															
																			break;
																		case 1:
																			Toast.makeText(context,
																					R.string.modify_info_fail,
																					Toast.LENGTH_SHORT).show();
																			break;
																		case 2:
																			Toast.makeText(context,
																					R.string.modify_info_noneed,
																					Toast.LENGTH_SHORT).show();
																			break;
																		case 3:
																			Toast.makeText(context,
																					R.string.modify_info_error,
																					Toast.LENGTH_SHORT).show();
																			break;
																		}
																	}
																  }, 
																  new Response.ErrorListener() {
																	
																	@Override
																	public void onErrorResponse(VolleyError error) {
																		pd.dismiss();
																		Toast.makeText(context,
																				R.string.modify_info_fail,
																				Toast.LENGTH_SHORT).show();	
																	}
																  });
		mQueue.add(request);
	}
	
	/**
	 * Requests the cities of one company and saves each through dbService.saveCity. Elements
	 * missing a key are skipped. With no error listener, a failed request saves nothing and
	 * reports nothing.
	 */
	private void getCityList(String companyid) {
        //获取该公司下的所有城市列表
		String url = Constants.REQUEST_URL + "corp/citylist"; //访问城市列表
		JSONObject param = new JSONObject();
		try {
			param.put("companyid", companyid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonArrayRequest cityReq = new PostJsonArrayRequest(Request.Method.POST, 
                url, 
                param,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            return;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                City city = new City();
                                city.setCompanyId(object.getString("companyid"));
                                city.setCityId(object.getString("cityid"));
                                city.setCityName(object.getString("cityname"));
                                dbService.saveCity(city);
                            } catch (JSONException e) {
                                e.printStackTrace();;
                            }
                        }

                    }
                }, null
        );
		mQueue.add(cityReq);
	}
}
