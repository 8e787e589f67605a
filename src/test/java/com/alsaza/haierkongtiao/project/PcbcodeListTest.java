/*
 * Covers a project's board-code list. The list merges the codes the server holds for a project
 * with the unlock states kept on the device, and shows an unlocked/total count. While the
 * project's status allows it, a scan adds a new code locally; a code already listed is refused.
 * Each test creates its own uniquely named server project and reaches the list through the project
 * detail screen.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.haierkongtiao.BoardsTestCase;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkt.R;

import java.util.concurrent.Callable;

import org.junit.Test;

public class PcbcodeListTest extends BoardsTestCase {

	/**
	 * Logs in as the installer, opens the named project from tab 0, then opens its code list from
	 * the detail screen.
	 */
	private PcbcodeListFragment openCodeList(String name) throws Exception {
		openMain("installer", 0);
		openProject(name);
		waitInner(ProjectDetailFragment.class).getView().findViewById(R.id.project_device_code).performClick();
		return waitInner(PcbcodeListFragment.class);
	}

	private String number(PcbcodeListFragment list) {
		return text(list.getView(), R.id.pcbcode_number);
	}

	/** code -> status text of each row, in order. */
	private String rows(PcbcodeListFragment list) {
		// Rows are built straight from the adapter with no recycled view, so rows outside the
		// visible area are included too.
		ListView lv = (ListView) list.getView().findViewById(R.id.xlv_pcbcode);
		ListAdapter a = wrapped(lv);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			s.append(((TextView) row.findViewById(R.id.tv_pcb_code)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.tv_pcb_status)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void listMergesServerCodesWithLocalUnlocks() throws Exception {
		String name = unique("码表");
		String trial = unique("A"), permanent = unique("B"), locked = unique("C"), untyped = unique("D");
		String id = serverProject(name, 4, trial, permanent, locked, untyped);
		// One code is unlocked on the server as permanent (type 0); the other unlocks exist only
		// on the device.
		post("project/uplockcode", json("uid", "1", "projectid", id, "code", permanent, "type", 0));
		localCode(trial, id, "1", 1, 30);
		localCode(untyped, id, "1", null, null); // unlocked with no type: shown as permanent

		final PcbcodeListFragment list = openCodeList(name);
		// "(3/4)" means three of the four codes are unlocked: the one unlocked on the server plus
		// the two unlocked locally, while the locked code stays locked.
		waitFor("codes listed", new Callable<Boolean>() {
			public Boolean call() {
				return number(list).equals("(3/4)");
			}
		});
		// status 4: the codes may no longer be added to
		assertEquals(View.GONE, list.getView().findViewById(R.id.pcbcode_add).getVisibility());
		assertEquals(trial + "=已解锁  试用解锁30天;" + permanent + "=已解锁  永久解锁;" + locked + "=未解锁;" + untyped + "=已解锁  永久解锁;", rows(list));
		// The local trial unlock keeps status "1" after the merge, and no duplicate rows are
		// added: the project still has four codes.
		assertEquals("1", db().loadPcbcode(trial).getStatus());
		assertEquals(4, db().queryPcbcode("where projectid=?", id).size());
	}

	@Test
	public void scanAddsCodeWhileEditableAndRefusesListedOne() throws Exception {
		String name = unique("加码");
		String old = unique("X"), added = unique("N");
		String id = serverProject(name, 1, old);
		final PcbcodeListFragment list = openCodeList(name);
		waitFor("codes listed", new Callable<Boolean>() {
			public Boolean call() {
				return number(list).equals("(0/1)");
			}
		});
		View add = list.getView().findViewById(R.id.pcbcode_add);
		// At status 1 the project can still be added to, so the add button is shown.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		deliverScan(scanLabel(added + ",2016-05-06"));
		assertEquals("(0/2)", number(list));
		assertEquals(old + "=未解锁;" + added + "=未解锁;", rows(list));
		// The added code is stored locally with the project's id and the label's date, and is
		// marked as not uploaded.
		Pcbcode saved = db().loadPcbcode(added);
		assertEquals(id, saved.getProjectid());
		assertEquals("2016-05-06", saved.getProtime());
		assertFalse(saved.getIsupload());

		add.performClick();
		// Scanning a code already in the list gives the exists toast and changes neither the count
		// nor the stored rows.
		deliverScan(scanLabel(old + ",2016-03-21"));
		assertEquals("二维码已存在", toast());
		assertEquals("(0/2)", number(list));
		assertEquals(2, db().queryPcbcode("where projectid=?", id).size());
	}
}
