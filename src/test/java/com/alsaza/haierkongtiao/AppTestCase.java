package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkt.R;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendServer;

/**
 * Base of the app's tests: the server stand-in of stubs/ on the port of the server.url setting,
 * a fresh local database for each test, and waiting for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static BackendServer server;

	@Before
	public void setUpApp() throws Exception {
		ReflectionHelpers.setStaticField(DbService.class, "instance", null);
		ReflectionHelpers.setStaticField(DbService.class, "instance1", null);
		ReflectionHelpers.setStaticField(DbService.class, "appContext", null);
		for (java.lang.reflect.Field f : HaierApplication.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
					&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		if (server == null) {
			try {
				server = BackendServer.start(URI.create(Constants.REQUEST_URL).getPort());
			} catch (BindException e) {
				throw new IllegalStateException("port of server.url busy: " + Constants.REQUEST_URL, e);
			}
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected DbService db() {
		return DbService.getInstance(context());
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Turns the "gps" provider on and gives it a fix. */
	protected void gpsFix() {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(36.0671);
		location.setLongitude(120.3826);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** Logs in through LoginActivity as a seed user of stubs/seed.json, as the user would. */
	protected void logIn(final String name, String pass) throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.login_username)).setText(name);
		((EditText) login.get().findViewById(R.id.login_password)).setText(pass);
		login.get().findViewById(R.id.btn_login).performClick();
		final LoginActivity activity = login.get();
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing()
						&& !db().queryUser("where username=?", name).isEmpty();
			}
		});
	}
}
