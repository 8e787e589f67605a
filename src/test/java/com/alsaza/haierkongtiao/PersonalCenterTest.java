/*
 * Drives the personal-centre tab. The profile screen shows the stored user and validates edits
 * before saving them to the local database and the test server. The password screen checks the old
 * password and the repeat, and replies that arrive after the user has left the screen are still
 * applied. Logging out asks for confirmation first. Every test that changes the supervisor calls
 * restoreSupervisor in a finally block, so later tests again find user 2 with password 123456 and
 * company 1.
 */
package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alsaza.haierkongtiao.entity.Company;
import com.alsaza.haierkongtiao.personal.ModifyPwdFragment;
import com.alsaza.haierkongtiao.personal.PersonalCenterFragment;
import com.alsaza.haierkt.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal centre (the third tab), change password, log out. */
public class PersonalCenterTest extends AppTestCase {

	@Test
	public void personalCentreShowsAndEditsTheUser() throws Exception {
		View view = openPersonalCentre("supervisor").getView();
		assertEquals("supervisor", text(view, R.id.personal_username));
		assertEquals("李监理", text(view, R.id.personal_name));
		assertEquals("supervisor@example.com", text(view, R.id.personal_email));
		assertEquals("13800000002", text(view, R.id.personal_phone));
		// The company spinner is filled by a request after the screen opens, so its adapter is
		// polled until both companies are in it.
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
			// Index 1 selects the second company, which the asserts below expect to have id 2.
			company.setSelection(1);
			clickForToast(view, R.id.personal_center_save, "修改成功");
			// The save must reach the local user row for uid 2, including the new company id and
			// name.
			LoginUser saved = db().loadUser("2");
			assertEquals("李改名", saved.getTruename());
			assertEquals("sup2@example.com", saved.getEmail());
			assertEquals("13900000002", saved.getPhone());
			assertEquals("2", saved.getCompanyid());
			assertEquals("广州空调服务公司", saved.getCompanyname());
			// After the company changes, the cities of company 2 must appear in the local city
			// table; the test polls until there are two rows.
			waitFor("new company's cities", new Callable<Boolean>() {
				public Boolean call() {
					return db().queryCity("where COMPANY_ID=?", "2").size() == 2;
				}
			});
			// A login straight against the server returns the stored profile, which shows the
			// change reached the server and not only the device.
			JSONObject reply = supervisorLogin("123456");
			assertEquals("2", reply.getString("companyid"));
			assertEquals("李改名", reply.getString("name"));
			assertEquals("sup2@example.com", reply.getString("mail"));
			assertEquals("13900000002", reply.getString("phone"));
		} finally {
			restoreSupervisor("123456");
		}
	}

	@Test
	public void changePassword() throws Exception {
		// The personal centre sits inside the tab fragment, and the password screen is pushed onto
		// that fragment's child stack.
		Fragment tab = openPersonalCentre("supervisor").getParentFragment();
		tab.getView().findViewById(R.id.layout_modify_pwd).performClick();
		idle();
		View view = ((ModifyPwdFragment) inner(2)).getView();
		((EditText) view.findViewById(R.id.modify_pwd_old)).setText("111111");
		((EditText) view.findViewById(R.id.modify_pwd_new)).setText("654321");
		((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654321");
		// Only the old password differs from the stored 123456, so the toast must be the
		// wrong-old-password one.
		clickForToast(view, R.id.modify_pwd_save, "旧密码输入错误");
		((EditText) view.findViewById(R.id.modify_pwd_old)).setText("123456");
		((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654320");
		// The server login with the new password still fails with errorcode 2, so neither refused
		// attempt changed the password.
		clickForToast(view, R.id.modify_pwd_save, "两次密码输入不一致");
		assertEquals(2, supervisorLogin("654321").getInt("errorcode"));
		try {
			((EditText) view.findViewById(R.id.modify_pwd_repeat)).setText("654321");
			ShadowToast.reset();
			// The valid save is sent, and the back press below happens before its reply comes in.
			view.findViewById(R.id.modify_pwd_save).performClick();
			// back before the reply: the reply comes to a screen that is gone
			main.onBackPressed();
			// Runs the pending pop at once, so the next check already sees the personal centre.
			tab.getChildFragmentManager().executePendingTransactions();
			assertTrue(inner(2) instanceof PersonalCenterFragment);
			// The success toast and the updates to the database and server must still happen even
			// though the screen that sent the request is gone.
			waitToast("修改成功");
			assertEquals("654321", db().loadUser("2").getPassword());
			assertEquals(0, supervisorLogin("654321").getInt("errorcode"));
		} finally {
			restoreSupervisor("654321");
		}
	}

	@Test
	public void profileSaveAnsweredAfterLeavingTheScreen() throws Exception {
		logIn("supervisor", "123456");
		// The controller is kept so the activity's lifecycle can be driven all the way to destroy.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		showTab(2);
		View view = inner(2).getView();
		final Spinner company = (Spinner) view.findViewById(R.id.register_company);
		waitFor("companies", new Callable<Boolean>() {
			public Boolean call() {
				return company.getAdapter() != null;
			}
		});
		((EditText) view.findViewById(R.id.personal_name)).setText("李离开");
		try {
			// the stand-in answers one request at a time: held here, it answers once the screen is gone
			synchronized (server) {
				view.findViewById(R.id.personal_center_save).performClick();
				ShadowDialog.getLatestDialog().cancel();
				main.onBackPressed();
				screen.pause().stop().destroy();
			}
			// The reply arrives with neither the screen nor the activity alive, and the new name
			// must still be saved.
			waitToast("修改成功");
			assertEquals("李离开", db().loadUser("2").getTruename());
		} finally {
			restoreSupervisor("123456");
		}
	}

	@Test
	public void saveWithoutTheCompanyListFails() throws Exception {
		// The main screen is opened on tab 0 while the server is up, and the server is stopped
		// before tab 2 is shown, so the company list never loads.
		openMain("supervisor", 0);
		stopServer();
		showTab(2);
		ShadowToast.reset();
		// With no company loaded, the failure toast must be shown as soon as the click is handled,
		// so it is read without waiting.
		inner(2).getView().findViewById(R.id.personal_center_save).performClick();
		assertEquals("修改失败", toast());
	}

	@Test
	public void logOutAsksClearsTheLoginAndOpensLogin() throws Exception {
		View view = openPersonalCentre("installer").getView();
		view.findViewById(R.id.layout_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
		// Cancelling must leave the activity running and the uid in the loginUser preferences
		// unchanged.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		assertEquals("1", context().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("uid", null));
		view.findViewById(R.id.layout_exit).performClick();
		// Confirming clears the uid, starts the login activity and finishes the main activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(context().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("uid", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private PersonalCenterFragment openPersonalCentre(String name) throws Exception {
		openMain(name, 2);
		return (PersonalCenterFragment) inner(2);
	}

	/**
	 * Clears recorded toasts first, so waitToast can only match a toast shown by this click.
	 */
	private void clickForToast(View view, int id, String toast) throws Exception {
		ShadowToast.reset();
		view.findViewById(id).performClick();
		waitToast(toast);
	}

	/** The server stand-in's reply to the supervisor logging in with that password. */
	private static JSONObject supervisorLogin(String pass) throws Exception {
		// Posts to the server's login endpoint without going through the app, so the reply shows
		// what the server holds.
		return (JSONObject) post("user/login", json("name", "supervisor", "pass", pass));
	}

	/** Gives the seed supervisor its data and password 123456 back for the other tests. */
	private static void restoreSupervisor(String pass) throws Exception {
		// The caller passes, as oldpass, the password it expects the supervisor to have at that
		// point.
		post("user/modifyuserinfo", json("uid", "2", "oldpass", pass, "newpass", "123456", "name", "李监理",
				"phone", "13800000002", "mail", "supervisor@example.com", "company", 1));
	}
}
