package com.alsaza.haierkongtiao.spareparts;

import static org.junit.Assert.*;

import android.view.View;

import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UnlockModule;

/** Record a part change, upload a pending one from the list, unlock the new board from its detail. */
public class PcbChangeTest extends SparePartsCase {

	/**
	 * Starts from the list's add button, so the list screen must be on top. A null code leaves
	 * that field unscanned. Each date ends up in the scan result: "2025-03-04" gives pyear "25",
	 * pmonth "03" and pdate "04".
	 */
	private void record(String oldCode, String newCode) {
		click(R.id.attach_add);
		assertTrue(screen() instanceof PcbChangeDetailFragment);
		if (oldCode != null) scan(R.id.change_detail_scan_old, oldCode, "2025-03-04");
		if (newCode != null) scan(R.id.change_detail_scan_new, newCode, "2026-02-03");
		click(R.id.change_detail_save);
	}

	@Test
	public void recordChange() throws Exception {
		final String oldCode = unique("OLD"), newCode = unique("NEW");
		// With unlocking false the project stays at status 1. Its old board is sent to the server,
		// so the server's reqattach finds that board in the project.
		String pid = project(false, oldCode);
		openTab(pid);
		localCode(oldCode, pid);
		record(oldCode, null);
		// The project line shows the name that project() gave: "备件" followed by the first old
		// code.
		assertEquals("备件" + oldCode, text(R.id.change_detail_project));
		// The save inside record() ran without a new code, so the screen is still the detail
		// screen and the change is completed here.
		scan(R.id.change_detail_scan_new, newCode, "2026-02-03");
		click(R.id.change_detail_save);
		waitToast("备件更换成功");
		assertTrue(screen() instanceof SparePartsFragment);
		JSONObject sentChange = serverChange(newCode);
		assertEquals(oldCode, sentChange.getString("oldcode"));
		assertEquals(pid, sentChange.getString("projectid"));
		PcbChange local = db().loadPcbChange(newCode);
		assertTrue(local.getIsupload());
		// An unlocktype of 1 is the locked state; 2 is permanent and 3 is trial.
		assertEquals(1, (int) local.getUnlocktype());
		// The local rows follow the server's reqattach: the old board's row is gone and the new
		// board belongs to the project.
		assertNull(db().loadPcbcode(oldCode));
		assertEquals(pid, db().loadPcbcode(newCode).getProjectid());
	}

	/** Incomplete details, an unknown old board and a board already changed are refused. */
	@Test
	public void refusedChanges() throws Exception {
		String oldCode = unique("OLD"), doneOld = unique("OLD"), doneNew = unique("NEW"), newCode = unique("NEW");
		String pid = project(false, oldCode, doneOld);
		// doneOld is already swapped on the server, and waitForRow makes sure the list has loaded
		// that change before it is scanned below.
		change(pid, doneOld, doneNew);
		openTab(pid);
		waitForRow("list", doneNew, true);
		localCode(oldCode, pid);

		record(oldCode, null);
		assertEquals("信息不完整", toast());
		assertTrue(screen() instanceof PcbChangeDetailFragment);

		String unknown = unique("OLD");
		scan(R.id.change_detail_scan_old, unknown, "2025-03-04");
		assertEquals("未查询到工程信息", toast());
		scan(R.id.change_detail_scan_new, newCode, "2026-02-03");
		click(R.id.change_detail_save);
		assertEquals("未查询到工程信息", toast());

		// A board that was already changed is refused and the old-code field is emptied, so the
		// next save counts as incomplete.
		scan(R.id.change_detail_scan_old, doneOld, "2025-03-04");
		assertEquals("该旧板已更换过", toast());
		assertEquals("", text(R.id.change_detail_oldcode));
		click(R.id.change_detail_save);
		assertEquals("信息不完整", toast());

		assertTrue(screen() instanceof PcbChangeDetailFragment);
		// None of the refusals left a change on the device or on the server.
		assertNull(db().loadPcbChange(newCode));
		assertNull(serverChange(newCode));
	}

