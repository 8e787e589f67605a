package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsaza.haierkongtiao.project.PcbScanFragment;
import com.alsaza.haierkt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the board tests: projects with codes on the server stand-in, the first tab's screens, scanning a label. */
public abstract class BoardsTestCase extends AppTestCase {
	/** An installer's project on the server with the given locked codes, moved to status 1, 4 or 5; returns its id. */
	protected static String serverProject(String name, int status, String... codes) throws Exception {
		JSONObject p = json("uid", "1", "name", name, "companyid", "1", "cityid", "101", "trader", "经销商",
				"install", "2016-03-01", "debugging", "2016-03-02", "gps", "");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, 1).put("n_" + i, 1);
		}
		String id = ((JSONObject) post("project/upload", p)).getString("projectid");
		for (String code : codes) {
			post("project/codeinfo", json("uid", "1", "projectid", id, "code", code, "status", "0", "protime", "2016-03-21", "url", ""));
		}
		String[][] moves = {{"project/reqlock", "1"}, {"project/checklock", "2"}, {"project/downlock", "1"}, {"project/uplock", "1"}};
		for (int i = 0; i < status - 1; i++) {
			post(moves[i][0], json("uid", moves[i][1], "projectid", id));
		}
		return id;
	}

	/** A board of the project in the local database, as the code list or an unlock stores it. */
	protected void localCode(String code, String projectid, String status, Integer type, Integer tryday) {
		Pcbcode c = new Pcbcode();
		c.setCode(code);
		c.setProjectid(projectid);
		c.setProtime("2016-03-21");
		c.setStatus(status);
		c.setUnlockType(type);
		c.setTryday(tryday);
		c.setIsupload(true);
		db().savePcbcode(c);
	}

	/** Logs the installer in and, once the project list has stored the project, opens the first tab's scan screen. */
	protected PcbScanFragment openScanScreen(String projectId) throws Exception {
		openMain("installer", 0);
		waitStored(projectId);
		inner(0).getView().findViewById(R.id.project_scan).performClick();
		return waitInner(PcbScanFragment.class);
	}

	protected <T> T waitInner(final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(inner(0)) && inner(0).getView() != null;
			}
		});
		return type.cast(inner(0));
	}

	/** Clicks the project of that name in the project list, as the user taps its row. */
	protected void openProject(final String name) throws Exception {
		final ListView list = (ListView) inner(0).getView().findViewById(R.id.xlv_projectlist);
		waitFor("project " + name + " listed", new Callable<Boolean>() {
			public Boolean call() {
				return position(list, name) >= 0;
			}
		});
		int pos = position(list, name);
		list.performItemClick(null, pos + list.getHeaderViewsCount(), pos);
		idle();
	}

	private static int position(ListView list, String name) {
		ListAdapter a = wrapped(list);
		for (int i = 0; i < a.getCount(); i++) {
			if (name.equals(((Project) a.getItem(i)).getProjectName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A camera frame (NV21, 640x480) of the label, black on white, as the sensor gives it when the label is
	 * held level on the upright phone: the screen (480x640) shows it level, the frame has it turned a quarter.
	 */
	protected static byte[] frame(String text, BarcodeFormat format) throws Exception {
		int w = 640, h = 480;
		BitMatrix m = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 100);
		byte[] data = new byte[w * h * 3 / 2];
		Arrays.fill(data, (byte) 255);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					data[(h - 1 - x - (h - m.getWidth()) / 2) * w + y + 170] = 0;
				}
			}
		}
		return data;
	}

	/** Scans a Code 128 label in CaptureActivity and returns the result it gives back. */
	protected static Intent scanLabel(String text) throws Exception {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		shadowOf(c.get().camera).invokePreviewCallback(frame(text, BarcodeFormat.CODE_128));
		idle();
		assertNotNull("label not read: " + text, shadowOf(c.get()).getResultIntent());
		return shadowOf(c.get()).getResultIntent();
	}

	/** Delivers the result of the scan the current screen started, as the system returns it to MainActivity. */
	protected void deliverScan(Intent result) {
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		idle();
	}
}
