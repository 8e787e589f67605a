/*
 * Drives the installer's project from upload through unlocking and changing, using the app's list
 * and detail screens against the server reached by post. Tests seed the server with serverProject
 * and installer or supervisor calls, and seed the local database with localCode and localPicture.
 * They then open the list, click a row button or the detail's status view, and poll the server
 * until the project's status number changes. The statuses traced here are 1 installing, 2
 * applying, 3 ready to unlock, 4 unlocking, 5 unlocked and 6 modifying. The toast and the shown or
 * stored status are checked after each wait.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkt.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Upload from the list, apply for unlocking, take the unlock file, finish unlocking, apply to change. */
public class ProjectFlowTest extends ProjectTestCase {

	/**
	 * Saves a board code for the project with a fixed production date and returns that same
	 * object, so a test can change it and save it again, as the finishing test does. uploaded
	 * tells whether the server already holds the code, and type and tryday go straight into the
	 * constructor.
	 */
	private Pcbcode localCode(String projectId, String code, String status, boolean uploaded, int type, int tryday) {
		Pcbcode c = new Pcbcode(code, projectId, status, "2025-12-01", uploaded, type, tryday);
		db().savePcbcode(c);
		return c;
	}

	private ProjectPicture localPicture(String projectId) throws Exception {
		// The file name is made unique so pictures from separate calls get separate paths.
		File file = jpeg(new File(context().getFilesDir(), unique("install") + ".jpg"));
		// The 0 matches the pictype=0 query that the upload test waits on to become empty.
		ProjectPicture pic = new ProjectPicture(null, 0, projectId, file.getPath());
		db().savePicture(pic);
		return pic;
	}

