package com.alsaza.haierkongtiao.spareparts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.CaptureActivity;
import com.alsaza.haierkongtiao.MainActivity;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the spare-parts tests: the installer's projects on the server stand-in and the second tab. */
abstract class SparePartsCase extends AppTestCase {
	static final String INSTALLER = "1";
	MainActivity main;
	TabTwoFragment tab;

	/** A plain JSON post to the server stand-in, as the installer's app sends it. */
	static Object post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONTokener(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).nextValue();
	}

	static JSONObject q(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	/** Uploads a project of the installer with the given boards, moved on to status 4 when unlocking is wanted. */
	static String project(boolean unlocking, String... oldCodes) throws Exception {
		JSONObject p = q("uid", INSTALLER, "status", "1", "name", "备件" + oldCodes[0], "companyid", "1", "cityid", "101",
				"trader", "经销商", "install", "2026-01-05", "debugging", "2026-01-06", "m_num", "1", "gps", "120.38,36.06");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, i == 1 ? 1 : 0).put("n_" + i, i == 1 ? 1 : 0);
		}
		String pid = ((JSONObject) post("project/upload", p)).getString("projectid");
		for (String code : oldCodes) {
			post("project/codeinfo", q("uid", INSTALLER, "projectid", pid, "code", code, "status", "0", "protime", "2025-03-04", "url", ""));
		}
		if (unlocking) {
			post("project/reqlock", q("uid", INSTALLER, "projectid", pid));
			post("project/checklock", q("uid", "2", "projectid", pid));
			post("project/downlock", q("uid", INSTALLER, "projectid", pid));
		}
		return pid;
	}

	/** The server's part changes of the installer, by new code. */
	static JSONObject serverChange(String newCode) throws Exception {
		JSONArray a = (JSONArray) post("project/attachlist", q("uid", INSTALLER, "status", "0"));
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("newcode").equals(newCode)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** Logs in, opens the main screen (its project list fills the local database) and the spare-parts tab. */
	void openTab(final String projectId) throws Exception {
		logIn("installer", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (projectId != null) {
			waitFor("project list", new Callable<Boolean>() {
				public Boolean call() {
					return db().loadProject(projectId) != null;
				}
			});
		}
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		tab = (TabTwoFragment) main.getSupportFragmentManager().findFragmentByTag("备件管理");
	}

	/** The board's row as the app keeps it once the board was scanned into its project. */
	void localCode(String code, String projectId) {
		Pcbcode c = new Pcbcode(code);
		c.setProjectid(projectId);
		c.setProtime("2025-03-04");
		c.setStatus("0");
		c.setIsupload(true);
		db().savePcbcode(c);
	}

	Fragment screen() {
		return tab.getChildFragmentManager().findFragmentById(R.id.framelayout_container2);
	}

	View view(int id) {
		return screen().getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Clicks a scan icon and delivers CaptureActivity's result for "code,date" to the tab. */
	void scan(int icon, String code, String date) {
		view(icon).performClick();
		ShadowActivity sa = shadowOf(main);
		Intent started = sa.getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		Intent result = new Intent().putExtra("result", code + "," + date).putExtra("pcbcode", code).putExtra("pcbdate", date)
				.putExtra("pyear", date.substring(2, 4)).putExtra("pmonth", date.substring(5, 7)).putExtra("pdate", date.substring(8, 10));
		sa.receiveResult(started, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView list() {
		return (ListView) view(R.id.xlv_attachlist);
	}

	/** New codes of the list's rows, in order. */
	List<String> rows() {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof PcbChange) {
				out.add(((PcbChange) a.getItem(i)).getNewcode());
			}
		}
		return out;
	}

	void waitForRow(String what, final String code, final boolean shown) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return rows().contains(code) == shown;
			}
		});
	}

	/** The row of the change on screen (the list scrolled to it). */
	View row(String code) {
		int pos = rows().indexOf(code) + 1;
		list().setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return list().getChildAt(pos - list().getFirstVisiblePosition());
	}

	/** Taps the row of the change: its detail opens. */
	void openDetail(String code) {
		int pos = rows().indexOf(code) + 1;
		list().performItemClick(row(code), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down past its header and lets go. */
	void pull() {
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void change(String pid, String oldCode, String newCode) throws Exception {
		post("project/reqattach", q("uid", INSTALLER, "projectid", pid, "oldcode", oldCode, "newcode", newCode,
				"oldprotime", "2025-03-04", "newprotime", "2026-02-03"));
	}

	void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A button or text of whatever floats over the screen (ActionSheet), found by its text, clicked. */
	void pick(String title) {
		find(main.getWindow().getDecorView(), title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, String title) {
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString()) && v.isClickable()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), title);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
