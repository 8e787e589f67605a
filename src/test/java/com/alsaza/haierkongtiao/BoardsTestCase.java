package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the board tests: projects with codes on the server stand-in, the first tab, scanning a label. */
public abstract class BoardsTestCase extends AppTestCase {
	protected MainActivity main;

	/** A unique name for this test's data. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime();
	}

	protected static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(reply);
	}

	/** An installer's project on the server with the given locked codes, moved to status 1, 4 or 5; returns its id. */
	protected static String serverProject(String name, int status, String... codes) throws Exception {
		JSONObject p = new JSONObject().put("uid", "1").put("name", name).put("companyid", "1").put("cityid", "101")
				.put("trader", "经销商").put("install", "2016-03-01").put("debugging", "2016-03-02").put("gps", "");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, 1).put("n_" + i, 1);
		}
		String id = post("project/upload", p).getString("projectid");
		for (String code : codes) {
			post("project/codeinfo", new JSONObject().put("uid", "1").put("projectid", id).put("code", code)
					.put("status", "0").put("protime", "2016-03-21").put("url", ""));
		}
		String[][] moves = {{"project/reqlock", "1"}, {"project/checklock", "2"}, {"project/downlock", "1"}, {"project/uplock", "1"}};
		for (int i = 0; i < status - 1; i++) {
			post(moves[i][0], new JSONObject().put("uid", moves[i][1]).put("projectid", id));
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

	/** Logs the installer in and opens the main screen on the project list of the first tab. */
	protected void openMain() throws Exception {
		logIn("installer", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The inner screen shown in the first tab. */
	protected Fragment inner() {
		return main.getSupportFragmentManager().findFragmentByTag("工程信息").getChildFragmentManager()
				.findFragmentById(R.id.framelayout_container);
	}

	protected <T> T waitInner(final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(inner()) && inner().getView() != null;
			}
		});
		return type.cast(inner());
	}

	/** The adapter behind a list that has XListView's header. */
	protected static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Clicks the project of that name in the project list, as the user taps its row. */
	protected void openProject(final String name) throws Exception {
		final ListView list = (ListView) inner().getView().findViewById(R.id.xlv_projectlist);
		waitFor("project " + name + " listed", new Callable<Boolean>() {
			public Boolean call() {
				return position(list, name) >= 0;
			}
		});
		int pos = position(list, name);
		list.performItemClick(null, pos + list.getHeaderViewsCount(), pos);
		shadowOf(Looper.getMainLooper()).idle();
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

	/** A camera frame (NV21, 640x480) showing the QR code of the text, black on white. */
	protected static byte[] frame(String text) throws Exception {
		int w = 640, h = 480;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] data = new byte[w * h * 3 / 2];
		Arrays.fill(data, (byte) 255);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					data[(y + 90) * w + x + 170] = 0;
				}
			}
		}
		return data;
	}

	/** Scans a label in CaptureActivity and returns the result it gives back. */
	protected static Intent scanLabel(String text) throws Exception {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		shadowOf(c.get().camera).invokePreviewCallback(frame(text));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("label not read: " + text, shadowOf(c.get()).getResultIntent());
		return shadowOf(c.get()).getResultIntent();
	}

	/** Delivers the result of the scan the current screen started, as the system returns it to MainActivity. */
	protected void deliverScan(Intent result) {
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
