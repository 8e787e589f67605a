package com.alsaza.haierkongtiao.spareparts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.CaptureActivity;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the spare-parts tests: the installer's projects on the server stand-in and the second tab. */
abstract class SparePartsCase extends AppTestCase {
	static final String INSTALLER = "1";

	/** Uploads a project of the installer with the given boards, moved on to status 4 when unlocking is wanted. */
	static String project(boolean unlocking, String... oldCodes) throws Exception {
		JSONObject p = json("uid", INSTALLER, "status", "1", "name", "备件" + oldCodes[0], "companyid", "1", "cityid", "101",
				"trader", "经销商", "install", "2026-01-05", "debugging", "2026-01-06", "m_num", "1", "gps", "120.38,36.06");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, i == 1 ? 1 : 0).put("n_" + i, i == 1 ? 1 : 0);
		}
		String pid = ((JSONObject) post("project/upload", p)).getString("projectid");
		for (String code : oldCodes) {
			post("project/codeinfo", json("uid", INSTALLER, "projectid", pid, "code", code, "status", "0", "protime", "2025-03-04", "url", ""));
		}
		if (unlocking) {
			post("project/reqlock", json("uid", INSTALLER, "projectid", pid));
			post("project/checklock", json("uid", "2", "projectid", pid));
			post("project/downlock", json("uid", INSTALLER, "projectid", pid));
		}
		return pid;
	}

	/** The server's part changes of the installer, by new code. */
	static JSONObject serverChange(String newCode) throws Exception {
		JSONArray a = (JSONArray) post("project/attachlist", json("uid", INSTALLER, "status", "0"));
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("newcode").equals(newCode)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** Logs in, opens the main screen (its project list fills the local database) and the spare-parts tab, its list loaded. */
	void openTab(String projectId) throws Exception {
		openMain("installer", 0);
		if (projectId != null) {
			waitStored(projectId);
		}
		showTab(1);
		waitLoaded(list());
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
		return inner(1);
	}

	View view(int id) {
		return screen().getView().findViewById(id);
	}

	String text(int id) {
		return text(screen().getView(), id);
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
		idle();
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
		idle();
		return list().getChildAt(pos - list().getFirstVisiblePosition());
	}

	/** Taps the row of the change: its detail opens. */
	void openDetail(String code) {
		int pos = rows().indexOf(code) + 1;
		list().performItemClick(row(code), pos, pos);
		idle();
	}

	/** Pulls the list down past its header and lets go. */
	void pull() {
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		idle();
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	static void change(String pid, String oldCode, String newCode) throws Exception {
		post("project/reqattach", json("uid", INSTALLER, "projectid", pid, "oldcode", oldCode, "newcode", newCode,
				"oldprotime", "2025-03-04", "newprotime", "2026-02-03"));
	}
}
