package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.haierkongtiao.AppTestCase;
import com.alsaza.haierkongtiao.MainActivity;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-16: the supervisor allows or refuses unlocking, allows a change, adds verification pictures. */
public class SupervisorTest extends AppTestCase {
	private static final String INSTALLER = "1";
	private static final String SUPERVISOR = "2";
	private MainActivity main;
	private TabOneFragment tab;

	// ---------- the installer's side, as its app posts it ----------

	private static Object post(String path, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.REQUEST_URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return new JSONTokener(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).nextValue();
	}

	private static Object post(String path, Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return post(path, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Posts a picture through uploadpic and records it with picinfo. */
	private static void picture(String uid, String pid, int pictype) throws Exception {
		String b = "----SupervisorTest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"p.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(jpeg());
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String url = ((JSONObject) post("project/uploadpic", body.toByteArray(), "multipart/form-data; boundary=" + b)).getString("url");
		post("project/picinfo", "uid", uid, "projectid", pid, "pictype", pictype, "url", url);
	}

	/** A project the installer sent and applied to unlock (2), or then to change (6), with verifyPics verification pictures. */
	private static String project(int status, int verifyPics) throws Exception {
		String name = "监理" + Long.toString(System.nanoTime(), 36);
		JSONObject p = new JSONObject().put("uid", INSTALLER).put("status", "1").put("name", name).put("companyid", "1")
				.put("cityid", "101").put("trader", "经销商").put("install", "2026-01-05").put("debugging", "2026-01-06")
				.put("m_num", "2").put("gps", "120.38,36.06");
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, i == 1 ? 1 : 0).put("n_" + i, i == 1 ? 1 : 0);
		}
		String pid = ((JSONObject) post("project/upload", p.toString().getBytes(StandardCharsets.UTF_8),
				"application/json; charset=utf-8")).getString("projectid");
		post("project/codeinfo", "uid", INSTALLER, "projectid", pid, "code", "C" + name, "status", "0", "protime", "2026-01-01", "url", "");
		picture(INSTALLER, pid, 0);
		post("project/reqlock", "uid", INSTALLER, "projectid", pid);
		if (status == 6) {
			post("project/reqprj", "uid", INSTALLER, "projectid", pid);
		}
		for (int i = 0; i < verifyPics; i++) {
			picture(SUPERVISOR, pid, 1);
		}
		return pid;
	}

