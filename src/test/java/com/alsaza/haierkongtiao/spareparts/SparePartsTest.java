package com.alsaza.haierkongtiao.spareparts;

import static org.junit.Assert.*;

import android.widget.SearchView;

import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkt.R;

import java.util.Collections;

import org.junit.Test;

/** The spare-parts list of the installer. */
public class SparePartsTest extends SparePartsCase {

	/** Server changes by unlock state through the filter sheet, merged with unsent local ones; search by new code. */
	@Test
	public void listFiltersMergesAndSearches() throws Exception {
		String lockedOld = unique("OLD"), permanentOld = unique("OLD"), unsentUnlockOld = unique("OLD");
		final String lockedNew = unique("NEW"), permanentNew = unique("NEW"), offlineNew = unique("NEW"), unsentUnlockNew = unique("NEW");
		String pid = project(false, lockedOld, permanentOld, unsentUnlockOld);
		change(pid, lockedOld, lockedNew);
		change(pid, permanentOld, permanentNew);
		post("project/uplockattach", json("uid", INSTALLER, "projectid", pid, "code", permanentNew, "type", 2, "tryday", 0));
		change(pid, unsentUnlockOld, unsentUnlockNew);
		// kept locally: offlineNew recorded offline, unsentUnlockNew unlocked on site but its unlock not yet sent
		db().savePcbChange(new PcbChange(offlineNew, INSTALLER, unique("OLD"), "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "张安装", 1, 0, false, true));
		db().savePcbChange(new PcbChange(unsentUnlockNew, INSTALLER, unsentUnlockOld, "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "张安装", 3, 30, true, false));
		// another user's change kept on the same device, its new code found by the same search
		db().savePcbChange(new PcbChange(lockedNew + "9", "99", unique("OLD"), "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "李安装", 1, 0, true, true));
		openTab(pid);
		waitForRow("list", lockedNew, true);
		assertTrue(rows().containsAll(java.util.Arrays.asList(lockedNew, permanentNew, offlineNew, unsentUnlockNew)));
		assertEquals(1, Collections.frequency(rows(), unsentUnlockNew));
		assertEquals(3, (int) db().loadPcbChange(unsentUnlockNew).getUnlocktype());
		assertEquals(2, (int) db().loadPcbChange(permanentNew).getUnlocktype());

		click(R.id.attach_filter);
		pickSheet("永久解锁");
		waitForRow("permanent only", lockedNew, false);
		assertTrue(rows().contains(permanentNew));
		click(R.id.attach_filter);
		pickSheet("未解锁");
		waitForRow("locked only", permanentNew, false);
		assertTrue(rows().contains(lockedNew));

		((SearchView) view(R.id.attach_search)).setQuery(lockedNew.substring(4), true);
		assertEquals(Collections.singletonList(lockedNew), rows());
	}

	/** Pulling the list fetches the server's changes again; offline it shows what the database keeps. */
	@Test
	public void pullRefreshesOfflineFromDatabase() throws Exception {
		String pulledOld = unique("OLD"), unseenOld = unique("OLD");
		final String pulledNew = unique("NEW"), unseenNew = unique("NEW");
		String pid = project(false, pulledOld, unseenOld);
		openTab(pid);
		change(pid, pulledOld, pulledNew);
		assertFalse(rows().contains(pulledNew));
		pull();
		waitForRow("refreshed", pulledNew, true);

		setOnline(false);
		change(pid, unseenOld, unseenNew);
		pull();
		assertTrue(rows().contains(pulledNew));
		assertFalse(rows().contains(unseenNew));

		openTab(null);
		assertEquals("网络不可用，请检查网络连接", toast());
		assertTrue(rows().contains(pulledNew));
		assertFalse(rows().contains(unseenNew));
	}
}
