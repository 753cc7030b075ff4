/*
 * Drives the QR scanner under Robolectric. The first test opens the scanner from MoreActivity,
 * feeds the camera preview callback hand-made frames, and follows the scanned link back into a
 * place detail screen. One helper starts the activity and fires its preview surface callbacks;
 * another paints a QR code into the luminance plane of a frame. The second test checks the torch
 * button and cancelling.
 */
package com.zenvarex.qunawan.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvarex.qunawan.MoreActivity;
import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.Screens;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private static final String LINK = "http://www.travelguide.example/poi/xihu";

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Starts the scanner and lets its preview surface come up, as the device does. */
	private static CaptureActivity scanner(Intent it) {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, it).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder only records callbacks, so each one is called with
		// surfaceCreated here to let the activity react as it would on a device.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	/** A preview frame (YUV 4:2:0) whose luminance plane shows text as a QR code, or nothing. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// YUV 4:2:0 takes 1.5 bytes per pixel, with the luminance plane in the first width×height
		// bytes: a 640×480 preview needs 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 255 is white, so only the dark modules of the code need drawing afterwards.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			// Centres the 240-pixel code: on a 640×480 preview it starts at column 200, row 120; a
			// preview smaller than 240 pixels would give negative offsets.
			int left = (size.width - 240) / 2, top = (size.height - 240) / 2;
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					if (qr.get(x, y)) {
						// Row-major index into the luminance plane; dark modules become 0.
						data[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void aFrameHoldingAPlaceLinkEndsInThatPlacesDetail() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.layoutPlanarCode).performClick();
		Intent scan = shadowOf(more).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		final CaptureActivity capture = scanner(scan);
		// An empty frame goes first: after 300 ms for decoding and a run of the main looper's
		// queue, the scanner must still be open.
		shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, null));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(capture.isFinishing());

		shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, LINK));
		// Decoding runs off the main thread, so waitFor polls until the activity is finishing.
		Screens.waitFor(() -> capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(LINK, result.getStringExtra("result"));

		// Handing the result back to MoreActivity must open the place detail screen and set
		// StorageVO.poicode to the last path part of the link, "xihu".
		shadowOf(more).receiveResult(scan, Activity.RESULT_OK, result);
		Intent detail = shadowOf(more).getNextStartedActivity();
		assertEquals("com.zenvarex.qunawan.PoiDetailActivity", detail.getComponent().getClassName());
		assertEquals("xihu", StorageVO.poicode);
	}

	@Test
	public void theLightTogglesTheTorchAndCancelLeavesWithoutAResult() {
		CaptureActivity capture = scanner(new Intent());
		Button light = (Button) capture.findViewById(R.id.btn_open_light);
		// The first click turns the torch on and changes the button label; the second click turns
		// the flash off.
		light.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, capture.camera.getParameters().getFlashMode());
		assertEquals("关灯", light.getText().toString());
		light.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, capture.camera.getParameters().getFlashMode());

		// Cancel ends the scan with RESULT_CANCELED.
		capture.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
