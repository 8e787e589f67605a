/*
 * Exercises the supervisor's (uid 2) list and detail screens against the server. The installer's
 * part is posted straight to the server: project() uploads a project with one board code and one
 * install picture, asks to unlock it (status 2), and for 6 also asks to change it. It then adds
 * the supervisor's verification pictures. Tests open the supervisor's list, click a row button or
 * a detail view, and check the toast, the status serverStatus reads from the server, and the
 * status in the database or on the detail. Allowing takes 2 to 3, refusing takes 2 to 1, and
 * allowing a change takes 6 to 7.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The supervisor allows or refuses unlocking, allows a change, adds verification pictures. */
public class SupervisorTest extends AppTestCase {
	/**
	 * User ids as the server takes them. The installer posts install pictures (pictype 0) and the
	 * supervisor posts verification pictures (pictype 1).
	 */
	private static final String INSTALLER = "1";
	private static final String SUPERVISOR = "2";

	// ---------- the installer's side, as its app posts it ----------

	/** Posts a picture through uploadpic and records it with picinfo. */
	private static void picture(String uid, String pid, int pictype) throws Exception {
		// The multipart body is written by hand: one part named upfile carrying the JPEG bytes,
		// closed by the boundary with two trailing dashes. This boundary must match the one in the
		// content type passed to post.
		String boundary = "----SupervisorTest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"p.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(jpeg());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// uploadpic stores the file and returns its URL; picinfo then attaches that URL to the
		// project with its picture type.
		String url = ((JSONObject) post("project/uploadpic", body.toByteArray(), "multipart/form-data; boundary=" + boundary)).getString("url");
		post("project/picinfo", json("uid", uid, "projectid", pid, "pictype", pictype, "url", url));
	}

	/** A project the installer sent and applied to unlock (2), or then to change (6), with verifyPics verification pictures. */
	private static String project(int status, int verifyPics) throws Exception {
		// The board code is built from the unique name, so it is unique as well.
		String name = unique("监理");
		JSONObject p = json("uid", INSTALLER, "status", "1", "name", name, "companyid", "1", "cityid", "101", "trader", "经销商",
				"install", "2026-01-05", "debugging", "2026-01-06", "m_num", "2", "gps", "120.38,36.06");
		for (int i = 1; i <= 6; i++) {
			// Only w_1 and n_1 are 1; the other five pairs are 0.
			p.put("w_" + i, i == 1 ? 1 : 0).put("n_" + i, i == 1 ? 1 : 0);
		}
		String pid = ((JSONObject) post("project/upload", p)).getString("projectid");
		post("project/codeinfo", json("uid", INSTALLER, "projectid", pid, "code", "C" + name, "status", "0", "protime", "2026-01-01", "url", ""));
		picture(INSTALLER, pid, 0);
		post("project/reqlock", json("uid", INSTALLER, "projectid", pid));
		// Status 6 adds the request to change after the unlock request; any other value leaves the
		// project at 2.
		if (status == 6) {
			post("project/reqprj", json("uid", INSTALLER, "projectid", pid));
		}
		// Verification pictures (pictype 1) are posted by the supervisor after the requests.
		for (int i = 0; i < verifyPics; i++) {
			picture(SUPERVISOR, pid, 1);
		}
		return pid;
	}

