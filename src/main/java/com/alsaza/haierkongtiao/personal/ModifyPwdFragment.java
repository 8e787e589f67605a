/*
 * Lets the logged-in user change their password, starting from a LoginUser passed in the fragment
 * arguments under "user". A save click runs checks in a fixed order: network, the old password
 * against the cached one, a non-empty new password, then a matching repeat. The first check that
 * fails shows a toast and stops. Only then is a POST sent to user/modifyuserinfo, and an errorcode
 * of 0 writes the new password into that same user object and persists it through DbService.
 */
package com.alsaza.haierkongtiao.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsaza.haierkongtiao.LoginUser;
import com.alsaza.haierkongtiao.util.CommonUtil;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkongtiao.util.PostJsonObjectRequest;
import com.alsaza.haierkt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdFragment extends Fragment implements OnClickListener {

	private View mView;
	/**
	 * Read from the arguments in onCreateView. It supplies every request field except newpass, and
	 * it is changed in place on success.
	 */
	private LoginUser user;
	private RequestQueue mQueue;
	private DbService dbService;
	/**
	 * Captured once in onCreate. The Volley callbacks use it for toasts instead of calling
	 * getActivity() again.
	 */
	private FragmentActivity context;
    /**返回按钮*/
	private ImageView iv_return;
    /**保存按钮*/
	private TextView tv_save;
    /**旧密码*/
	private EditText et_old;
    /**新密码*/
	private EditText et_new;
    /**确认新密码*/
	private EditText et_repeat;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getActivity();
		dbService = DbService.getInstance(context.getApplicationContext());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_modify_pwd, null);
		// The fragment must be created with a Bundle holding a Serializable LoginUser under
		// "user". Without arguments, getArguments() returns null and this line throws.
		user = (LoginUser) getArguments().getSerializable("user");
		mQueue = MyVolley.getRequestQueue();
		
		// 注册控件
		initView();
		
		return mView;
	}

	/**
	 * Must run after mView is inflated. Only the return and save views get click listeners; the
	 * three EditTexts are just read on save.
	 */
	private void initView() {
		
		iv_return = (ImageView) mView.findViewById(R.id.modify_pwd_return);
		tv_save = (TextView) mView.findViewById(R.id.modify_pwd_save);
		et_old = (EditText) mView.findViewById(R.id.modify_pwd_old);
		et_new = (EditText) mView.findViewById(R.id.modify_pwd_new);
		et_repeat = (EditText) mView.findViewById(R.id.modify_pwd_repeat);
		
		iv_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Views are compared by identity against the fields bound in initView.
		if (v == iv_return) {
			// 点击返回按钮,不保存当前输入的值
			getFragmentManager().beginTransaction().detach(this).commit();
			getFragmentManager().popBackStack();
			CommonUtil.hideSoftKeyboard(v);
		} else if (v == tv_save) {
			// 判断网络状态
			if (!CommonUtil.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), 
								R.string.network_disconnected_tips, 
								Toast.LENGTH_SHORT)
					 .show();
				return;
			}
			// 判断原密码是否正确
			String oldPwd = et_old.getText().toString();
			// The old password is checked only against the locally cached value, so a mismatch
			// fails before any request is sent.
			if (!oldPwd.equals(user.getPassword())) {
				Toast.makeText(getActivity(), 
								"旧密码输入错误", 
								Toast.LENGTH_SHORT)
					 .show();
				return;
			}
			
			// 判断输入新密码是否正确
			final String newPwd = et_new.getText().toString();
			String repeatPwd = et_repeat.getText().toString();
			if (newPwd.isEmpty()) {
				Toast.makeText(getActivity(), 
								"密码不能为空", 
								Toast.LENGTH_SHORT)
					 .show();
				return;
			}
			if (!newPwd.equals(repeatPwd)) {
				Toast.makeText(getActivity(), 
								"两次密码输入不一致", 
								Toast.LENGTH_SHORT)
					 .show();
				return;
			}
			
			// 修改密码
			final ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage("正在修改...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			
			// 地址
			String url = Constants.REQUEST_URL + "user/modifyuserinfo";
			// 参数
			JSONObject param = new JSONObject();
			try {
				// The endpoint expects the full profile. Name, phone, mail and company are resent
				// unchanged from user, and oldpass is the cached password; only newpass carries
				// input.
				param.put("uid", user.getUid());	//用户id
				System.out.println("---->"+user.getUid());
                param.put("oldpass", user.getPassword()); //原密码
				param.put("newpass", newPwd); //新密码
				param.put("name", user.getTruename()); //真实姓名
                System.out.println("---->"+user.getTruename());
				param.put("phone", user.getPhone()); //手机号码
                System.out.println("---->"+user.getPhone());
				param.put("mail", user.getEmail()); //电子邮箱
                System.out.println("---->"+user.getEmail());
				param.put("company", user.getCompanyid());
                System.out.println("---->"+user.getCompanyid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 调用volley进行网络请求
			PostJsonObjectRequest request = new PostJsonObjectRequest(
					Request.Method.POST, url, param,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Defaults to 1, so a reply without a readable "errorcode" shows the
							// failure toast. The finally block closes the dialog on every path
							// through the parse.
							int errorcode = 1;
							try {
								errorcode = response.getInt("errorcode");
                                System.out.println("---->"+errorcode);
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								pd.dismiss();
							}
							// Codes 0 to 3 each map to a string resource. Any other value only
							// closes the dialog, with no toast.
							switch (errorcode) {
							case 0:
								Toast.makeText(context,
										R.string.modify_info_success,
										Toast.LENGTH_SHORT).show();
								// Updating the cached password before saving lets later local
								// old-password checks accept the new one.
								user.setPassword(newPwd);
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
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a transport or HTTP failure the dialog is closed and the same
							// failure toast as code 1 is shown.
							pd.dismiss();
							Toast.makeText(context,
									R.string.modify_info_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
			// 将请求添加到队列中
			mQueue.add(request);
		}
	}
}
