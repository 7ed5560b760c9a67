/*
 * Runs the login screen, where the user enters a phone number and either a password or an SMS
 * code. Login sends the credentials and the last received location to the server, stores the
 * returned user and its detail in the local database, then closes the screen. Requesting a code
 * starts a 60-second countdown on the button and saves its start time in shared preferences, so
 * initData can resume the remaining time after a pause. It also registers an SMS content observer
 * for the code field, which onDestroy unregisters. onResume closes the screen when a stored user
 * already has a token.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.SmsContent;
import cn.bj.dxh.testdriveruser.utils.TimeCount;
import cn.bj.dxh.testdriveruser.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity{

	private String TAG = LoginActivity.class.getSimpleName();
	private TextView title;
	private EditText phone;
	private EditText verificationCode;
	private Button verificationBtn;
	private Button loginBtn;
	private Button codeLogin;
	private Button regist;
	private ImageButton loginBack;
	private Context context;
	private SmsContent content;
	private TimeCount time;
	/**
	 * Set as strings by MyLocationListener and stay null until the first fix arrives; userLogin
	 * receives whatever values are held at tap time.
	 */
	private String latitude;
	private String longitude;
	
	// true: 密码登录, false: 验证码登录
	private Boolean Cipher = true;
	/**
	 * Tracks whether `content` is currently registered, so onDestroy and the next code request
	 * unregister only an observer that was registered.
	 */
	private boolean smsAvailable = false;
	private MyDialog progress;
	private BDLocationListener myListener;

	/**
	 * context must be assigned before getView, because getView reads preferences through it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progress = new MyDialog(this);
		context = this;
		getView();
		initLocal();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsAvailable) {
			context.getContentResolver().unregisterContentObserver(content);
		}
	}

	private void initLocal() {
		// Kept in a field so the login tap can request the location again with the same listener.
		myListener = new MyLocationListener();
		Utils.getLocal(context, myListener);
		
	}

	private void setListener() {
		loginBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		verificationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a network only a long toast is shown; no countdown starts and no
				// observer is registered.
				if (NetUtils.isNetworkAvailable(context)) {
					String phone = LoginActivity.this.phone.getText().toString();
					if (LoginActivity.this.checkPhone(phone)) {
						// 保存手机号码
						SharedPreferencesUtils.setPhoneNum(context, phone);
						Toast.makeText(context, context.getResources().getString(R.string.regist_repair_verification_code_send_tip),
								Toast.LENGTH_SHORT).show();
						// 设置获得验证码时间
						SharedPreferencesUtils.setLoginTime(context, System.currentTimeMillis());
						// 设置验证码不可点击
						verificationBtn.setClickable(false);
						// 设置倒计时
						time = new TimeCount(60000, 1000, verificationBtn, context);
						// The login time saved just above lets initData restart this countdown
						// with the remaining time after the activity resumes.
						time.start();
						// 添加收信息
						// The observer of an earlier tap is unregistered before a new one takes its place.
						if (smsAvailable) {
							context.getContentResolver().unregisterContentObserver(content);
						}
						smsAvailable = true;
						content = new SmsContent(LoginActivity.this, new Handler(), verificationCode);
						context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
						// A successful send is only logged; a failure message is looked up in
						// Constant.ERROR_TIP by the error string.
						ServerDataControler.getSMSCode(LoginActivity.this.phone.getText().toString(), "0", new ServerCallBack() {
							public void onSuccess(Object response) {
								Log.i(TAG, "发送短信成功");
							}
							public void onFail(String error) {
								Toast.makeText(context, Constant.ERROR_TIP.get(error),
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.regist_repair_phone_check),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
				}
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(NetUtils.isNetworkAvailable(context)){
					if (checkLogin()) {
						progress.show();
						// "0" is sent while in password mode (Cipher true) and "1" after the user
						// switches to code login.
						String passWordType;
						if (Cipher) {
							passWordType = "0";
						} else {
							passWordType = "1";
						}
						// The login call below uses whatever latitude and longitude the listener
						// has stored so far.
						Utils.getLocal(context, myListener);
						// 保存手机号
						SharedPreferencesUtils.setPhoneNum(context, phone.getText().toString());
						ServerDataControler.userLogin(LoginActivity.this.phone.getText()
								.toString(), LoginActivity.this.verificationCode
								.getText().toString(), passWordType,latitude,longitude, new ServerCallBack() {
							public void onSuccess(Object response) {
								Toast.makeText(
										context,
										context.getString(R.string.login_success_text),
										Toast.LENGTH_SHORT).show();
								User user = (User)response;
								// 保存帐号
								user.setAccount(LoginActivity.this.phone.getText().toString());
								DBUtil.addOrUpdateUser(context, user);
								// initUserDetail starts its own detail request; the request below
								// is the one that dismisses the dialog and closes the screen.
								initUserDetail(user);
								ServerDataControler.getUserDetailInfo(user.getToken(), new ServerCallBack() {
									public void onSuccess(Object response) {
										UserDetail ud = (UserDetail)response;
										DBUtil.addOrUpdateUserDetail(context, ud);
										progress.dismiss();
										// RESULT_OK is set only when the detail arrives; on a
										// detail failure the screen still closes, but without a
										// result.
										LoginActivity.this.setResult(RESULT_OK);
										LoginActivity.this.onBackPressed();
									}
									public void onFail(String error) {
										Toast.makeText(context, Constant.ERROR_TIP.get(error),
												Toast.LENGTH_LONG).show();
										progress.dismiss();
										onBackPressed();
									}
								});
								
							}
							// On login failure the screen stays open and the dialog is dismissed
							// so the user can retry.
							public void onFail(String error) {
								Toast.makeText(context, Constant.ERROR_TIP.get(error),
										Toast.LENGTH_SHORT).show();
								progress.dismiss();
							}
						});
					}
				}else{
					Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
				}
			}


		});
		// Nothing in this class sets Cipher back to true, so code mode lasts for the life of the
		// activity.
		codeLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				title.setText(R.string.login_title);
				verificationCode.clearFocus();
				verificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
				verificationBtn.setVisibility(View.VISIBLE);
				codeLogin.setVisibility(View.INVISIBLE);
				verificationCode.setHint(context.getString(R.string.login_verification_code));
				verificationCode.requestFocus();
				// Clears any password already typed, so it is not sent as a code.
				verificationCode.getText().clear();
				Cipher = false;
			}
		});

		regist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						RegistAndRepairPSActivity.class);
				intent.putExtra("RegistAndRepair", true);
				intent.putExtra("phone", LoginActivity.this.phone.getText()
						.toString());
				startActivity(intent);
			}

		});

	}
	
	/**
	 * The stored detail that is read here is not used; a fresh detail is fetched only when the
	 * token is non-empty, and a failed fetch is ignored.
	 */
	private void initUserDetail(User user) {
		DBUtil.getUserDetail(context, user.getAccount());
		if (!TextUtils.isEmpty(user.getToken())) {
			ServerDataControler.getUserDetailInfo(user.getToken(), new ServerCallBack() {
				public void onSuccess(Object response) {
					UserDetail ud = (UserDetail)response;
					DBUtil.addOrUpdateUserDetail(context, ud);
				}
				public void onFail(String error) {
				}
			});
		} 
	}

	private void getView() {
		title = (TextView) findViewById(R.id.register_repair_title);
		phone = (EditText) findViewById(R.id.login_phone);
		verificationCode = (EditText) findViewById(R.id.login_verification_code);
		verificationBtn = (Button) findViewById(R.id.login_get_verification_code);
		loginBtn = (Button) findViewById(R.id.login_login_btn);
		codeLogin = (Button) findViewById(R.id.login_verification_code_login);
		regist = (Button) findViewById(R.id.login_regist);
		loginBack = (ImageButton) findViewById(R.id.login_back);
		SharedPreferencesUtils.getPhoneNum(context);
	}

	/** 验证手机格式 */
	private boolean checkPhone(String mobiles) {
		// The pattern needs 11 digits: a 1, then 3, 5, 7 or 8, then nine more. "13812345678"
		// matches, but "12812345678" fails at the second digit. matches() tests the whole string.
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/** 验证登录 */
	private boolean checkLogin() {
		// Only emptiness is checked here; the phone format is checked only when a code is
		// requested.
		if ("".equals(phone.getText().toString())) {
			Toast.makeText(context, getResources().getString(R.string.regist_repair_phone_check),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(verificationCode.getText().toString())) {
			Toast.makeText(context, getResources().getString(R.string.regist_repair_verification_code_check),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/** 初始化页面上的数据 */
	private void initData() {
		// Example: a code requested 20000 ms ago gives a 40000 ms countdown. abs keeps a clock
		// moved backward from producing a negative elapsed time.
		long time_difference = System.currentTimeMillis()
				- SharedPreferencesUtils.getLoginTime(context);
		time_difference = Math.abs(time_difference);
		// A stored time of 0 also lands here, because the elapsed time then equals the current
		// epoch millis; the time is reset to 0 so later resumes take this branch too.
		if (time_difference > 60000) {
			verificationBtn
					.setText(R.string.regist_repair_get_verification_code);
			verificationBtn.setClickable(true);
			SharedPreferencesUtils.setLoginTime(context, 0L);
			phone.setText(SharedPreferencesUtils.getPhoneNum(context));
		} else {
			time = new TimeCount(60000 - time_difference, 1000,
					verificationBtn, context);
			time.start();
			verificationBtn.setClickable(false);
			verificationBtn.setVisibility(View.VISIBLE);
			phone.setText(SharedPreferencesUtils.getPhoneNum(context));
		}
	}

	/**
	 * initData still runs after onBackPressed is called here.
	 */
	protected void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(DBUtil.getUser(context).getToken())){
			onBackPressed();
		}
		initData();
	}

	/**
	 * The countdown is cancelled and the button made clickable; initData disables the button again
	 * on resume if 60 s have not yet passed.
	 */
	protected void onPause() {
		super.onPause();
		if (time != null) {
			time.cancel();
		}
		verificationBtn.setClickable(true);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so the previous coordinates are kept.
			if (location != null) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				StringBuffer sb = new StringBuffer();
				// The two values are logged back to back, with no separator between them.
				sb.append(latitude).append(longitude);
				Log.i(TAG, sb.toString());
			}
		}

	}

}
