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
		String o1 = unique("OLD"), o2 = unique("OLD"), o4 = unique("OLD");
		final String n1 = unique("NEW"), n2 = unique("NEW"), n3 = unique("NEW"), n4 = unique("NEW");
		String pid = project(false, o1, o2, o4);
		change(pid, o1, n1);
		change(pid, o2, n2);
		post("project/uplockattach", json("uid", INSTALLER, "projectid", pid, "code", n2, "type", 2, "tryday", 0));
		change(pid, o4, n4);
		// kept locally: n3 recorded offline, n4 unlocked on site but its unlock not yet sent
		db().savePcbChange(new PcbChange(n3, INSTALLER, unique("OLD"), "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "张安装", 1, 0, false, true));
		db().savePcbChange(new PcbChange(n4, INSTALLER, o4, "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "张安装", 3, 30, true, false));
		// another user's change kept on the same device, its new code found by the same search
		db().savePcbChange(new PcbChange(n1 + "9", "99", unique("OLD"), "2025-03-04", "2026-02-03", pid, "p", "c", "青岛",
				"2026-02-03 10:00:00", "李安装", 1, 0, true, true));
		openTab(pid);
		waitForRow("list", n1, true);
		assertTrue(rows().containsAll(java.util.Arrays.asList(n1, n2, n3, n4)));
		assertEquals(1, Collections.frequency(rows(), n4));
		assertEquals(3, (int) db().loadPcbChange(n4).getUnlocktype());
		assertEquals(2, (int) db().loadPcbChange(n2).getUnlocktype());

		click(R.id.attach_filter);
		pickSheet("永久解锁");
		waitForRow("permanent only", n1, false);
		assertTrue(rows().contains(n2));
		click(R.id.attach_filter);
		pickSheet("未解锁");
		waitForRow("locked only", n2, false);
		assertTrue(rows().contains(n1));

		((SearchView) view(R.id.attach_search)).setQuery(n1.substring(4), true);
		assertEquals(Collections.singletonList(n1), rows());
	}

	/** Pulling the list fetches the server's changes again; offline it shows what the database keeps. */
	@Test
	public void pullRefreshesOfflineFromDatabase() throws Exception {
		String o1 = unique("OLD"), o2 = unique("OLD");
		final String n1 = unique("NEW"), n2 = unique("NEW");
		String pid = project(false, o1, o2);
		openTab(pid);
		change(pid, o1, n1);
		assertFalse(rows().contains(n1));
		pull();
		waitForRow("refreshed", n1, true);

		setOnline(false);
		change(pid, o2, n2);
		pull();
		assertTrue(rows().contains(n1));
		assertFalse(rows().contains(n2));

		openTab(null);
		assertEquals("网络不可用，请检查网络连接", toast());
		assertTrue(rows().contains(n1));
		assertFalse(rows().contains(n2));
	}
}