	/**
	 * Recorded offline the change is kept unsent; unlocked on trial on site; back online the row's button sends the
	 * change, then its unlock state, and stops being offered.
	 */
	@Test
	public void offlineChangeUnlockedOnTrialThenUploaded() throws Exception {
		final String oldCode = unique("OLD"), newCode = unique("NEW");
		// With unlocking true the project reaches status 4, which the detail screen requires
		// before it offers an unlock.
		String pid = project(true, oldCode);
		openTab(pid);
		localCode(oldCode, pid);
		setOnline(false);
		record(oldCode, newCode);
		assertTrue(screen() instanceof SparePartsFragment);
		assertFalse(db().loadPcbChange(newCode).getIsupload());
		assertNotNull(db().loadPcbcode(oldCode));
		assertNull(serverChange(newCode));
		// The pull reloads the list, so the unsent change shows with its upload button.
		pull();
		assertEquals(View.VISIBLE, row(newCode).findViewById(R.id.pcbchange_button).getVisibility());

		openDetail(newCode);
		UnlockModule module = UnlockModule.start(Constants.UNLOCK_SERVER_PORT);
		try {
			// 400 lies outside 1..365 and is refused before the module hears anything.
			trial("400");
			assertEquals("试用天数1~365", toast());
			trial("30");
			waitToast("解锁成功");
			assertEquals(30, module.getUnlockDays());
		} finally {
			module.stop();
		}
		PcbChange local = db().loadPcbChange(newCode);
		assertEquals(3, (int) local.getUnlocktype());
		assertEquals(30, (int) local.getTrialday());
		assertFalse(local.getIsunlockupload());
		click(R.id.change_detail_return);

		setOnline(true);
		// The first tap sends the change itself, so the server's status becomes 1 and the old
		// board's local row is dropped.
		row(newCode).findViewById(R.id.pcbchange_button).performClick();
		waitToast("备件更换上传成功");
		assertEquals(1, serverChange(newCode).getInt("status"));
		assertNull(db().loadPcbcode(oldCode));
		// The second tap sends the unlock state. The server stores status 3 and the 30 days, and
		// the button is then hidden.
		row(newCode).findViewById(R.id.pcbchange_button).performClick();
		waitToast("新板解锁信息上传成功");
		assertEquals(3, serverChange(newCode).getInt("status"));
		assertEquals(30, serverChange(newCode).getInt("tryday"));
		assertEquals(View.GONE, row(newCode).findViewById(R.id.pcbchange_button).getVisibility());
		assertTrue(db().loadPcbChange(newCode).getIsupload());
		assertTrue(db().loadPcbChange(newCode).getIsunlockupload());
	}

	/** Left before the server's reply, the change is still kept as sent. */
	@Test
	public void leftBeforeReply() throws Exception {
		String oldCode = unique("OLD"), newCode = unique("NEW");
		String pid = project(false, oldCode);
		openTab(pid);
		localCode(oldCode, pid);
		click(R.id.attach_add);
		scan(R.id.change_detail_scan_old, oldCode, "2025-03-04");
		scan(R.id.change_detail_scan_new, newCode, "2026-02-03");
		// performClick without idle leaves the save's reply pending while the progress dialog is
		// cancelled and the screen is left.
		view(R.id.change_detail_save).performClick();
		ShadowDialog.getLatestDialog().cancel();
		view(R.id.change_detail_return).performClick();
		// Runs the back navigation at once, so the list is on top before the pending reply
		// arrives.
		screen().getFragmentManager().executePendingTransactions();
		assertTrue(screen() instanceof SparePartsFragment);
		waitToast("备件更换成功");
		assertTrue(db().loadPcbChange(newCode).getIsupload());
	}