	private static String serverStatus(String pid) throws Exception {
		JSONArray a = (JSONArray) post("project/list", "uid", SUPERVISOR, "status", "0");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("projectid").equals(pid)) {
				return a.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	private static int serverVerifyPictures(String pid) throws Exception {
		JSONArray a = (JSONArray) post("project/piclist", "projectid", pid);
		int n = 0;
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
		logIn("supervisor", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab = (TabOneFragment) main.getSupportFragmentManager().findFragmentByTag("工程信息");
		waitFor("project list", new Callable<Boolean>() {
			public Boolean call() {
				return position(pid) >= 0;
			}
		});
	}

	private ListView listView() {
		return (ListView) tab.getChildFragmentManager().findFragmentById(R.id.framelayout_container).getView()
				.findViewById(R.id.xlv_projectlist);
	}

	private BaseAdapter adapter() {
		return (BaseAdapter) ((HeaderViewListAdapter) listView().getAdapter()).getWrappedAdapter();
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
		int p = position(pid) + lv.getHeaderViewsCount();
		lv.performItemClick(row(pid), p, p);
		shadowOf(Looper.getMainLooper()).idle();
		final ProjectDetailFragmentForJL detail = (ProjectDetailFragmentForJL) tab.getChildFragmentManager()
				.findFragmentById(R.id.framelayout_container);
		waitFor("pictures", new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) detail.getView().findViewById(R.id.project_install_picture_jl)).getAdapter().getCount() == 1;
			}
		});
		return detail;
	}

	private void click(ProjectDetailFragmentForJL detail, int id) {
		detail.getView().findViewById(id).performClick();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void waitToast(int res) throws Exception {
		waitToast(context().getString(res));
	}

	/** Waits for the toast, then forgets it so that the next wait needs a new one. */
	private void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	// ---------- jobs ----------

	@Test
	public void allowUnlockFromTheList() throws Exception {
		String pid = project(2, 1);
		openList(pid);
		assertEquals(context().getString(R.string.project_status_applying), text(row(pid), R.id.proitem_tv_status));
		row(pid).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_allow_unlock_success);
		assertEquals("3", serverStatus(pid));
		assertEquals("3", db().loadProject(pid).getStatus());
		assertEquals(context().getString(R.string.project_status_tounlock), text(row(pid), R.id.proitem_tv_status));
	}

	@Test
	public void allowUnlockFromTheDetail() throws Exception {
		String pid = project(2, 10);
		openList(pid);
		ProjectDetailFragmentForJL detail = openDetail(pid);
		assertEquals(11, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.tv_status_jl);
		waitToast(R.string.toast_allow_unlock_success);
		assertEquals("3", serverStatus(pid));
		assertEquals(context().getString(R.string.project_status_tounlock), text(detail.getView(), R.id.tv_status_jl));
	}

	/** No verification picture, more than 10, or one kept unsent in the database: refused, the project stays at 2. */
	@Test
	public void allowUnlockRefusedByThePictureCheck() throws Exception {
		String none = project(2, 0);
		String eleven = project(2, 11);
		String unsent = project(2, 1);
		ProjectPicture kept = new ProjectPicture();
		kept.setProjectid(unsent);
		kept.setPictype(1);
		kept.setPicpath("/sdcard/HaierKT/kept.jpg");
		openList(unsent);
		db().savePicture(kept);
		setOnline(false);
		row(none).findViewById(R.id.project_item_button).performClick();
		assertEquals(context().getString(R.string.network_disconnected_tips), ShadowToast.getTextOfLatestToast());
		setOnline(true);
		row(none).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_project_veripictures_limit_min);
		row(eleven).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_project_veripictures_limit);
		row(unsent).findViewById(R.id.project_item_button).performClick();
		waitToast("还有未上传的验收图片");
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
		row(fromList).findViewById(R.id.project_item_button_unallow).performClick();
		waitToast(R.string.toast_unallow_unlock_success);
		assertEquals("1", serverStatus(fromList));
		assertEquals("1", db().loadProject(fromList).getStatus());
		ProjectDetailFragmentForJL detail = openDetail(fromDetail);
		click(detail, R.id.tv_status_jl_un);
		waitToast(R.string.toast_unallow_unlock_success);
		assertEquals("1", serverStatus(fromDetail));
		assertEquals(context().getString(R.string.project_status_installing), text(detail.getView(), R.id.tv_status_jl));
	}

	@Test
	public void allowChangeFromTheListAndTheDetail() throws Exception {
		String fromList = project(6, 0);
		String fromDetail = project(6, 0);
		openList(fromDetail);
		row(fromList).findViewById(R.id.project_item_button).performClick();
		waitToast(R.string.toast_allow_modify_success);
		assertEquals("7", serverStatus(fromList));
		assertEquals("7", db().loadProject(fromList).getStatus());
		ProjectDetailFragmentForJL detail = openDetail(fromDetail);
		assertEquals(View.GONE, detail.getView().findViewById(R.id.project_detail_save_jl).getVisibility());
		assertEquals(0, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.layout_status_jl);
		waitToast(R.string.toast_allow_modify_success);
		assertEquals("7", serverStatus(fromDetail));
		assertEquals(context().getString(R.string.project_status_tomodify), text(detail.getView(), R.id.tv_status_jl));
	}

	// ---------- verification pictures ----------

	private GridView verifyGrid(ProjectDetailFragmentForJL detail) {
		return (GridView) detail.getView().findViewById(R.id.project_verify_picture_jl);
	}

	/** Clicks the add cell of the verification grid and the action sheet's button. */
	private Intent addPicture(ProjectDetailFragmentForJL detail, String button) {
		GridView grid = verifyGrid(detail);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		shadowOf(Looper.getMainLooper()).idle();
		Button b = find((ViewGroup) main.findViewById(android.R.id.content), button);
		assertNotNull("action sheet button " + button, b);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static Button find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
			Button b = v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void write(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream f = new FileOutputStream(file);
		f.write(jpeg());
		f.close();
	}

	/** The camera writes its JPEG where the app asked. */
	private void takePhoto(ProjectDetailFragmentForJL detail) throws Exception {
		Intent camera = addPicture(detail, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void verificationPicturesFromCameraAndGalleryAreUploaded() throws Exception {
		final String pid = project(2, 0);
		openList(pid);
		ProjectDetailFragmentForJL detail = openDetail(pid);
		assertEquals(1, verifyGrid(detail).getAdapter().getCount());
		takePhoto(detail);
		Intent gallery = addPicture(detail, "从相册选取");
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "verify" + System.nanoTime() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = main.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		write(new File(c.getString(0)));
		c.close();
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.project_detail_save_jl);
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
		takePhoto(detail);
		click(detail, R.id.project_detail_save_jl);
		click(detail, R.id.project_detail_save_jl);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context().getString(R.string.network_disconnected_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(context().getString(R.string.toast_project_savetodb), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		List<ProjectPicture> kept = db().queryPictures("where projectid=? and pictype=?", pid, "1");
		assertEquals(1, kept.size());
		assertTrue(new File(kept.get(0).getPicpath()).isFile());
		assertEquals(0, serverVerifyPictures(pid));
		// online again: the list button refuses while it is unsent; the detail shows it and sends it
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		setOnline(true);
		row(pid).findViewById(R.id.project_item_button).performClick();
		waitToast("还有未上传的验收图片");
		detail = openDetail(pid);
		assertEquals(2, verifyGrid(detail).getAdapter().getCount());
		click(detail, R.id.project_detail_save_jl);
		waitFor("upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverVerifyPictures(pid) == 1 && db().queryPictures("where projectid=?", pid).isEmpty();
			}
		});
	}
}
