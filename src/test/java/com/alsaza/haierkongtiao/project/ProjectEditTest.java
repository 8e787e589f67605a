/*
 * Tests the project add and edit screen. A filled-in project with board codes and pictures is
 * saved to the server. Saving is refused without GPS, without a location fix, with a required
 * field empty, or with no stored cities. An offline or failed save keeps the project and its
 * pictures in the local database, and a project sent back by the supervisor is saved as a
 * modification. ProjectTestCase supplies the GPS fix, the server projects, the role actions and
 * the camera and gallery answers. The private helpers here fill the form through its real widgets
 * and pickers.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.alsaza.haierkongtiao.HaierApplication;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkt.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectEditTest extends ProjectTestCase {

	@Test
	public void newProjectGoesUpWithItsCodesAndPictures() throws Exception {
		gpsFix();
		openList();
		final String name = fillNewProject("新建工程");
		// These add to the counts fillNewProject typed: outdoor 2 + 3 gives 共5台, indoor 4 + 5
		// gives 共9台.
		type(R.id.project_et_machine_12, "3");
		type(R.id.project_et_machine_in6, "5");
		// Focus is moved to the name field, away from the last count field, before the totals are
		// read.
		main.findViewById(R.id.project_et_name).requestFocus();
		// Month 2 passed to the DatePicker is March, because its months count from 0; the date is
		// shown without zero padding.
		assertEquals("2026-3-3 9:30", text(R.id.project_et_install_date));
		assertEquals("共5台", text(R.id.project_machine_total_out));
		assertEquals("共9台", text(R.id.project_machine_total_in));
		answerCamera(addPicture("拍照"));
		answerGallery(addPicture("从相册选取"));
		GridView grid = (GridView) main.findViewById(R.id.project_install_picture);
		// Tapping the first picture opens a preview dialog whose image must be loaded; its enter
		// button closes the dialog.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ImageView photo = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.local_photo);
		assertNotNull(photo.getDrawable());
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_bt_enter).performClick();
		final String code = scanCode();

		main.findViewById(R.id.project_detail_save).performClick();
		// Polls until all three have happened: the project is on the server, the local code is
		// marked uploaded, and two pictures are listed for the project.
		waitFor("code and pictures sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject p = onServer(name);
				return p != null && db().loadPcbcode(code).getIsupload()
						&& ((JSONArray) post("project/piclist", json("projectid", p.get("projectid")))).length() == 2;
			}
		});
		assertTrue(ShadowToast.showedToast(string(R.string.toast_project_add_success)));
		JSONObject p = onServer(name);
		assertEquals("济南", p.getString("city"));
		// The debug time picked as 15:05 is sent without padding, as "15:5".
		assertEquals("2026-3-10 15:5", p.getString("debugging"));
		// w_1 holds the count typed into machine_8 (2), and n_6 the count typed into machine_in6
		// (5).
		assertEquals(2, p.getInt("w_1"));
		assertEquals(5, p.getInt("n_6"));
		String id = p.getString("projectid");
		// The code was scanned before the project had a server id, and it now carries the id the
		// server assigned.
		assertEquals(id, db().loadPcbcode(code).getProjectid());
		assertTrue(db().loadProject(id).getIsupload());
		JSONArray codes = (JSONArray) post("project/codelist", json("projectid", id));
		assertEquals(code, codes.getJSONObject(0).getString("code"));
		JSONArray pics = (JSONArray) post("project/piclist", json("projectid", id));
		assertEquals(2, pics.length());
		InputStream in = new URL(pics.getJSONObject(1).getString("url")).openStream();
		// The first two bytes, read as a little-endian number, are 0xFF then 0xD8, giving 0xD8FF:
		// the JPEG start marker, so the stored file is an image.
		assertEquals(0xD8FF, in.read() | in.read() << 8);
		in.close();
	}

	@Test
	public void saveIsRefusedWithoutGpsFixOrFields() throws Exception {
		openList();
		LocationManager lm = (LocationManager) context().getSystemService(LocationManager.class);
		// With the GPS provider off, saving must ask whether to open the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		String name = fillNewProject("缺GPS工程");
		main.findViewById(R.id.project_detail_save).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未开启GPS定位，是否打开GPS?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		current();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.project_detail_save).performClick();
		// With GPS on but no fix yet, the save fails with the location toast.
		assertEquals("获取地理位置失败，请检查网络是否可用!", toast());

		gpsFix();
		current();
		((EditText) main.findViewById(R.id.project_et_trader)).setText("");
		main.findViewById(R.id.project_detail_save).performClick();
		assertEquals(string(R.string.toast_project_add_null), toast());
		assertEquals(null, onServer(name));

		// no cities stored (the login's city list failed): refused the same way
		main.onBackPressed();
		current();
		// Every stored city is deleted through the DAO before the next screen is opened and
		// filled.
		HaierApplication.getDaoSession(context()).getCityDao().deleteAll();
		name = fillNewProject("无城市工程");
		main.findViewById(R.id.project_detail_save).performClick();
		assertEquals(string(R.string.toast_project_add_null), toast());
		assertEquals(null, onServer(name));
	}

	@Test
	public void offlineTheProjectIsSavedWithItsPictures() throws Exception {
		openList();
		// Offline, the save goes only to the local database, which is confirmed by a dialog titled
		// with the save-to-db text.
		setOnline(false);
		String name = fillNewProject("离线工程");
		answerCamera(addPicture("拍照"));
		main.findViewById(R.id.project_detail_save).performClick();
		assertEquals(string(R.string.toast_project_savetodb), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		List<Project> saved = db().queryProject("where project_name=?", name);
		assertEquals(1, saved.size());
		assertFalse(saved.get(0).getIsupload());
		// The saved row belongs to user 1 and carries the city and counts from the form; the
		// picture's file must exist on disk and not be empty.
		assertEquals("1", saved.get(0).getUserid());
		assertEquals("济南", saved.get(0).getCityName());
		assertEquals("2", saved.get(0).getWNumber_1());
		List<ProjectPicture> pics = db().queryPictures("where projectid=?", saved.get(0).getProjectId());
		assertEquals(1, pics.size());
		assertTrue(new File(pics.get(0).getPicpath()).length() > 0);
	}

	@Test
	public void anAllowedChangeSavesAsModify() throws Exception {
		gpsFix();
		String name = unique("可修改工程");
		String id = serverProject(name, null, 0);
		// The installer's two requests and the supervisor's check leave the project in the
		// to-modify status asserted below.
		installer("reqlock", id);
		installer("reqprj", id);
		supervisor("checkprj", id);
		openList();
		openDetail(name);
		assertEquals(string(R.string.project_status_tomodify), text(R.id.tv_status));
		assertEquals("1", ((EditText) main.findViewById(R.id.project_et_machine_8)).getText().toString());
		((EditText) main.findViewById(R.id.project_et_trader)).setText("新经销商");
		type(R.id.project_et_machine_8, "5");
		main.findViewById(R.id.project_detail_save).performClick();
		waitToast(R.string.toast_project_modify_success);
		assertEquals("25", db().loadProject(id).getWNumber());
		JSONObject p = onServer(name);
		// The server row keeps the same project id, so the save updated the existing project.
		assertEquals(id, p.getString("projectid"));
		assertEquals("新经销商", p.getString("trader"));
		assertEquals(1, p.getInt("status"));
	}

	@Test
	public void aFailedSaveKeepsTheProjectWithItsPicturesLocally() throws Exception {
		gpsFix();
		openList();
		String name = fillNewProject("保存失败工程");
		answerCamera(addPicture("拍照"));
		// The server is stopped only after the form is filled, so the upload fails while the
		// project and its picture must stay in the database.
		stopServer();
		main.findViewById(R.id.project_detail_save).performClick();
		waitToast(R.string.toast_project_add_fail);
		List<Project> saved = db().queryProject("where project_name=?", name);
		assertEquals(1, saved.size());
		assertEquals(1, db().queryPictures("where projectid=?", saved.get(0).getProjectId()).size());
	}

	/** Opens the add screen and fills name, trader, city 济南, both dates and two machine counts. */
	private String fillNewProject(String prefix) {
		main.findViewById(R.id.project_add).performClick();
		current();
		String name = unique(prefix);
		((EditText) main.findViewById(R.id.project_et_name)).setText(name);
		((EditText) main.findViewById(R.id.project_et_trader)).setText("青岛经销商");
		((Spinner) main.findViewById(R.id.project_et_city)).setSelection(1);
		// Month 2 is March for the DatePicker; the hour and minute are set on the TimePicker.
		pickDate(R.id.project_et_install_date, 2026, 2, 3, 9, 30);
		pickDate(R.id.project_et_debug_date, 2026, 2, 10, 15, 5);
		type(R.id.project_et_machine_8, "2");
		type(R.id.project_et_machine_in1, "4");
		return name;
	}

	private void type(int id, String text) {
		EditText e = (EditText) main.findViewById(id);
		e.requestFocus();
		e.setText(text);
	}

	private void pickDate(int id, int y, int m, int d, int h, int min) {
		main.findViewById(id).performClick();
		// The date and time picker is a PopupWindow, found as the latest popup recorded by the
		// application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.date_picker)).updateDate(y, m, d);
		TimePicker time = (TimePicker) popup.getContentView().findViewById(R.id.time_picker);
		time.setHour(h);
		time.setMinute(min);
		popup.getContentView().findViewById(R.id.datetime_choose).performClick();
	}

	/** Clicks the add cell of the install pictures and the sheet's button; returns what that starts. */
	private Intent addPicture(String how) {
		GridView grid = (GridView) main.findViewById(R.id.project_install_picture);
		// The add cell is the last item of the grid, after any pictures already added.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		pickSheet(how);
		// Returns the intent of the activity started for a result, so answerCamera or
		// answerGallery can reply to it.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Adds a board code through the project's code list, as the scanner answers it, and goes back. */
	private String scanCode() {
		main.findViewById(R.id.project_device_code).performClick();
		current();
		main.findViewById(R.id.pcbcode_add).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		String code = unique("KT");
		// Answers the scanner activity with RESULT_OK and the code and date extras, as a real scan
		// would.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("pcbcode", code).putExtra("pcbdate", "2025-11-20"));
		// The return button must bring the project detail screen back on top.
		main.findViewById(R.id.pcbcode_return).performClick();
		assertTrue(current() instanceof ProjectDetailFragment);
		return code;
	}
}