	/** A change whose project the device does not keep opens with a message, as do its project's link and a new change. */
	@Test
	public void detailWithoutLocalProject() throws Exception {
		String oldCode = unique("OLD"), newCode = unique("NEW");
		String pid = project(false, oldCode);
		change(pid, oldCode, newCode);
		openTab(pid);
		waitForRow("list", newCode, true);
		// The change stays on the server while the project is gone locally, so every lookup of the
		// project fails.
		db().deleteProjectById(pid);
		openDetail(newCode);
		assertEquals("未查询到工程信息", toast());
		// Clears the earlier toast, because the next toast carries the same text.
		ShadowToast.reset();
		click(R.id.change_detail_look);
		assertEquals("未查询到工程信息", toast());
		assertTrue(screen() instanceof PcbChangeDetailFragment);
		// the same board scanned, its change asked for from the scan screen
		click(R.id.change_detail_return);
		click(R.id.attach_scan);
		// The board row is stored before the scan so that the scan screen finds it.
		localCode(oldCode, pid);
		scan(R.id.pcbcode_scan, oldCode, "2025-03-04");
		ShadowToast.reset();
		click(R.id.layout_pcb_change);
		assertEquals("未查询到工程信息", toast());
		assertTrue(screen() instanceof PcbChangeDetailFragment);
	}

	/**
	 * Opens the unlock sheet from the detail screen, picks the trial and types the days into the
	 * dialog.
	 */
	private void trial(String days) {
		click(R.id.change_detail_unlock);
		pickSheet("试用解锁");
		trialDays(days);
	}

	/** The unlock is offered only for projects in status 4 or 5; without the module it fails; then permanent. */
	@Test
	public void unlockPermanentlyWhenAllowed() throws Exception {
		String lockedOld = unique("OLD"), oldCode = unique("OLD");
		final String lockedNew = unique("NEW"), newCode = unique("NEW");
		// lockedPid stays at status 1 while pid reaches status 4, so the same sheet shows or hides
		// the permanent unlock.
		String lockedPid = project(false, lockedOld);
		String pid = project(true, oldCode);
		change(lockedPid, lockedOld, lockedNew);
		change(pid, oldCode, newCode);
		openTab(pid);
		waitForRow("list", newCode, true);

		openDetail(lockedNew);
		click(R.id.change_detail_unlock);
		assertNull(button(main.getWindow().getDecorView(), "永久解锁"));
		click(R.id.change_detail_return);

		openDetail(newCode);
		click(R.id.change_detail_unlock);
		pickSheet("永久解锁");
		// No module is listening, so the unlock fails and the change remains locked (unlocktype
		// 1).
		waitToast("通信异常，解锁失败");
		assertEquals(1, (int) db().loadPcbChange(newCode).getUnlocktype());
		UnlockModule module = UnlockModule.start(Constants.UNLOCK_SERVER_PORT);
		try {
			click(R.id.change_detail_unlock);
			pickSheet("永久解锁");
			waitToast("解锁成功");
			assertEquals(UnlockModule.PERMANENT, module.getUnlockDays());
		} finally {
			module.stop();
		}
		PcbChange local = db().loadPcbChange(newCode);
		assertEquals(2, (int) local.getUnlocktype());
		assertFalse(local.getIsunlockupload());
		// After a permanent unlock the new board's status is "1" and its unlock type is 0; a trial
		// would give type 1.
		Pcbcode code = db().loadPcbcode(newCode);
		assertEquals("1", code.getStatus());
		assertEquals(0, (int) code.getUnlockType());
		click(R.id.change_detail_return);

		// The change was already sent by change(), so one tap uploads only the unlock, and the
		// server stores status 2.
		row(newCode).findViewById(R.id.pcbchange_button).performClick();
		waitToast("新板解锁信息上传成功");
		assertEquals(2, serverChange(newCode).getInt("status"));
		assertEquals(View.GONE, row(newCode).findViewById(R.id.pcbchange_button).getVisibility());
	}
}
