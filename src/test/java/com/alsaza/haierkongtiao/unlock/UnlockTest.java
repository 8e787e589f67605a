package com.alsaza.haierkongtiao.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaza.haierkongtiao.BoardsTestCase;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.project.PcbScanFragment;
import com.alsaza.haierkt.R;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UnlockModule;

/** Unlocking a board from the scan screen through the Wi-Fi module stand-in on 127.0.0.1:2880. */
public class UnlockTest extends BoardsTestCase {

	private UnlockModule module;
	private ServerSocket echo;
	private PcbScanFragment scanScreen;

	@After
	public void stopModule() throws Exception {
		if (module != null) {
			module.stop();
		}
		if (echo != null) {
			echo.close();
		}
	}

	/** Opens the scan screen of the first tab and scans the label of a board of the local database. */
	private void scanBoard(String code) throws Exception {
		if (main == null) {
			openMain();
			inner().getView().findViewById(R.id.project_scan).performClick();
			scanScreen = waitInner(PcbScanFragment.class);
		}
		scanScreen.getView().findViewById(R.id.pcbcode_scan).performClick();
		deliverScan(scanLabel(code + ",2016-03-21"));
	}

	private String status() {
		return ((TextView) scanScreen.getView().findViewById(R.id.pcb_status)).getText().toString().replace(" ", "");
	}

	private static Button find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Taps the unlock row and returns the ActionSheet's button of that title, null when no sheet opens. */
	private Button unlockRow(String title) {
		ShadowToast.reset();
		scanScreen.getView().findViewById(R.id.layout_pcb_unlock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return find(main.findViewById(android.R.id.content), title);
	}

	/** Picks "永久解锁" in the sheet. */
	private void unlockPermanently() {
		unlockRow("永久解锁").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks "试用解锁" in the sheet and confirms the trial dialog with the days typed. */
	private void unlockTrial(String days) {
		unlockRow("试用解锁").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_trial_day)).setText(days);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	@Test
	public void permanentUnlockThroughModule() throws Exception {
		String id = serverProject(unique("永久"), 4);
		String code = unique("P");
		localCode(code, id, "0", 0, 0);
		// a board not yet changed: the app sends its fixed frame
		module = UnlockModule.start(2880, UnlockModule.UNCHANGED, new byte[]{0x62, 0x04});
		scanBoard(code);
		assertEquals("未解锁", status());
		unlockPermanently();
		waitToast("解锁成功");
		assertEquals(UnlockModule.PERMANENT, module.getUnlockDays());
		assertEquals("已解锁永久解锁", status());
		Pcbcode saved = db().loadPcbcode(code);
		assertEquals("1", saved.getStatus());
		assertEquals(0, (int) saved.getUnlockType());

		// a permanently unlocked board is not unlocked again
		assertNull(unlockRow("永久解锁"));
		assertEquals("已永久解锁", toast());
	}

	@Test
	public void trialUnlockTakesOneTo365Days() throws Exception {
		String id = serverProject(unique("试用"), 5);
		String code = unique("T");
		localCode(code, id, "0", 0, 0);
		// a changed board (hardware code 12 34 56): the app builds the frame from the module's answer
		module = UnlockModule.start(2880);
		scanBoard(code);
		unlockTrial("");
		assertEquals("请输入试用天数", toast());
		unlockTrial("0");
		assertEquals("试用天数1~365", toast());
		unlockTrial("366");
		assertEquals("试用天数1~365", toast());
		assertEquals(0, module.getUnlockDays());
		assertEquals("0", db().loadPcbcode(code).getStatus());

		unlockTrial("365");
		waitToast("解锁成功");
		assertEquals(365, module.getUnlockDays());
		assertEquals("已解锁试用解锁365天", status());
		Pcbcode saved = db().loadPcbcode(code);
		assertEquals("1", saved.getStatus());
		assertEquals(1, (int) saved.getUnlockType());
		assertEquals(365, (int) saved.getTryday());
	}

	@Test
	public void onlyWhenProjectMayBeUnlocked() throws Exception {
		String id = serverProject(unique("未允许"), 1);
		String code = unique("N");
		localCode(code, id, "0", 0, 0);
		scanBoard(code);
		assertNull(unlockRow("永久解锁"));
		assertEquals("工程未允许解锁", toast());
	}

	@Test
	public void failedModuleChangesNothing() throws Exception {
		String id = serverProject(unique("失败"), 4);
		String code = unique("F");
		localCode(code, id, "0", 0, 0);
		scanBoard(code);
		// no module answering
		unlockPermanently();
		waitToast("通信异常，解锁失败");
		assertEquals("未解锁", status());
		assertEquals("0", db().loadPcbcode(code).getStatus());

		// a module that answers every frame with that frame itself
		echo = new ServerSocket(2880, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = echo.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					byte[] frame = new byte[14];
					while (true) {
						in.readFully(frame);
						out.write(frame);
					}
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		unlockPermanently();
		waitToast("通信异常，解锁失败");
		assertEquals("未解锁", status());
		assertEquals("0", db().loadPcbcode(code).getStatus());
	}
}
