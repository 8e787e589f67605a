/*
 * Shows a registration form, fills its company spinner from a server list, validates the typed
 * fields and posts them to the user registration endpoint. onCreate obtains the shared Volley
 * queue before initView, which starts the company request at once. The finish button checks
 * connectivity and then calls register. Both requests run asynchronously; their callbacks update
 * the spinner or show a toast, and a successful registration closes the activity. register depends
 * on the company list having loaded, since it refuses to proceed while no company is selected.
 */
package com.alsaza.haierkongtiao;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.adapter.CompanySpinnerAdapter;
import com.alsaza.haierkongtiao.entity.Company;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonArrayRequest;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
    private static final String TAG = "RegisterActivity";
    /**
     * Shared Volley queue. Every request from this screen is added to it, and Volley delivers the
     * responses to the listeners below on the main thread.
     */
    private RequestQueue mQueue;
    private TextView register_finish;
    private EditText et_username,et_password,et_pwd_repeat,et_name,et_phone,et_email;
    private Spinner spinner_company;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must be set before initView, because initView immediately queues the company list
        // request on it.
        mQueue = MyVolley.getRequestQueue();
        initView();
    }

    private void initView() {
        register_finish = (TextView) findViewById(R.id.register_finish);
        et_username = (EditText) findViewById(R.id.register_username);
        et_password = (EditText) findViewById(R.id.register_password);
        et_pwd_repeat = (EditText) findViewById(R.id.register_password_repeat);
        et_name = (EditText) findViewById(R.id.register_name);
        et_phone = (EditText) findViewById(R.id.register_phone);
        et_email = (EditText) findViewById(R.id.register_email);
        spinner_company = (Spinner) findViewById(R.id.register_company);
        getSpinnerData();
        register_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is attempted only with a network; otherwise a toast is shown and
                // nothing is sent.
                boolean isNetConnected = CommonUtil.isNetworkAvailable(RegisterActivity.this);
                if (isNetConnected == false) {
                    showToast(R.string.network_disconnected_tips);
                } else {
                    register();
                }
            }
        });
    }

    /**
     * Posts {"area": "0"} to corp/list and returns the list at once, while it is still empty. The
     * response listener fills the same list later and only then attaches the spinner adapter.
     */
    private List<Company> getSpinnerData() {
        Log.i(TAG, "getSpinnerData");
        final List<Company> dataList = new ArrayList<>();
        final JSONObject param = new JSONObject();
        try {
            param.put("area", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Constants.REQUEST_URL + "corp/list";
        PostJsonArrayRequest request = new PostJsonArrayRequest(Request.Method.POST, url, param,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());
                    if(response != null){
                        // Each array element must be an object with companyid, company, area and
                        // areaname. An element missing one of these keys throws JSONException,
                        // which is logged, and that element is skipped while the rest are still
                        // added.
                        for(int i=0;i<response.length();i++){
                            try {
                                JSONObject jObj = (JSONObject) response.get(i);
                                Company company = new Company();
                                company.setCompanyId(jObj.getString("companyid"));
                                company.setCompanyName(jObj.getString("company"));
                                company.setAreaNo(jObj.getString("area"));
                                company.setAreaName(jObj.getString("areaname"));
                                dataList.add(company);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        // The adapter is built once after the loop, so a response with three valid
                        // elements and one bad one shows three companies.
                        CompanySpinnerAdapter spinnerAdapter = new CompanySpinnerAdapter(RegisterActivity.this,dataList);
                        spinner_company.setAdapter(spinnerAdapter);
                    }

                    }
                }, null);
        mQueue.add(request);
        return dataList;
    }
    /**
     * Reads all fields, then walks the checks in order and shows a toast only for the first one
     * that fails. The request is sent only when every check passes.
     */
    private void register() {
        String username = et_username.getText().toString();
        String password = et_password.getText().toString();
        String re_pwd = et_pwd_repeat.getText().toString();
        String name = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String email = et_email.getText().toString();
        // Null while the spinner has no adapter or no items, that is, before the company list
        // arrives.
        Company company = (Company)spinner_company.getSelectedItem();
        if(TextUtils.isEmpty(username)){
            showToast(R.string.toast_login_username_null);
        }else if(TextUtils.isEmpty(password) && TextUtils.isEmpty(re_pwd)){
            showToast(R.string.toast_login_password_null);
        }else if (!password.equals(re_pwd)){
            showToast(R.string.toast_register_repwd_error);
        }else if(TextUtils.isEmpty(name)){
            showToast(R.string.toast_register_name_null);
        }else if(TextUtils.isEmpty(email)){
            showToast(R.string.toast_register_email_null);
        }else if (TextUtils.isEmpty(phone)){
            showToast(R.string.toast_register_phone_null);
        }else if(!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")){
            showToast(R.string.toast_register_email_regex);
        }else if(!phone.matches(Constants.MOBILE_PHONE_REGEX)){
            showToast(R.string.toast_register_phone_regex);
        }else if(company == null){
            //公司列表未加载或加载失败，无法注册
            showToast(R.string.toast_register_error);
        }else{
            // Modal progress dialog. Both the response listener and the error listener dismiss it,
            // so it stays up until the request ends.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("正在注册");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            String url = Constants.REQUEST_URL + "user/register";
            JSONObject param = new JSONObject();
            try {
                param.put("name",name);
                param.put("loginname",username);
                param.put("pass",password);
                param.put("mail",email);
                param.put("phone",phone);
                // The company id is sent as a number, so it must be a decimal integer string;
                // otherwise Integer.parseInt throws NumberFormatException.
                param.put("company",Integer.parseInt(company.getCompanyId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, response.toString());
                            try {
                                // Maps the server errorcode to a toast. 0 registers and closes the
                                // screen, 1 shows the username message and 2 the email message.
                                // Any other value, or a reply without errorcode, shows the generic
                                // error.
                                int errorcode = response.getInt("errorcode");
                                switch (errorcode){
                                    case 0:
                                        showToast(R.string.toast_register_success);
                                        finish();
                                        break;
                                    case 1:
                                        showToast(R.string.toast_register_username_error);
                                        break;
                                    case 2:
                                        showToast(R.string.toast_register_email_error);
                                        break;
                                    default:
                                        showToast(R.string.toast_register_error);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(R.string.toast_register_error);
                            }finally {
                                // In finally, so the dialog closes whether the reply parsed or
                                // not.
                                pd.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure, the dialog is closed and the generic error
                    // shown. The activity stays open with the form filled, so the user can retry.
                    pd.dismiss();
                    showToast(R.string.toast_register_error);
                }
            });
            mQueue.add(request);
        }
    }

}
