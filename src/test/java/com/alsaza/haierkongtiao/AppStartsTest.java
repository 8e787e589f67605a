package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.alsaza.haierkt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartsTest extends AppTestCase {

	@Test
	public void launcherIsLoginWithItsFields() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.login_username));
		assertNotNull(login.findViewById(R.id.login_password));
		assertNotNull(login.findViewById(R.id.btn_login));
	}

	@Test
	public void mainShowsThreeTabs() throws Exception {
		logIn("installer", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		String[] tabs = {"工程信息", "备件管理", "个人中心"};
		for (int i = 0; i < tabs.length; i++) {
			host.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], host.getCurrentTabTag());
			assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tabs[i]));
		}
	}
}
