package com.alsaza.haierkongtiao.project;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.MainActivity;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkongtiao.xlistview.XListView;
import com.alsaza.haierkt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The installer's first tab, and the supervisor's and the other screens' calls as plain HTTP to the stand-in. */
public abstract class ProjectTestCase extends AppTestCase {
	protected MainActivity main;

	/** Logs the installer in (cities saved too) and shows the first tab with its list loaded. */
	protected ProjectListFragment openList() throws Exception {
		logIn("installer", "123456");
		waitFor("cities", new Callable<Boolean>() {
			public Boolean call() {
				return db().queryCity("where company_id=?", "1").size() == 2;
			}
		});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProjectListFragment list = (ProjectListFragment) current();
		waitLoaded();
		return list;
	}

	protected Fragment current() {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("工程信息").getChildFragmentManager()
				.findFragmentById(R.id.framelayout_container);
	}

	protected XListView listView() {
		return (XListView) main.findViewById(R.id.xlv_projectlist);
	}

	/** Waits until the list shows its refresh time, which every load sets, then clears it for the next load. */
	protected void waitLoaded() throws Exception {
		final TextView time = (TextView) listView().findViewById(R.id.xlistview_header_time);
		waitFor("list loaded", new Callable<Boolean>() {
			public Boolean call() {
				return time.getText().length() > 0;
			}
		});
		time.setText("");
	}

	protected List<Project> shown() {
		ListAdapter adapter = listView().getAdapter();
		List<Project> out = new ArrayList<Project>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Project) {
				out.add((Project) adapter.getItem(i));
			}
		}
		return out;
	}

	protected List<String> shownNames() {
		List<String> names = new ArrayList<String>();
		for (Project p : shown()) {
			names.add(p.getProjectName());
		}
		return names;
	}

	protected int position(String name) {
		return shownNames().indexOf(name);
	}

	/** The row of that project as the list draws it. */
	protected View row(String name) {
		ListAdapter adapter = listView().getAdapter();
		return adapter.getView(position(name) + 1, null, listView());
	}

	protected String rowStatus(String name) {
		return ((TextView) row(name).findViewById(R.id.proitem_tv_status)).getText().toString();
	}

	protected void clickRowButton(String name) {
		row(name).findViewById(R.id.project_item_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ProjectDetailFragment openDetail(String name) {
		int pos = position(name) + 1;
		listView().performItemClick(listView().getAdapter().getView(pos, null, listView()), pos, pos);
		return (ProjectDetailFragment) current();
	}

	/** Clicks the button of that title in the ActionSheet that is showing. */
	protected void pickSheet(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		Button button = findButton((ViewGroup) main.getWindow().getDecorView(), title);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button findButton(ViewGroup group, String title) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button && title.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
			if (v instanceof ViewGroup) {
				Button b = findButton((ViewGroup) v, title);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	protected void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected String string(int id) {
		return context().getString(id);
	}

	/** A small real JPEG at that place. */
	protected static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The installer's project of that name as the server holds it, or null. */
	protected static JSONObject onServer(String name) throws Exception {
		JSONArray all = new JSONArray(post("project/query", new JSONObject().put("uid", 1).put("type", 0).put("req", name)));
		return all.length() == 0 ? null : all.getJSONObject(0);
	}

	/** A plain POST to the stand-in, as another screen or the supervisor's app sends it. */
	protected static String post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return reply;
	}

	/** A project of the installer (uid 1) on the server, with that board code and that many install pictures. */
	protected static String serverProject(String name, String code, int pictures) throws Exception {
		JSONObject p = new JSONObject().put("uid", 1).put("status", "1").put("name", name).put("companyid", 1)
				.put("cityid", 101).put("trader", "海尔经销商").put("install", "2026-1-5 9:30")
				.put("debugging", "2026-1-9 14:0").put("gps", "120.3,36.0");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, i).put("n_" + i, 2 * i);
		}
		String id = new JSONObject(post("project/upload", p)).getString("projectid");
		if (code != null) {
			post("project/codeinfo", new JSONObject().put("uid", 1).put("projectid", id).put("code", code)
					.put("status", "0").put("protime", "2025-12-01").put("url", ""));
		}
		for (int i = 0; i < pictures; i++) {
			post("project/picinfo", new JSONObject().put("uid", 1).put("projectid", id).put("pictype", 0)
					.put("url", "http://127.0.0.1/pics/x" + i + ".jpg"));
		}
		return id;
	}

	/** The supervisor (uid 2) calls that path on the project: checklock, checkprj ... */
	protected static void supervisor(String path, String projectid) throws Exception {
		post("project/" + path, new JSONObject().put("uid", 2).put("projectid", projectid));
	}

	protected static void installer(String path, String projectid) throws Exception {
		post("project/" + path, new JSONObject().put("uid", 1).put("projectid", projectid));
	}
}
