package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.util.DbService;
import com.alsaza.haierkt.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendServer;

/**
 * Base of the app's tests: the server stand-in of stubs/ on the port of the server.url setting,
 * a fresh local database for each test, and waiting for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static BackendServer server;
	/** The main screen's tabs, by index, and the containers of their inner screens. */
	protected static final String[] TABS = {"工程信息", "备件管理", "个人中心"};
	private static final int[] CONTAINERS = {R.id.framelayout_container, R.id.framelayout_container2, R.id.framelayout_container3};
	protected MainActivity main;

	@Before
	public void setUpApp() throws Exception {
		ReflectionHelpers.setStaticField(DbService.class, "instance", null);
		ReflectionHelpers.setStaticField(DbService.class, "unlockInstance", null);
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

	/** Waits until the project list's reply has stored the project locally, as the user sees the list first. */
	protected void waitStored(final String projectId) throws Exception {
		waitFor("project " + projectId + " stored", new Callable<Boolean>() {
			public Boolean call() {
				return db().loadProject(projectId) != null;
			}
		});
	}

	/** Waits until the list shows its refresh time, which every load sets, then clears it for the next load. */
	protected void waitLoaded(ListView list) throws Exception {
		final TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		waitFor("list loaded", new Callable<Boolean>() {
			public Boolean call() {
				return time.getText().length() > 0;
			}
		});
		time.setText("");
	}

	/** Stops the server stand-in, as a network that fails; the next test's set-up starts it anew from its seed. */
	protected static void stopServer() {
		server.stop();
		server = null;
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(int id) {
		return context().getString(id);
	}

	/** Logs the seed user in (password 123456) and opens the main screen on that tab. */
	protected void openMain(String user, int tab) throws Exception {
		logIn(user, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		showTab(tab);
	}

	protected void showTab(int tab) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		idle();
	}

	/** The screen shown inside that tab of the main screen. */
	protected Fragment inner(int tab) {
		return main.getSupportFragmentManager().findFragmentByTag(TABS[tab]).getChildFragmentManager()
				.findFragmentById(CONTAINERS[tab]);
	}

	/** A plain POST to the server stand-in, as the app or another user's app sends it; the reply parsed. */
	protected static Object post(String path, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return new JSONTokener(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).nextValue();
	}

	protected static Object post(String path, JSONObject body) throws Exception {
		return post(path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	/** A JSON object of the keys and values given in turn. */
	protected static JSONObject json(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** A unique name for this test's data. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime();
	}

	/** A small real JPEG. */
	protected static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Writes a small real JPEG to the file; its folder must exist. */
	protected static File jpeg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg());
		out.close();
		return file;
	}

	/** The camera writes its JPEG where the app asked (EXTRA_OUTPUT) and answers RESULT_OK. */
	protected void answerCamera(Intent camera) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
	}

	/** The gallery answers the content Uri of a JPEG it holds in the media store. */
	protected void answerGallery(Intent pick) throws Exception {
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, unique("gallery") + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = main.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		file.getParentFile().mkdirs();
		jpeg(file);
		c.close();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** The clickable view (a button) in the tree that shows that text, or null. */
	protected static View button(View v, String text) {
		if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the button of that title in the ActionSheet showing over the main screen. */
	protected void pickSheet(String title) {
		idle();
		View b = button(main.getWindow().getDecorView(), title);
		assertNotNull("action sheet button " + title, b);
		b.performClick();
		idle();
	}

	/** Types the days into the trial-unlock dialog that is showing and confirms it. */
	protected static void trialDays(String days) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_trial_day)).setText(days);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast, then forgets it so that the next wait needs a new one. */
	protected void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
		ShadowToast.reset();
	}

	protected void waitToast(int res) throws Exception {
		waitToast(string(res));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The adapter behind a list that has XListView's header. */
	protected static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
