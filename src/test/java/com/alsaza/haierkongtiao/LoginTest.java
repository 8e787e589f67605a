/*
 * Each check types into a screen's fields, clicks, and waits for the expected toast. Success is
 * judged by the activity finishing and by what gets saved: the user row in the local database and
 * the uid and usertype in the loginUser preferences.
 */
package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.alsaza.haierkt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in (online and offline), forgotten password, register. */
public class LoginTest extends AppTestCase {

	@Test
	public void verifiedUserLogsInWithUserAndCitiesSaved() throws Exception {
		logIn("installer", "123456");
		// The logged-in installer is stored under uid 1, which loadUser looks up.
		LoginUser user = db().loadUser("1");
		assertEquals("installer", user.getUsername());
		assertEquals("123456", user.getPassword());
		assertEquals("1", user.getCompanyid());
		assertEquals("青岛安装工程公司", user.getCompanyname());
		// Usertype 0 for the installer; the supervisor in the offline test has 1.
		assertEquals(Integer.valueOf(0), user.getUsertype());
		assertEquals("张安装", user.getTruename());
		assertTrue(user.getIsverified());
		// Login also writes the uid and usertype to the loginUser preferences.
		SharedPreferences sp = context().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
		assertEquals("1", sp.getString("uid", null));
		assertEquals(0, sp.getInt("usertype", -1));
		// Cities are saved asynchronously after login, so the test polls until company 1 has
		// exactly two.
		waitFor("cities", new Callable<Boolean>() {
			public Boolean call() {
				return db().queryCity("where COMPANY_ID=?", "1").size() == 2;
			}
		});
	}

	@Test
	public void loginRefusalsToast() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is user name, password and expected toast. The rows cover an empty name, an
		// empty password, a wrong password, an unknown user and a user the server has not
		// verified.
		String[][] cases = {{"", "123456", "用户名不能为空"}, {"installer", "", "密码不能为空"},
				{"installer", "654321", "密码错误"}, {"nobody", "123456", "用户名不存在"}, {"newuser", "123456", "用户未验证"}};
		for (String[] c : cases) {
			type(login, R.id.login_username, c[0]);
			type(login, R.id.login_password, c[1]);
			clickForToast(login, R.id.btn_login, c[2]);
			assertFalse(login.isFinishing());
		}
		// The unverified user is refused without being saved locally.
		assertTrue(db().queryUser("where username=?", "newuser").isEmpty());
	}

	@Test
	public void offlineTheSavedUserLogsIn() throws Exception {
		logIn("supervisor", "123456");
		// Clearing the preferences leaves only the user row saved by the earlier login to log in
		// with.
		context().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
		setOnline(false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, "supervisor");
		type(login, R.id.login_password, "000000");
		// Offline, a wrong password is answered with the network-unavailable toast rather than a
		// password error.
		clickForToast(login, R.id.btn_login, "网络不可用，请检查网络连接");
		assertFalse(login.isFinishing());
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// With the saved password, the offline login finishes within the click itself, so no wait
		// is needed.
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences sp = context().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
		// uid 2 and usertype 1 are written from the supervisor's saved row.
		assertEquals("2", sp.getString("uid", null));
		assertEquals(1, sp.getInt("usertype", -1));
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forgetpwd).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
		Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
		type(forget, R.id.forget_pwd_username, "installer");
		type(forget, R.id.forget_pwd_email, "installer.example.com");
		// A mail address without @ is refused with the format toast.
		clickForToast(forget, R.id.forget_pwd_next, "邮箱格式不正确");
		type(forget, R.id.forget_pwd_username, "nobody");
		type(forget, R.id.forget_pwd_email, "installer@example.com");
		clickForToast(forget, R.id.forget_pwd_next, "用户名不存在");
		assertFalse(forget.isFinishing());
		type(forget, R.id.forget_pwd_username, "installer");
		// A known user with a well-formed address: the mail is reported sent and the screen
		// closes.
		clickForToast(forget, R.id.forget_pwd_next, "邮件已发送，请查收");
		assertTrue(forget.isFinishing());
	}

	@Test
	public void registerFromItsIntent() throws Exception {
		// Time-based so the first registration does not meet an existing user of the same name.
		String name = "reg" + System.currentTimeMillis();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(context(), RegisterActivity.class)).setup().get();
		final Spinner companies = (Spinner) reg.findViewById(R.id.register_company);
		waitFor("companies", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the server's company list of two entries; index 1 is then selected.
				return companies.getAdapter() != null && companies.getAdapter().getCount() == 2;
			}
		});
		companies.setSelection(1);
		// The repeat abc124 differs from abc123, so the first click fails on the mismatch. The
		// seven-digit phone is refused on the next click.
		fillRegister(reg, name, "abc124", name + "@example.com", "1380000");
		clickForToast(reg, R.id.register_finish, "两次输入的密码不一致");
		type(reg, R.id.register_password_repeat, "abc123");
		clickForToast(reg, R.id.register_finish, "手机号格式不正确");
		assertFalse(reg.isFinishing());
		type(reg, R.id.register_phone, "17712345678");
		clickForToast(reg, R.id.register_finish, "注册成功，请等待验证");
		assertTrue(reg.isFinishing());

		// A second registration with the same name but valid fields is refused as existing, which
		// shows the first one reached the server.
		Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final Spinner spinner = (Spinner) again.findViewById(R.id.register_company);
		waitFor("companies", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null;
			}
		});
		fillRegister(again, name, "abc123", "other" + name + "@example.com", "13812345678");
		clickForToast(again, R.id.register_finish, "用户名已存在");
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerWithoutTheCompanyListIsRefused() throws Exception {
		// With the server stopped, the company list never loads and registering fails with the
		// retry toast; the next test's set-up starts the server again.
		stopServer();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(reg, unique("reg"), "abc123", unique("reg") + "@example.com", "13812345678");
		clickForToast(reg, R.id.register_finish, "注册失败，请稍后重试");
		assertFalse(reg.isFinishing());
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the register form: that user name, password abc123 repeated as given, name 赵注册, that mail and phone. */
	private void fillRegister(Activity reg, String name, String repeat, String mail, String phone) {
		type(reg, R.id.register_username, name);
		type(reg, R.id.register_password, "abc123");
		type(reg, R.id.register_password_repeat, repeat);
		type(reg, R.id.register_name, "赵注册");
		type(reg, R.id.register_email, mail);
		type(reg, R.id.register_phone, phone);
	}

	private void clickForToast(Activity activity, int id, String toast) throws Exception {
		// Clears the latest toast so one with the same text from an earlier step cannot end the
		// wait at once.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitToast(toast);
	}
}
