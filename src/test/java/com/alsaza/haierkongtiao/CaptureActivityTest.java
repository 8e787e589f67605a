/*
 * Feeds generated camera frames of labels to CaptureActivity and checks what it returns.
 * "code,date" text is split into the code and the date parts. Any other text is refused with a
 * toast, and the activity stays open for further frames.
 */
package com.alsaza.haierkongtiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CaptureActivityTest extends BoardsTestCase {

	@Test
	public void labelGivesCodeAndDate() throws Exception {
		Intent result = scanLabel("H1234567890ABCD,2016-03-21");
		assertEquals("H1234567890ABCD,2016-03-21", result.getStringExtra("result"));
		assertEquals("H1234567890ABCD", result.getStringExtra("pcbcode"));
		assertEquals("2016-03-21", result.getStringExtra("pcbdate"));
		// The year comes back as its last two digits, so 2016 gives 16; month and day keep their
		// leading zeros.
		assertEquals("16", result.getStringExtra("pyear"));
		assertEquals("03", result.getStringExtra("pmonth"));
		assertEquals("21", result.getStringExtra("pdate"));
	}

	@Test
	public void otherTextIsRefusedAndScanningGoesOn() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// A QR label whose text is not code,date shows the invalid-code toast without finishing
		// the activity.
		shadowOf(capture.camera).invokePreviewCallback(frame("http://example.com/x", BarcodeFormat.QR_CODE));
		idle();
		assertEquals("无效的条码", toast());
		assertFalse(capture.isFinishing());
		// A second frame on the same activity: a valid label now finishes it with RESULT_OK and
		// the code before the comma.
		shadowOf(capture.camera).invokePreviewCallback(frame("H42,2017-01-02", BarcodeFormat.QR_CODE));
		idle();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("H42", shadowOf(capture).getResultIntent().getStringExtra("pcbcode"));
	}
}
