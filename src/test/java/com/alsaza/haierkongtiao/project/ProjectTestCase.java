package com.alsaza.haierkongtiao.project;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.xlistview.XListView;
import com.alsaza.haierkt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** The installer's first tab, and the supervisor's and the other screens' calls as plain HTTP to the stand-in. */
public abstract class ProjectTestCase extends AppTestCase {
	/** Logs the installer in (cities saved too) and shows the first tab with its list loaded. */
	protected ProjectListFragment openList() throws Exception {
		openMain("installer", 0);
		waitFor("cities", new Callable<Boolean>() {
			public Boolean call() {
				return db().queryCity("where company_id=?", "1").size() == 2;
			}
		});
		ProjectListFragment list = (ProjectListFragment) current();
		waitLoaded();
		return list;
	}

	protected Fragment current() {
		idle();
		return inner(0);
	}

	protected XListView listView() {
		return (XListView) main.findViewById(R.id.xlv_projectlist);
	}

	protected void waitLoaded() throws Exception {
		waitLoaded(listView());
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
		idle();
	}

	protected ProjectDetailFragment openDetail(String name) {
		int pos = position(name) + 1;
		listView().performItemClick(listView().getAdapter().getView(pos, null, listView()), pos, pos);
		return (ProjectDetailFragment) current();
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The installer's project of that name as the server holds it, or null. */
	protected static JSONObject onServer(String name) throws Exception {
		JSONArray all = (JSONArray) post("project/query", json("uid", 1, "type", 0, "req", name));
		return all.length() == 0 ? null : all.getJSONObject(0);
	}

	/** A project of the installer (uid 1) on the server, with that board code and that many install pictures. */
	protected static String serverProject(String name, String code, int pictures) throws Exception {
		JSONObject p = json("uid", 1, "status", "1", "name", name, "companyid", 1, "cityid", 101, "trader", "海尔经销商",
				"install", "2026-1-5 9:30", "debugging", "2026-1-9 14:0", "gps", "120.3,36.0");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, i).put("n_" + i, 2 * i);
		}
		String id = ((JSONObject) post("project/upload", p)).getString("projectid");
		if (code != null) {
			codeInfo(id, code);
		}
		for (int i = 0; i < pictures; i++) {
			post("project/picinfo", json("uid", 1, "projectid", id, "pictype", 0, "url", "http://127.0.0.1/pics/x" + i + ".jpg"));
		}
		return id;
	}

	/** The installer's board code on the server's project. */
	protected static void codeInfo(String projectid, String code) throws Exception {
		post("project/codeinfo", json("uid", 1, "projectid", projectid, "code", code, "status", "0", "protime", "2025-12-01", "url", ""));
	}

	/** The supervisor (uid 2) calls that path on the project: checklock, checkprj ... */
	protected static void supervisor(String path, String projectid) throws Exception {
		post("project/" + path, json("uid", 2, "projectid", projectid));
	}

	protected static void installer(String path, String projectid) throws Exception {
		post("project/" + path, json("uid", 1, "projectid", projectid));
	}
}
