/*
 * Exercises the main activity under Robolectric: each of the three tabs opens an inner screen, and
 * the back key pops inner screens before it finishes the activity. The startup version check
 * offers a newer build once, downloads it and starts its install, and shows nothing when the
 * versions match. The tests rely on AppTestCase helpers such as openMain, showTab, inner, idle,
 * waitFor and logIn. The update tests set the version the test server reports, and one of them
 * sets it back to 2.0 in a finally block.
 */
package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alsaza.haierkongtiao.personal.ModifyPwdFragment;
import com.alsaza.haierkongtiao.personal.PersonalCenterFragment;
import com.alsaza.haierkongtiao.project.ProjectDetailFragment;
import com.alsaza.haierkongtiao.project.ProjectListFragment;
import com.alsaza.haierkongtiao.spareparts.PcbChangeDetailFragment;
import com.alsaza.haierkongtiao.spareparts.SparePartsFragment;
import com.alsaza.haierkongtiao.util.MyVolley;
import com.alsaza.haierkt.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's tabs and back key, the update check. */
public class MainScreenTest extends AppTestCase {

	@Test
	public void tabsOpenTheirScreensAndBackLeavesInnerScreensFirst() throws Exception {
		openMain("installer", 0);
		// These three arrays run parallel by tab: for tab TABS[i] the test clicks opens[i],
		// expects roots[i] before the click and opened[i] after it.
		int[] opens = {R.id.project_add, R.id.attach_add, R.id.layout_modify_pwd};
		Class<?>[] roots = {ProjectListFragment.class, SparePartsFragment.class, PersonalCenterFragment.class};
		Class<?>[] opened = {ProjectDetailFragment.class, PcbChangeDetailFragment.class, ModifyPwdFragment.class};
		for (int i = 0; i < TABS.length; i++) {
			showTab(i);
			assertTrue(TABS[i], roots[i].isInstance(inner(i)));
			main.getSupportFragmentManager().findFragmentByTag(TABS[i]).getView().findViewById(opens[i]).performClick();
			idle();
			assertTrue(TABS[i], opened[i].isInstance(inner(i)));
			// Back must pop only the inner screen and leave the activity running, so the next tab
			// can still be tested.
			main.onBackPressed();
			idle();
			assertTrue(TABS[i], roots[i].isInstance(inner(i)));
			assertFalse(main.isFinishing());
		}
		// Once every tab is back at its root screen, one more back press finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedOncePerLaunchAndInstalled() throws Exception {
		// The version is set before openMain so the activity's startup check sees 2.1.
		server.setVersion("2.1");
		try {
			openMain("installer", 0);
			waitFor("update dialog", new Callable<Boolean>() {
				public Boolean call() {
					return updateDialogs().size() == 1;
				}
			});
			updateDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A one-element array lets the anonymous Callable keep the intent it finds, because
			// locals captured by an inner class must be final.
			final Intent[] install = new Intent[1];
			waitFor("install intent", new Callable<Boolean>() {
				public Boolean call() {
					// Started activities are taken off the queue one at a time, so each poll drops
					// any intent that is not ACTION_VIEW until the install intent arrives.
					Intent next = shadowOf(main).getNextStartedActivity();
					if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
						install[0] = next;
					}
					return install[0] != null;
				}
			});
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			File apk = new File(install[0].getData().getPath());
			assertEquals("HaierKongtiao2.0.apk", apk.getName());
			// The first two bytes of the downloaded file must be those of a zip archive, which is
			// the format of an APK.
			byte[] head = new byte[2];
			FileInputStream in = new FileInputStream(apk);
			in.read(head);
			in.close();
			assertEquals("PK", new String(head, "ISO-8859-1"));

			// A second launch must not add another offer: the list of shown dialogs still holds
			// only the first update dialog.
			Robolectric.buildActivity(MainActivity.class).setup();
			waitForReplies();
			assertEquals(1, updateDialogs().size());
		} finally {
			server.setVersion("2.0");
		}
	}

	@Test
	public void equalVersionShowsNothing() throws Exception {
		server.setVersion("2.0");
		logIn("installer", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForReplies();
		assertEquals(0, updateDialogs().size());
	}

	/**
	 * ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; only alerts with
	 * the new-version message are collected.
	 */
	private List<AlertDialog> updateDialogs() {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)
					&& "有新的版本，是否要下载更新？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found.add((AlertDialog) d);
			}
		}
		return found;
	}

	/** Waits until Volley has delivered every reply it was asked for. */
	private void waitForReplies() throws Exception {
		// Reads the private set of in-flight requests of the Volley RequestQueue by reflection.
		// Volley removes a request from this set when the request finishes, so an empty set means
		// every reply has been handled.
		final Set<?> current = ReflectionHelpers.getField(MyVolley.getRequestQueue(), "mCurrentRequests");
		waitFor("replies", new Callable<Boolean>() {
			public Boolean call() {
				// Volley locks this same set when it adds or removes requests, so reading it under
				// that lock does not race Volley's threads.
				synchronized (current) {
					return current.isEmpty();
				}
			}
		});
	}
}