	private static String serverStatus(String pid) throws Exception {
		// Scans the supervisor's list, queried with status 0, for the project. It returns null if
		// the project is absent, which fails the callers' assertEquals.
		JSONArray a = (JSONArray) post("project/list", json("uid", SUPERVISOR, "status", "0"));
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("projectid").equals(pid)) {
				return a.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	private static int serverVerifyPictures(String pid) throws Exception {
		JSONArray a = (JSONArray) post("project/piclist", json("projectid", pid));
		int n = 0;
		// Only verification pictures count. Each one is downloaded from its URL and must start
		// with the JPEG marker bytes FF D8, so a record without a readable image fails the test
		// instead of counting.
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("pictype") == 1) {
				HttpURLConnection c = (HttpURLConnection) new URL(a.getJSONObject(i).getString("url")).openConnection();
				byte[] img = c.getInputStream().readAllBytes();
				assertTrue("a JPEG", img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8);
				n++;
			}
		}
		return n;
	}

	// ---------- the supervisor's screens ----------

	/** Logs in as the supervisor and opens the project list until it shows the project. */
	private void openList(final String pid) throws Exception {
		// Logs in and waits until the list holds the project, since the list arrives after the
		// screen opens.
		openMain("supervisor", 0);
		waitFor("project list", new Callable<Boolean>() {
			public Boolean call() {
				return position(pid) >= 0;
			}
		});
	}

	private ListView listView() {
		return (ListView) inner(0).getView().findViewById(R.id.xlv_projectlist);
	}

	private ListAdapter adapter() {
		// Positions index the wrapped adapter, which has no header rows.
		return wrapped(listView());
	}

	private int position(String pid) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (((Project) adapter().getItem(i)).getProjectId().equals(pid)) {
				return i;
			}
		}
		return -1;
	}

	private View row(String pid) {
		return adapter().getView(position(pid), null, listView());
	}

	/** Opens the project's detail from the list and waits for its pictures (each project has one install picture). */
	private ProjectDetailFragmentForJL openDetail(String pid) throws Exception {
		ListView lv = listView();
		// performItemClick counts header rows, so the header count is added to the adapter
		// position.
		int p = position(pid) + lv.getHeaderViewsCount();
		lv.performItemClick(row(pid), p, p);
		idle();
		final ProjectDetailFragmentForJL detail = (ProjectDetailFragmentForJL) inner(0);
		waitFor("pictures", new Callable<Boolean>() {
			public Boolean call() {
				// project() posts exactly one install picture, so a count of 1 means the detail
				// has loaded its pictures.
				return ((GridView) detail.getView().findViewById(R.id.project_install_picture_jl)).getAdapter().getCount() == 1;
			}
		});
		return detail;
	}

	private void click(ProjectDetailFragmentForJL detail, int id) {
		detail.getView().findViewById(id).performClick();
	}

	/** Clicks that button of the project's row: the toast says done, the server and the database hold the new status. */
	private void fromTheList(String pid, int button, int toast, String status) throws Exception {
		// The database is checked as well as the server to show the app stored the new status.
		row(pid).findViewById(button).performClick();
		waitToast(toast);
		assertEquals(status, serverStatus(pid));
		assertEquals(status, db().loadProject(pid).getStatus());
	}

	/** Clicks that view of the detail: the toast says done, the server holds the new status and the detail shows it. */
	private void fromTheDetail(ProjectDetailFragmentForJL detail, String pid, int view, int toast, String status, int shown)
			throws Exception {
		click(detail, view);
		waitToast(toast);
		assertEquals(status, serverStatus(pid));
		assertEquals(string(shown), text(detail.getView(), R.id.tv_status_jl));
	}

	// ---------- allowing and refusing ----------

	@Test
	public void allowUnlockFromTheList() throws Exception {
		// One verification picture meets the lower limit, so allowing from the row succeeds and
		// the row turns to ready to unlock.
		String pid = project(2, 1);
		openList(pid);
		assertEquals(string(R.string.project_status_applying), text(row(pid), R.id.proitem_tv_status));
		fromTheList(pid, R.id.project_item_button, R.string.toast_allow_unlock_success, "3");
		assertEquals(string(R.string.project_status_tounlock), text(row(pid), R.id.proitem_tv_status));
	}

	@Test
	public void allowUnlockFromTheDetail() throws Exception {
		String pid = project(2, 10);
		openList(pid);
		ProjectDetailFragmentForJL detail = openDetail(pid);
		// Ten verification pictures plus the add cell give 11 cells. Ten is still within the
		// limit, so allowing succeeds.
		assertEquals(11, verifyGrid(detail).getAdapter().getCount());
		fromTheDetail(detail, pid, R.id.tv_status_jl, R.string.toast_allow_unlock_success, "3", R.string.project_status_tounlock);
	}

	/** No verification picture, more than 10, or one kept unsent in the database: refused, the project stays at 2. */
	@Test
	public void allowUnlockRefusedByThePictureCheck() throws Exception {
		// The three projects fail in different ways: one has 0 verification pictures, one has 11
		// (one over 10), and one has 1 on the server plus a second kept only in the database.
		String none = project(2, 0);
		String eleven = project(2, 11);
		String unsent = project(2, 1);
		ProjectPicture kept = new ProjectPicture();
		kept.setProjectid(unsent);
		kept.setPictype(1);
		kept.setPicpath("/sdcard/HaierKT/kept.jpg");
		openList(unsent);
		// The kept picture is saved after the list is showing.
		db().savePicture(kept);
		// Offline, the button refuses at once with the network toast, before any picture check.
		setOnline(false);
		row(none).findViewById(R.id.project_item_button).performClick();
		assertEquals(string(R.string.network_disconnected_tips), toast());
		setOnline(true);
		row(none).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_project_veripictures_limit_min);
		row(eleven).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_project_veripictures_limit);
		row(unsent).findViewById(R.id.project_item_button).performClick();
		waitToast("还有未上传的验收图片");
		// The detail's allow view applies the same lower limit.
		ProjectDetailFragmentForJL detail = openDetail(none);
		click(detail, R.id.tv_status_jl);
		waitToast(R.string.toast_project_veripictures_limit_min);
		assertEquals("2", serverStatus(none));
		assertEquals("2", serverStatus(eleven));
		assertEquals("2", serverStatus(unsent));
	}

	@Test
	public void refuseUnlockFromTheListAndTheDetail() throws Exception {
		String fromList = project(2, 1);
		String fromDetail = project(2, 1);
		openList(fromDetail);
		fromTheList(fromList, R.id.project_item_button_unallow, R.string.toast_unallow_unlock_success, "1");
		// Refusing from the detail shows the installing status, matching status 1.
		fromTheDetail(openDetail(fromDetail), fromDetail, R.id.tv_status_jl_un, R.string.toast_unallow_unlock_success, "1",
				R.string.project_status_installing);
	}

	@Test
	public void allowChangeFromTheListAndTheDetail() throws Exception {
		String fromList = project(6, 0);
		String fromDetail = project(6, 0);
		openList(fromDetail);
		fromTheList(fromList, R.id.project_item_button, R.string.toast_allow_modify_success, "7");
		ProjectDetailFragmentForJL detail = openDetail(fromDetail);
		// For a change request the detail hides the save button and shows no verification cell,
		// not even the add cell.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.project_detail_save_jl).getVisibility());
		assertEquals(0, verifyGrid(detail).getAdapter().getCount());
		fromTheDetail(detail, fromDetail, R.id.layout_status_jl, R.string.toast_allow_modify_success, "7",
				R.string.project_status_tomodify);
	}

	// ---------- verification pictures ----------

	private GridView verifyGrid(ProjectDetailFragmentForJL detail) {
		return (GridView) detail.getView().findViewById(R.id.project_verify_picture_jl);
	}

	/** Clicks the add cell of the verification grid and the action sheet's button. */
	private Intent addPicture(ProjectDetailFragmentForJL detail, String button) {
		GridView grid = verifyGrid(detail);
		// The add cell is the grid's last cell.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		pickSheet(button);
		// Returns the intent the app started for a result, so the test can answer it as the camera
		// or the gallery.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void verificationPicturesFromCameraAndGalleryAreUploaded() throws Exception {
		final String pid = project(2, 0);
		openList(pid);
		ProjectDetailFragmentForJL detail = openDetail(pid);
		assertEquals(1, verifyGrid(detail).getAdapter().getCount());
		answerCamera(addPicture(detail, "拍照"));
		answerGallery(addPicture(detail, "从相册选取"));
		// Two pictures plus the add cell make three cells.
		assertEquals(3, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.project_detail_save_jl);
		// Saving sends both pictures. Once the server holds two readable verification pictures,
		// allowing passes the picture check and takes the project to 3.
		waitFor("two uploads", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverVerifyPictures(pid) == 2;
			}
		});
		waitToast(R.string.toast_project_pic_upload_success);
		click(detail, R.id.tv_status_jl);
		waitToast(R.string.toast_allow_unlock_success);
		assertEquals("3", serverStatus(pid));
	}

	@Test
	public void verificationPictureOfflineIsKeptThenSent() throws Exception {
		final String pid = project(2, 0);
		openList(pid);
		ProjectDetailFragmentForJL detail = openDetail(pid);
		setOnline(false);
		answerCamera(addPicture(detail, "拍照"));
		// Saving twice while offline leaves the network toast and an alert titled with the
		// save-to-database text. The picture is kept in the database with its file on disk, and
		// nothing reaches the server.
		click(detail, R.id.project_detail_save_jl);
		click(detail, R.id.project_detail_save_jl);
		idle();
		assertEquals(string(R.string.network_disconnected_tips), toast());
		assertEquals(string(R.string.toast_project_savetodb), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		List<ProjectPicture> kept = db().queryPictures("where projectid=? and pictype=?", pid, "1");
		assertEquals(1, kept.size());
		assertTrue(new File(kept.get(0).getPicpath()).isFile());
		assertEquals(0, serverVerifyPictures(pid));
		// online again: the list button refuses while it is unsent; the detail shows it and sends it
		main.onBackPressed();
		idle();
		setOnline(true);
		// Back online, the row button still refuses because the kept picture is unsent.
		row(pid).findViewById(R.id.project_item_button).performClick();
		waitToast("还有未上传的验收图片");
		detail = openDetail(pid);
		// The detail lists the kept picture beside the add cell; saving sends it and clears the
		// project's pictures from the database.
		assertEquals(2, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.project_detail_save_jl);
		waitFor("upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverVerifyPictures(pid) == 1 && db().queryPictures("where projectid=?", pid).isEmpty();
			}
		});
	}
}