	/**
	 * Polls the server's copy of the project, found by name, until its numeric status equals the
	 * wanted one. The app's requests finish later than the click, so a direct check would race
	 * them.
	 */
	private void waitStatus(final String name, final int status) throws Exception {
		waitFor(name + " at status " + status, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return onServer(name).getInt("status") == status;
			}
		});
	}

	@Test
	public void aLocallySavedProjectIsUploadedFromTheListWithCodesAndPictures() throws Exception {
		gpsFix();
		final String name = unique("待上传工程");
		// A nanoTime value serves as the local project id and, prefixed with KT, as its board
		// code, so neither repeats between runs.
		String localId = String.valueOf(System.nanoTime());
		// The trailing false marks the project as unsent, which is why its row first shows the
		// unupload status. The city and two counts (w_1 = 3, n_2 = 7) are checked on the server
		// afterwards to show the values carried over.
		db().saveProject(new Project(localId, name, "1", "青岛安装工程公司", "102", "济南", "济南经销商", "2026-4-1 8:0",
				"2026-4-8 8:0", "1", "3", "3", "0", "0", "0", "0", "0", "7", "0", "7", "0", "0", "0", "0", false, "1"));
		final String code = "KT" + localId;
		localCode(localId, code, "0", false, 0, 0);
		localPicture(localId);
		openList();
		assertEquals(string(R.string.project_status_unupload), rowStatus(name));
		clickRowButton(name);
		// The upload is done once the code is flagged as uploaded and no install picture (pictype
		// 0) is left in the database, since sent pictures leave the local table.
		waitFor("code and picture sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().loadPcbcode(code).getIsupload() && db().queryPictures("where pictype=?", "0").isEmpty();
			}
		});
		assertTrue(ShadowToast.showedToast(string(R.string.toast_project_upload_success)));
		JSONObject uploaded = onServer(name);
		assertEquals("济南", uploaded.getString("city"));
		assertEquals(3, uploaded.getInt("w_1"));
		assertEquals(7, uploaded.getInt("n_2"));
		// The server gives the project its own id, unrelated to localId. The code and picture
		// lists are looked up by that id to show both were attached to the new project.
		String id = uploaded.getString("projectid");
		assertEquals(code, ((JSONArray) post("project/codelist", json("projectid", id))).getJSONObject(0).getString("code"));
		assertEquals(1, ((JSONArray) post("project/piclist", json("projectid", id))).length());
		// After the upload the row moves from unupload to installing.
		assertEquals(string(R.string.project_status_installing), rowStatus(name));
	}

	@Test
	public void applyingForUnlockingChecksCodesAndPicturesFromTheList() throws Exception {
		// Four server projects probe the app's checks: one has no code, one has 4 install pictures
		// (refused as too few), one has 21 (refused as too many), and one has 5 plus an unsent
		// local picture.
		long t = System.nanoTime();
		String noCode = "无码工程" + t, fewPics = "少图工程" + t, manyPics = "多图工程" + t, ready = "齐全工程" + t;
		serverProject(noCode, null, 5);
		// Local codes are saved as uploaded because serverProject already put the same code on the
		// server.
		localCode(serverProject(fewPics, "KTF" + t, 4), "KTF" + t, "0", true, 0, 0);
		localCode(serverProject(manyPics, "KTM" + t, 21), "KTM" + t, "0", true, 0, 0);
		String readyId = serverProject(ready, "KTR" + t, 5);
		localCode(readyId, "KTR" + t, "0", true, 0, 0);
		ProjectPicture unsent = localPicture(readyId);
		openList();
		clickRowButton(noCode);
		// The missing-code and unsent-picture refusals are read at once with toast(). The picture
		// limits need waitToast because they only show after a reply.
		assertEquals(string(R.string.toast_project_pcb_null), toast());
		clickRowButton(ready);
		assertEquals("还有未上传的安装图片", toast());
		clickRowButton(fewPics);
		waitToast(R.string.toast_project_pictures_limit_min);
		clickRowButton(manyPics);
		waitToast(R.string.toast_project_pictures_limit);

		// Deleting the unsent picture removes the last blocker, so the same click now takes the
		// ready project from status 1 to 2, on the server and in the database.
		db().deletePicture(unsent);
		clickRowButton(ready);
		waitStatus(ready, 2);
		waitToast(R.string.toast_apply_unlock_success);
		assertEquals(string(R.string.project_status_applying), rowStatus(ready));
		assertEquals("2", db().loadProject(readyId).getStatus());
		// The refused projects are left at status 1 on the server.
		assertEquals(1, onServer(fewPics).getInt("status"));
		assertEquals(1, onServer(manyPics).getInt("status"));
	}

	@Test
	public void applyingForUnlockingFromTheDetail() throws Exception {
		String name = unique("详情申请工程"), code = unique("KTD");
		// Six server pictures and an uploaded code leave nothing to refuse, so the detail offers
		// to apply for unlocking.
		localCode(serverProject(name, code, 6), code, "0", true, 0, 0);
		openList();
		openDetail(name);
		assertEquals(string(R.string.project_apply_unlock), text(R.id.tv_status));
		main.findViewById(R.id.layout_status).performClick();
		waitStatus(name, 2);
		waitToast(R.string.toast_apply_unlock_success);
		assertEquals(string(R.string.project_status_applying), text(R.id.tv_status));
		// Once the project is applying, its name can no longer be edited and the save button turns
		// into applying to change.
		assertFalse(main.findViewById(R.id.project_et_name).isEnabled());
		assertEquals(string(R.string.project_apply_modify), text(R.id.project_detail_save));
	}

	@Test
	public void theUnlockFileIsTakenFromTheListAndFromTheDetail() throws Exception {
		long t = System.nanoTime();
		String inList = "列表下载工程" + t, inDetail = "详情下载工程" + t;
		// Both projects are taken to status 3 on the server: the installer asks to unlock and the
		// supervisor allows it. The app's next step is taking the unlock file, which moves them to
		// 4.
		for (String name : new String[]{inList, inDetail}) {
			String id = serverProject(name, null, 0);
			installer("reqlock", id);
			supervisor("checklock", id);
		}
		openList();
		clickRowButton(inList);
		waitStatus(inList, 4);
		waitToast(R.string.toast_download_unlockfile_success);
		assertEquals(string(R.string.project_status_unlocking), rowStatus(inList));

		openDetail(inDetail);
		assertEquals(string(R.string.project_status_downloadfile), text(R.id.tv_status));
		main.findViewById(R.id.layout_status).performClick();
		waitStatus(inDetail, 4);
		waitToast(R.string.toast_download_unlockfile_success);
		assertEquals(string(R.string.project_status_unlocking), text(R.id.tv_status));
	}

	@Test
	public void finishingWaitsForEveryCodeAndPartChangeThenSendsTheirUnlocks() throws Exception {
		final long t = System.nanoTime();
		final String name = "完成解锁工程" + t;
		// The server project gets two codes, KTA and KTOLD, and is taken through reqlock,
		// checklock and downlock. reqattach then records a part change from KTOLD to KTNEW.
		final String id = serverProject(name, "KTA" + t, 0);
		codeInfo(id, "KTOLD" + t);
		installer("reqlock", id);
		supervisor("checklock", id);
		installer("downlock", id);
		post("project/reqattach", json("uid", 1, "projectid", id, "oldcode", "KTOLD" + t, "newcode", "KTNEW" + t,
				"oldprotime", "2025-12-01", "newprotime", "2026-01-02"));
		// Locally, KTA stays locked (status 0) and the change is unsent. This gives the two
		// refusals below in that order, so codes are checked before the part change.
		Pcbcode trial = localCode(id, "KTA" + t, "0", true, 0, 0);
		localCode(id, "KTNEW" + t, "1", true, 0, 0);
		PcbChange change = new PcbChange("KTNEW" + t, "1", "KTOLD" + t, "2025-12-01", "2026-01-02", id, name, null, null,
				null, null, 2, 0, false, false);
		db().savePcbChange(change);
		openList();

		clickRowButton(name);
		assertEquals("存在未解锁的二维码", toast());
		// Unlocking KTA with 30 trial days clears the first refusal; the server later shows tryday
		// 30 only for that code.
		trial.setStatus("1");
		trial.setUnlockType(1);
		trial.setTryday(30);
		db().savePcbcode(trial);
		clickRowButton(name);
		assertEquals("请先上传备件解锁信息", toast());
		change.setIsupload(true);
		db().savePcbChange(change);
		clickRowButton(name);
		// Finishing is done when three things hold: the server lists KTNEW among changes at status
		// 2, the project is at 5, and no code on the server has status 0. That last check searches
		// the code list's JSON text for a literal status 0 field.
		waitFor("unlocks sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray changes = (JSONArray) post("project/attachlist", json("uid", 1, "status", "2"));
				return changes.toString().contains("KTNEW" + t) && onServer(name).getInt("status") == 5
						&& !post("project/codelist", json("projectid", id)).toString().contains("\"status\":\"0\"");
			}
		});
		assertTrue(ShadowToast.showedToast(string(R.string.toast_finish_unlock_success)));
		JSONArray codes = (JSONArray) post("project/codelist", json("projectid", id));
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			assertEquals("1", c.getString("status"));
			// KTA should carry its 30 trial days, while KTOLD and KTNEW carry 0.
			assertEquals(c.getString("code").equals("KTA" + t) ? 30 : 0, c.getInt("tryday"));
		}
		assertEquals(string(R.string.project_status_unlocked), rowStatus(name));
	}

	@Test
	public void applyingToChangeAProject() throws Exception {
		String name = unique("申请修改工程");
		// Only reqlock is called, so the project is applying (2). The detail's save button then
		// offers to change it, and the click takes it to 6 on the server and in the database.
		String id = serverProject(name, null, 0);
		installer("reqlock", id);
		openList();
		openDetail(name);
		assertEquals(string(R.string.project_apply_modify), text(R.id.project_detail_save));
		main.findViewById(R.id.project_detail_save).performClick();
		waitStatus(name, 6);
		waitToast(R.string.toast_apply_modify_success);
		assertEquals(string(R.string.project_status_modifying), text(R.id.tv_status));
		assertEquals("6", db().loadProject(id).getStatus());
	}
}
