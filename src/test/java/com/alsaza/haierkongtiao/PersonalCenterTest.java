package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaza.haierkongtiao.entity.Company;
import com.alsaza.haierkongtiao.personal.ModifyPwdFragment;
import com.alsaza.haierkongtiao.personal.PersonalCenterFragment;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24-26: personal centre (the third tab), change password, log out. */
public class PersonalCenterTest extends AppTestCase {
	private MainActivity main;

	@Test
	public void personalCentreShowsAndEditsTheUser() throws Exception {
		View view = openPersonalCentre("supervisor").getView();
		assertEquals("supervisor", ((TextView) view.findViewById(R.id.personal_username)).getText().toString());
		assertEquals("李监理", text(view, R.id.personal_name));
		assertEquals("supervisor@example.com", text(view, R.id.personal_email));
		assertEquals("13800000002", text(view, R.id.personal_phone));
		final Spinner company = (Spinner) view.findViewById(R.id.register_company);
		waitFor("companies", new Callable<Boolean>() {
			public Boolean call() {
				return company.getAdapter() != null && company.getAdapter().getCount() == 2;
			}
		});
		assertEquals("青岛安装工程公司", ((Company) company.getSelectedItem()).getCompanyName());

		((EditText) view.findViewById(R.id.personal_email)).setText("supervisor.example.com");
		clickForToast(view, R.id.personal_center_save, "邮箱格式不正确");
		try {
			((EditText) view.findViewById(R.id.personal_name)).setText("李改名");
			((EditText) view.findViewById(R.id.personal_email)).setText("sup2@example.com");
			((EditText) view.findViewById(R.id.personal_phone)).setText("13900000002");
			company.setSelection(1);
			clickForToast(view, R.id.personal_center_save, "修改成功");
			LoginUser saved = db().loadUser("2");
			assertEquals("李改名", saved.getTruename());
			assertEquals("sup2@example.com", saved.getEmail());
			assertEquals("13900000002", saved.getPhone());
			assertEquals("2", saved.getCompanyid());
			assertEquals("广州空调服务公司", saved.getCompanyname());
			waitFor("new company's cities", new Callable<Boolean>() {
				public Boolean call() {
					return db().queryCity("where COMPANY_ID=?", "2").size() == 2;
				}
			});
			JSONObject reply = post("user/login", "{name:'supervisor',pass:'123456'}");
			assertEquals("2", reply.getString("companyid"));
			assertEquals("李改名", reply.getString("name"));
			assertEquals("sup2@example.com", reply.getString("mail"));
			assertEquals("13900000002", reply.getString("phone"));
		} finally {
			post("user/modifyuserinfo", "{uid:'2',oldpass:'123456',newpass:'123456',name:'李监理',"
					+ "phone:'13800000002',mail:'supervisor@example.com',company:1}");
		}
	}

	@Test
	public void changePassword() throws Exception {
		Fragment tab = openPersonalCentre("supervisor").getParentFragment();
		tab.getView().findViewById(R.id.layout_modify_pwd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View view = ((ModifyPwdFragment) tab.getChildFragmentManager().findFragmentById(R.id.framelayout_container3)).getView();
		((EditText) view.findViewById(R.id.modify_pwd_old)).setText("111111");
		((EditText) view.findViewById(R.id.modify_pwd_new)).setText("654321");
		((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654321");
		clickForToast(view, R.id.modify_pwd_save, "旧密码输入错误");
		((EditText) view.findViewById(R.id.modify_pwd_old)).setText("123456");
		((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654320");
		clickForToast(view, R.id.modify_pwd_save, "两次密码输入不一致");
		assertEquals(2, post("user/login", "{name:'supervisor',pass:'654321'}").getInt("errorcode"));
		try {
			((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654321");
			clickForToast(view, R.id.modify_pwd_save, "修改成功");
			assertEquals("654321", db().loadUser("2").getPassword());
			assertEquals(0, post("user/login", "{name:'supervisor',pass:'654321'}").getInt("errorcode"));
		} finally {
			post("user/modifyuserinfo", "{uid:'2',oldpass:'654321',newpass:'123456',name:'李监理',"
					+ "phone:'13800000002',mail:'supervisor@example.com',company:1}");
		}
	}

	@Test
	public void logOutAsksClearsTheLoginAndOpensLogin() throws Exception {
		View view = openPersonalCentre("installer").getView();
		view.findViewById(R.id.layout_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals("1", context().getSharedPreferences("loginUser", 0).getString("uid", null));
		view.findViewById(R.id.layout_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(context().getSharedPreferences("loginUser", 0).getString("uid", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private PersonalCenterFragment openPersonalCentre(String name) throws Exception {
		logIn(name, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return (PersonalCenterFragment) main.getSupportFragmentManager().findFragmentByTag("个人中心")
				.getChildFragmentManager().findFragmentById(R.id.framelayout_container3);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void clickForToast(View view, int id, final String toast) throws Exception {
		ShadowToast.reset();
		view.findViewById(id).performClick();
		waitFor("toast " + toast, new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Asks the server stand-in directly, as the app's server API is used. */
	private JSONObject post(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(new JSONObject(body).toString().getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject reply = new JSONObject(in.next());
		in.close();
		return reply;
	}
}
