/*
 * Scans QR codes from the camera preview. Once the surface exists, initCamera opens the camera,
 * starts a decode HandlerThread and requests a single preview frame. decode reports back to
 * mHandler on the main thread, which either finishes with the text or requests the next frame, so
 * only one frame is in flight. A separate autofocus loop re-arms itself 1500 ms after each focus.
 * closeCamera, run on every pause, stops both loops and releases the camera.
 */
package com.zenvarex.qunawan.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Tools;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描: shows the camera preview, decodes its frames with zxing on a thread of its own and
 * returns RESULT_OK with the decoded text in the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private static final String TAG = "CaptureActivity";

	Camera camera;
	/**
	 * True while the preview surface exists, so onResume can open the camera at once instead of
	 * waiting for surfaceCreated.
	 */
	private boolean hasSurface = false;
	private boolean lightOn = false;
	private Button btnOpenLight;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		btnOpenLight = (Button) findViewById(R.id.btn_open_light);
		btnOpenLight.setOnClickListener(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// If the surface survived the pause, hasSurface is still true and the camera is reopened
		// here; otherwise surfaceCreated opens it when the holder calls back.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
		MobileProbe.onResume(this, "二维码扫描页面");
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
		MobileProbe.onPause(this, "二维码扫描页面");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	// 打开摄像头并开始取景，预览帧交给解码线程
	private void initCamera(SurfaceHolder holder) {
		// Camera.open returns null when there is no back camera, and open or preview calls can
		// throw. Any failure lands in the catch, where closeCamera undoes whatever part was set
		// up.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates only what the SurfaceView shows; the bytes passed to onPreviewFrame keep the
			// sensor's orientation and are decoded unrotated.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			decodeThread = new HandlerThread("decode");
			decodeThread.start();
			decodeHandler = new Handler(decodeThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == R.id.decode) {
						decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					}
				}
			};
			// One-shot callback: exactly one frame arrives, and the next is requested only after
			// decode reports failure.
			requestFrame();
			autoFocus();
		} catch (Exception e) {
			Log.d(TAG, "initCamera>>>>>>" + e);
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			closeCamera();
		}
	}

	private void closeCamera() {
		mHandler.removeMessages(R.id.auto_focus);
		if (decodeThread != null) {
			// quit discards frames still queued. A decode already running still posts to mHandler,
			// and a failure then reaches requestFrame, which does nothing while camera is null.
			decodeThread.quit();
			decodeThread = null;
		}
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			// Releasing the camera turns the torch off, so the flag and button text are reset to
			// match.
			lightOn = false;
			btnOpenLight.setText("开灯");
		}
	}

	// 请求下一帧预览画面
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private void autoFocus() {
		try {
			camera.autoFocus(autoFocusCallback);
		} catch (RuntimeException e) {
			Log.d(TAG, "autoFocus>>>>>>" + e);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// The size read from the camera tells decode how to slice the bytes. In the default
			// NV21 format a 640x480 frame starts with its 307200-byte luminance plane.
			Camera.Size size = cam.getParameters().getPreviewSize();
			if (decodeHandler != null) {
				decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			// Re-arms focus through mHandler after 1500 ms instead of calling autoFocus from
			// inside the callback.
			mHandler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
		}
	};

	// 解码线程：预览帧为 YUV 格式，其亮度平面即黑白图像
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Offsets 0 and the full width and height crop nothing, so the whole frame is
			// searched, not just the square ViewfinderView draws.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		} catch (RuntimeException e) {
			Log.d(TAG, "decode>>>>>>" + e);
		} finally {
			reader.reset();
		}
		if (result != null) {
			mHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			// Each failed frame makes the main thread request another, so scanning continues until
			// a code is read or the camera closes.
			mHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * Built by the no-argument Handler constructor while the activity is constructed, so it runs
	 * on the main looper; resource ids serve as distinct message codes.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Log.d(TAG, "decode_succeeded>>>>>>" + msg.obj);
				Intent data = new Intent();
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				requestFrame();
			} else if (msg.what == R.id.auto_focus && camera != null) {
				autoFocus();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_cancel_scan:
				finish();
				break;
			case R.id.btn_open_light:// 开关闪光灯
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					// lightOn flips only after setParameters succeeds; if it throws, the catch
					// leaves the flag and text unchanged.
					params.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					lightOn = !lightOn;
					btnOpenLight.setText(lightOn ? "关灯" : "开灯");
				}
				break;
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
}
