/*
 * Scans QR codes from the camera preview and opens the decoded text in IndividualCenterBrowser,
 * passing it as a url together with a category taken from the url's path. The camera opens in
 * onResume and is released in onPause, and the SurfaceHolder callbacks track whether the preview
 * surface exists. The preview starts once both camera and surface are present, whichever arrives
 * last. Each preview frame is decoded, and the first success detaches the callback, launches the
 * browser and finishes.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;

import java.io.IOException;

/**
 * 
 * @Description: 扫描二维码，扫到的内容在网页里打开
 * @FileName CaptureActivity.java
 *
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Context context;
	private ImageButton back;
	private TextView title;
	private Button rightBtn;
	private SurfaceView previewView; //相机预览
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume and surfaceCreated know
	 * which of them should start the preview.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		context = this;
		back = (ImageButton) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title_content);
		rightBtn = (Button) findViewById(R.id.right_btn);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		title.setText(R.string.capture_title);
		rightBtn.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		holder = previewView.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opening throws a RuntimeException when the camera is unavailable, so the screen
			// closes instead of running without one.
			camera = Camera.open();
		} catch (RuntimeException e) {
			//相机被禁用或被占用
			Toast.makeText(context, R.string.capture_ban, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame afterwards, and nulling camera stops surfaceCreated from starting a
			// preview on it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Needs a non-null camera and a created surface; if binding the display fails, the error is
	 * only printed and the preview still starts.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每一帧预览（NV21）都解码，没有二维码就继续扫
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame at the current preview size is the luminance region, with no cropping
		// and no horizontal flip.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			// A frame with no readable code throws ReaderException and the method returns to wait
			// for the next frame; reset in finally clears the reader either way.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			reader.reset();
		}
		// The callback is cleared first so a later frame cannot launch a second browser before
		// finish takes effect.
		camera.setPreviewCallback(null);
		String url = result.getText();
		Intent intent = new Intent(context, IndividualCenterBrowser.class);
		intent.putExtra("url", url);
		intent.putExtra("source", getSource(url));
		startActivity(intent);
		finish();
	}

	/**
	 * 按网址的路径判断二维码的类型：会员、活动、车型详情，其他
	 */
	private String getSource(String url) {
		// Only the path is checked, in this order, so a path holding both leaguer and event counts
		// as member; for example /a/event/5 gives QRCODE_EVENT, and a url with no path gives
		// QRCODE_OTHER.
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return Constant.QRCODE_OTHER;
		}
		if (path.contains("leaguer")) {
			return Constant.QRCODE_MUMBER;
		}
		if (path.contains("event")) {
			return Constant.QRCODE_EVENT;
		}
		if (path.contains("item")) {
			return Constant.QRCODE_ITEM;
		}
		return Constant.QRCODE_OTHER;
	}
}
