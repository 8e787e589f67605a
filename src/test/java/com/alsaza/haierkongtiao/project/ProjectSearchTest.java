/*
 * Checks the list's search box. One query must find one project by its name and another by its
 * board code, online through the server and offline through the database. A query matching nothing
 * must show the no-result toast and leave the list empty.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProjectSearchTest extends ProjectTestCase {
	private String key, byName, byCode, codeProjectId;

	/** One project whose name holds the key, another whose board code holds it. */
	private void projects() throws Exception {
		// The nanoTime digits appear in byName's name and inside byCode's board code (KT + key +
		// A), so one query matches the two projects by different fields.
		key = String.valueOf(System.nanoTime());
		byName = "名称含" + key;
		byCode = unique("按板码工程");
		serverProject(byName, null, 0);
		codeProjectId = serverProject(byCode, "KT" + key + "A", 0);
	}

	private void search(String text) {
		((SearchView) main.findViewById(R.id.project_search)).setQuery(text, true);
	}

	@Test
	public void searchFindsByNameAndByBoardCode() throws Exception {
		projects();
		openList();
		search(key);
		// Requiring exactly two rows rules out stray matches from other projects.
		waitFor("only both found", new Callable<Boolean>() {
			public Boolean call() {
				return shown().size() == 2 && shownNames().contains(byName) && shownNames().contains(byCode);
			}
		});
		search("无此工程" + key);
		waitToast(R.string.toast_query_no_result);
		assertEquals(0, shown().size());
	}

	@Test
	public void offlineSearchLooksInTheDatabase() throws Exception {
		projects();
		openList();
		// Offline, the search can only see codes in the database, so the code is saved there with
		// its project id.
		Pcbcode code = new Pcbcode("KT" + key + "A");
		code.setProjectid(codeProjectId);
		code.setStatus("0");
		code.setIsupload(true);
		db().savePcbcode(code);
		setOnline(false);
		search(key);
		assertTrue(shownNames().contains(byName));
		assertTrue(shownNames().contains(byCode));
		assertEquals(2, shown().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		search("无此工程" + key);
		waitToast(R.string.toast_query_no_result);
		assertEquals(0, shown().size());
		// a list filtered online keeps only that status in the database: a code whose project went is skipped
		setOnline(true);
		// Both projects sit at status 1, so after a status-3 filter the database holds neither and
		// the offline search finds no result.
		main.findViewById(R.id.project_filter).performClick();
		pickSheet("准备解锁");
		waitLoaded();
		setOnline(false);
		search(key);
		waitToast(R.string.toast_query_no_result);
	}
}
