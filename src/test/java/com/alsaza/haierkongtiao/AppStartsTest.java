/*
 * Checks start-up. The launcher is the login screen with its fields. After logging in as the
 * installer, the main screen switches to each of its three tabs in turn.
 */
package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.alsaza.haierkt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartsTest extends AppTestCase {

	@Test
	public void launcherIsLoginWithItsFields() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Asserts the manifest's launcher component, not just that LoginActivity can be built.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.login_username));
		assertNotNull(login.findViewById(R.id.login_password));
		assertNotNull(login.findViewById(R.id.btn_login));
	}

	@Test
	public void mainShowsThreeTabs() throws Exception {
		openMain("installer", 0);
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < TABS.length; i++) {
			showTab(i);
			assertEquals(TABS[i], host.getCurrentTabTag());
			// Each shown tab's fragment must be added under the tab's own tag; showTab idles the
			// main looper so the switch has run.
			assertNotNull(main.getSupportFragmentManager().findFragmentByTag(TABS[i]));
		}
	}
}
