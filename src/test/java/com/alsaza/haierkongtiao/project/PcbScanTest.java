/*
 * Checks the board-code scan screen. A scanned "code,date" label is looked up among the codes
 * stored on the device, and its production date and lock state are shown. From a found code the
 * user can open its project or start a part change for it. BoardsTestCase supplies the server
 * project, the local code rows, the screen opening and the delivery of the scan result.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;

import com.alsaza.haierkongtiao.BoardsTestCase;
import com.alsaza.haierkongtiao.spareparts.PcbChangeDetailFragment;
import com.alsaza.haierkt.R;

import org.junit.Test;

public class PcbScanTest extends BoardsTestCase {

	private PcbScanFragment scanScreen;

	/**
	 * Always reads from the current scanScreen, which must be reassigned whenever the screen is
	 * shown again, as after returning from another screen.
	 */
	private String text(int id) {
		return text(scanScreen.getView(), id);
	}

	/**
	 * Clicks the scan button, then hands back the label as the scanner's result.
	 */
	private void scan(String label) throws Exception {
		scanScreen.getView().findViewById(R.id.pcbcode_scan).performClick();
		deliverScan(scanLabel(label));
	}

	@Test
	public void showsStoredStateOrUnknown() throws Exception {
		String id = serverProject(unique("扫描"), 4);
		String locked = unique("L"), permanent = unique("P"), trial = unique("T"), untyped = unique("N");
		// As the asserts below show, status "0" is displayed as locked; status "1" with 1 and 45
		// as a 45-day trial; status "1" with 0 and 0, or with nulls, as permanent.
		localCode(locked, id, "0", 0, 0);
		localCode(permanent, id, "1", 0, 0);
		localCode(untyped, id, "1", null, null);
		localCode(trial, id, "1", 1, 45);
		scanScreen = openScanScreen(id);

		// A code not stored for any project gets the not-found toast.
		scan(unique("U") + ",2016-03-21");
		assertEquals("未查询到工程信息", toast());

		scan(locked + ",2016-04-05");
		assertEquals(locked, text(R.id.pcb_machine_no));
		assertEquals("2016-04-05", text(R.id.pcb_prodate));
		assertEquals("未解锁", text(R.id.pcb_status));
		scan(permanent + ",2016-03-21");
		assertEquals("已解锁  永久解锁", text(R.id.pcb_status));
		scan(trial + ",2016-03-21");
		assertEquals("已解锁  试用解锁45天", text(R.id.pcb_status));
		// an unlocked code with no type is taken as permanent, as the unlock button takes it
		scan(untyped + ",2016-03-21");
		assertEquals("已解锁  永久解锁", text(R.id.pcb_status));
	}

	@Test
	public void opensProjectAndStartsPartChange() throws Exception {
		String name = unique("看工程");
		String code = unique("C");
		String id = serverProject(name, 4);
		scanScreen = openScanScreen(id);
		localCode(code, id, "0", 0, 0);
		scan(code + ",2016-03-21");

		scanScreen.getView().findViewById(R.id.layout_pcb_look).performClick();
		ProjectDetailFragment detail = waitInner(ProjectDetailFragment.class);
		assertEquals(name, text(detail.getView(), R.id.project_et_name));

		main.onBackPressed();
		idle();
		// After back, the scan screen is fetched again, and the code scanned earlier must still be
		// shown.
		scanScreen = waitInner(PcbScanFragment.class);
		assertEquals(code, text(R.id.pcb_machine_no));
		scanScreen.getView().findViewById(R.id.layout_pcb_change).performClick();
		PcbChangeDetailFragment change = waitInner(PcbChangeDetailFragment.class);
		assertEquals(code, text(change.getView(), R.id.change_detail_oldcode));
		assertEquals("2016-03-21", text(change.getView(), R.id.change_detail_prodate_old));
		assertEquals(name, text(change.getView(), R.id.change_detail_project));

		// the project gone from the device: a message, and the scan screen stays
		main.onBackPressed();
		idle();
		scanScreen = waitInner(PcbScanFragment.class);
		// The project is deleted after the scan, so the lookup done when the button is clicked is
		// what is tested.
		db().deleteProjectById(id);
		scanScreen.getView().findViewById(R.id.layout_pcb_look).performClick();
		idle();
		assertEquals("未查询到工程信息", toast());
		// The same scan screen instance must still be on top of tab 0.
		assertEquals(scanScreen, inner(0));
	}
}
