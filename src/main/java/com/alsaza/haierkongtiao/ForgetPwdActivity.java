/*
 * Screen that asks the server to mail users their password. A tap on the next button checks the
 * network, then that both fields are filled, then the e-mail format, showing a toast and stopping
 * at the first failure. Only then is a POST sent with name and mail. The numeric errorcode in the
 * reply picks the toast, and only code 0 closes the screen.
 */
package com.alsaza.haierkongtiao;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_return;
	private EditText et_username,et_email;
	private TextView tv_next;
	// 创建请求队列
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		mQueue = MyVolley.getRequestQueue();
		initView();
	}

	private void initView() {
		et_username=findViewById(R.id.forget_pwd_username);
		et_email=findViewById(R.id.forget_pwd_email);
		iv_return=findViewById(R.id.forget_pwd_return);
		tv_next=findViewById(R.id.forget_pwd_next);
		iv_return.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==iv_return){
			finish();
		}else if(v==tv_next){
			if(!CommonUtil.isNetworkAvailable(this)){
				showToast(R.string.network_disconnected_tips);
			}else{
				String username=et_username.getText().toString();
				String email=et_email.getText().toString();
				if(username.isEmpty()||email.isEmpty()){
					showToast(R.string.toast_info_null);
				}else{
					//使用正则匹配邮箱的格式
					if(!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")){
						showToast(R.string.toast_register_email_regex);
					}else{
						forgetPwdRequest(username,email);
					}
				}
			}
		}
	}

	/**
	 * 请求服务器，发送密码到邮箱中
	 */
	private void forgetPwdRequest(String username,String email) {
		// Touching outside cannot close the dialog, so it stays up until the success or error
		// listener dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		String url = Constants.REQUEST_URL + "user/getmypass";
		JSONObject param = new JSONObject();
		// If a put fails, the exception is only printed and the request is still sent with
		// whatever fields were set.
		try {
			param.put("name",username);
			param.put("mail",email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostJsonObjectRequest request = new PostJsonObjectRequest(Request.Method.POST, url, param,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int errorcode = response.getInt("errorcode");
							// Codes other than 0 to 5 show nothing. The finally below still
							// dismisses the dialog, also when errorcode is missing and getInt
							// throws.
							switch (errorcode){
								case 0:
									showToast(R.string.toast_email_send_success);
									finish();
									break;
								case 1:
									showToast(R.string.toast_username_not_exist);
									break;
								case 2:
									showToast(R.string.toast_email_not_exist);
									break;
								case 3:
									showToast(R.string.toast_email_send_fail);
									break;
								case 4:
									showToast(R.string.toast_info_error);
									break;
								case 5:
									showToast(R.string.toast_user_not_verified);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures end here instead of in onResponse, so the
						// dialog must be dismissed in both places.
						pd.dismiss();
						showToast(R.string.toast_send_error);
					}
				});
		mQueue.add(request);
	}
}
