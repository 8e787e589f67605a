package com.alsaza.haierkongtiao.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.alsaza.haierkongtiao.BoardsTestCase;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.project.PcbScanFragment;
import com.alsaza.haierkongtiao.util.Constants;
import com.alsaza.haierkt.R;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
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

	/**
	 * A locked board of a new project at that status, kept in the local database, its label scanned on the
	 * first tab's scan screen; returns its code.
	 */
	private String scanBoard(String name, int status) throws Exception {
		String code = unique("B"), id = serverProject(unique(name), status);
		localCode(code, id, "0", 0, 0);
		scanScreen = openScanScreen(id);
		scanScreen.getView().findViewById(R.id.pcbcode_scan).performClick();
		deliverScan(scanLabel(code + ",2016-03-21"));
		return code;
	}

	private String status() {
		return text(scanScreen.getView(), R.id.pcb_status).replace(" ", "");
	}

	/** Taps the unlock row and returns the ActionSheet's button of that title, null when no sheet opens. */
	private View unlockRow(String title) {
		ShadowToast.reset();
		scanScreen.getView().findViewById(R.id.layout_pcb_unlock).performClick();
		idle();
		return button(main.findViewById(android.R.id.content), title);
	}

	/** Picks "永久解锁" in the sheet. */
	private void unlockPermanently() {
		unlockRow("永久解锁").performClick();
		idle();
	}

	/** Picks "永久解锁" while no module answers right: the unlock fails and the board stays locked. */
	private void unlockFails(String code) throws Exception {
		unlockPermanently();
		waitToast("通信异常，解锁失败");
		assertEquals("未解锁", status());
		assertEquals("0", db().loadPcbcode(code).getStatus());
	}

	/** Picks "试用解锁" in the sheet and confirms the trial dialog with the days typed. */
	private void unlockTrial(String days) {
		unlockRow("试用解锁").performClick();
		idle();
		trialDays(days);
	}

	@Test
	public void permanentUnlockThroughModule() throws Exception {
		// a board not yet changed: the app sends its fixed frame
		module = UnlockModule.start(Constants.UNLOCK_SERVER_PORT, UnlockModule.UNCHANGED, new byte[]{0x62, 0x04});
		String code = scanBoard("永久", 4);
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
		// a changed board (hardware code 12 34 56): the app builds the frame from the module's answer
		module = UnlockModule.start(Constants.UNLOCK_SERVER_PORT);
		String code = scanBoard("试用", 5);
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
		scanBoard("未允许", 1);
		assertNull(unlockRow("永久解锁"));
		assertEquals("工程未允许解锁", toast());
	}

	@Test
	public void failedModuleChangesNothing() throws Exception {
		String code = scanBoard("失败", 4);
		// no module answering
		unlockFails(code);

		// a module that answers every frame with that frame itself
		echo = new ServerSocket(Constants.UNLOCK_SERVER_PORT, 5, InetAddress.getLoopbackAddress());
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
		unlockFails(code);
	}
}
