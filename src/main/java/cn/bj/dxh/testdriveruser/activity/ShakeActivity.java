/*
 * Runs a shake-to-draw prize screen. The accelerometer listener is attached only while the screen
 * is in the foreground. When any axis passes a threshold, it asks the server for a result URL
 * once. On success it opens that URL in a browser screen and closes itself. On failure it shows
 * the error and re-arms the shake.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;

/**
 * 
 * @Description: 摇一摇抽奖
 * @FileName ShakeActivity.java
 *
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {
	/**
	 * Compared to the absolute value of each axis on its own. Accelerometer readings include
	 * gravity of about 9.8 m/s², so a device lying still stays under 17.
	 */
	private static final int SHAKE_THRESHOLD = 17; //加速度超过这个值算摇了一次
	private Context context;
	private ImageButton back;
	private TextView title;
	private Button rightBtn;
	private SensorManager sensorManager;
	/**
	 * Blocks repeat requests while one is pending. Set in shake and cleared only in the failure
	 * callback.
	 */
	private boolean isShaking = false; //正在请求摇奖结果
	private MyDialog progressDialog = new MyDialog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		context = this;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		back = (ImageButton) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title_content);
		rightBtn = (Button) findViewById(R.id.right_btn);
		title.setText(R.string.shake_title);
		rightBtn.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with unregistering in onPause, so no sensor events arrive
		// while the screen is hidden.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// One axis over the limit is enough. For example x=3, y=18, z=5 triggers because 18 > 17.
		if (!isShaking && (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD)) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇奖：中奖打开奖品页面，否则提示
	 */
	private void shake() {
		// Checked before isShaking is set, so with no network every strong reading toasts again
		// rather than locking.
		if (!NetUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.net_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		isShaking = true;
		progressDialog.show();
		User user = DBUtil.getUser(context);
		ServerDataControler.shakUrl(user.getToken(), "shake", new ServerCallBack() {
			@Override
			public void onSuccess(Object object) {
				progressDialog.dismiss();
				Intent intent = new Intent(context, IndividualCenterBrowser.class);
				intent.putExtra("url", object.toString());
				intent.putExtra("source", "shake");
				startActivity(intent);
				// On success the flag stays true and the activity finishes, so no second request
				// starts from this screen.
				finish();
			}

			@Override
			public void onFail(String errorCode) {
				progressDialog.dismiss();
				Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
				// Clearing the flag lets the next shake over the threshold retry.
				isShaking = false;
			}
		});
	}
}
