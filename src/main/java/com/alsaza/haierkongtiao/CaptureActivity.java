/*
 * Runs a camera preview and passes each frame, rotated to portrait, to a ZXing reader limited to
 * QR and common 1D formats. The camera (onResume) and the surface (surfaceCreated) can arrive in
 * either order, so each path starts the preview only once the other is ready. Text of the form
 * code,yyyy-MM-dd returns the code and its date parts to the caller with RESULT_OK, and any other
 * decoded text shows a toast while scanning continues.
 */
package com.alsaza.haierkongtiao;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.alsaza.haierkt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码界面
 * 标签内容：编码,生产日期(yyyy-MM-dd)，如 H1234567890ABCD,2016-03-21
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

	Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the surface exists, so onResume knows whether setPreviewDisplay can be called
	 * yet.
	 */
	private boolean hasSurface;
	private MultiFormatReader reader;
	private Button btn_open,btn_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView=findViewById(R.id.preview_view);
		holder=surfaceView.getHolder();
		holder.addCallback(this);
		btn_open=findViewById(R.id.open);
		btn_close=findViewById(R.id.close);
		btn_open.setOnClickListener(this);
		btn_close.setOnClickListener(this);

		Map<DecodeHintType,Object> hints=new EnumMap<DecodeHintType,Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader=new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera=Camera.open();
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// If the surface came first, surfaceCreated saw no camera, so the preview has to start
		// here.
		if(hasSurface){
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared before stopping and releasing, so no frame is delivered to a
		// released camera.
		if(camera!=null){
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera=null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface=true;
		if(camera!=null){
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface=false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size=camera.getParameters().getPreviewSize();
		// 预览帧为传感器的横向，转90度与竖屏显示一致后再识别
		byte[] rotated=new byte[size.width*size.height];
		for(int y=0;y<size.height;y++){
			for(int x=0;x<size.width;x++){
				// Rotates 90 degrees clockwise: source pixel (x,y) lands in row x, column
				// height-1-y of an image that is height pixels wide. With a 640x480 preview, (0,0)
				// goes to index 479, the end of the first row, and (639,479) goes to index 306720,
				// the start of the last row.
				rotated[x*size.height+size.height-1-y]=data[y*size.width+x];
			}
		}
		// The rotated buffer is size.height wide and size.width tall; the crop spans the whole
		// image and is not mirrored.
		PlanarYUVLuminanceSource source=new PlanarYUVLuminanceSource(rotated, size.height, size.width,
				0, 0, size.height, size.width, false);
		Result result;
		try {
			result=reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// Runs after success and failure alike, clearing what the reader kept from this frame.
			reader.reset();
		}
		String text=result.getText();
		String[] parts=text.split(",");
		// Requires exactly one comma, a non-empty code and a date shaped dddd-dd-dd, which also
		// guarantees the ten characters the substrings below need; month and day values are not
		// range-checked. Because split drops trailing empty strings, text such as ABC, yields one
		// part and is rejected.
		if(parts.length!=2||parts[0].isEmpty()||!parts[1].matches("\\d{4}-\\d{2}-\\d{2}")){
			showToast("无效的条码");
			return;
		}
		camera.setPreviewCallback(null);
		// create may return null, in which case the result is still returned without sound; the
		// player releases itself when playback ends.
		MediaPlayer player=MediaPlayer.create(this, R.raw.beep);
		if(player!=null){
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		String date=parts[1];
		Intent intent=new Intent();
		intent.putExtra("result", text);
		intent.putExtra("pcbcode", parts[0]);
		intent.putExtra("pcbdate", date);
		// Character positions in yyyy-MM-dd: 2 to 4 hold the two-digit year, 5 to 7 the month and
		// 8 to 10 the day.
		intent.putExtra("pyear", date.substring(2, 4));
		intent.putExtra("pmonth", date.substring(5, 7));
		intent.putExtra("pdate", date.substring(8, 10));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		Camera.Parameters parameters=camera.getParameters();
		if(v==btn_open){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}else if(v==btn_close){
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(parameters);
	}

}
