/*
 * Checks the installer's project list: server projects merged with local ones not yet uploaded,
 * the filter sheet narrowing the list to one status, a pull gesture reloading it, and the database
 * answering while offline. projects() seeds two server projects, one installing and one at status
 * 3, plus one unsent project in the database. Tests read names and row texts through the shared
 * helpers.
 */
package com.alsaza.haierkongtiao.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkt.R;

import java.util.List;

import org.junit.Test;

public class ProjectListTest extends ProjectTestCase {
	/**
	 * Set by projects(), each with a nanoTime suffix so that names from earlier runs on the same
	 * server don't match.
	 */
	private String installing, toUnlock, local;

	/** On the server: one project installing, one ready to unlock; in the database: one not yet uploaded. */
	private void projects() throws Exception {
		long t = System.nanoTime();
		installing = "安装中工程" + t;
		toUnlock = "准备解锁工程" + t;
		local = "本地工程" + t;
		serverProject(installing, null, 0);
		String id = serverProject(toUnlock, null, 0);
		installer("reqlock", id);
		supervisor("checklock", id);
		Project p = new Project();
		// The local id reuses the same nanoTime value. isupload false keeps the project off the
		// server and makes it show as unupload.
		p.setProjectId(String.valueOf(t));
		p.setProjectName(local);
		p.setStatus("1");
		p.setUserid("1");
		p.setIsupload(false);
		db().saveProject(p);
	}

	/** Picks that status in the filter sheet and waits for the list. */
	private void filter(String status) throws Exception {
		main.findViewById(R.id.project_filter).performClick();
		pickSheet(status);
		waitLoaded();
	}

	/** The filter's "准备解锁" shows the project ready to unlock, and only projects at status 3. */
	private void filterToUnlock() throws Exception {
		filter("准备解锁");
		assertTrue(shownNames().contains(toUnlock));
		for (Project p : shown()) {
			assertEquals("3", p.getStatus());
		}
	}

	@Test
	public void serverListByStatusThroughTheFilterMergedWithUnsentLocalOnes() throws Exception {
		projects();
		openList();
		List<String> all = shownNames();
		assertTrue(all.contains(installing) && all.contains(toUnlock) && all.contains(local));
		assertEquals(string(R.string.project_status_installing), rowStatus(installing));
		assertEquals(string(R.string.project_status_tounlock), rowStatus(toUnlock));
		assertEquals(string(R.string.project_status_unupload), rowStatus(local));

		// Filtering to status 3 must drop both the installing server project and the local one.
		filterToUnlock();
		assertFalse(shownNames().contains(installing));
		assertFalse(shownNames().contains(local));
	}

	@Test
	public void pullingTheListRefreshesIt() throws Exception {
		openList();
		String added = unique("新到工程");
		serverProject(added, null, 0);
		// The list was loaded before this project was added, so it is absent until the pull.
		assertFalse(shownNames().contains(added));
		long down = SystemClock.uptimeMillis();
		// The drag goes down from y 100 to 400 and 700 in 50 ms steps, then lifts at 700 after 200
		// ms: a 600 pixel pull on the list.
		int[] ys = {100, 400, 700};
		for (int i = 0; i < ys.length; i++) {
			listView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		listView().dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 50, 700, 0));
		waitLoaded();
		assertTrue(shownNames().contains(added));
	}

	@Test
	public void offlineTheListComesFromTheDatabaseByStatus() throws Exception {
		projects();
		openList();
		// Offline, the installing filter shows the server project at status 1 and the local one,
		// also at 1, but not toUnlock. filterToUnlock then still finds toUnlock, so the online
		// load must have left it in the database.
		setOnline(false);
		filter("安装中");
		assertTrue(shownNames().contains(installing));
		assertTrue(shownNames().contains(local));
		assertFalse(shownNames().contains(toUnlock));
		filterToUnlock();
	}
}
