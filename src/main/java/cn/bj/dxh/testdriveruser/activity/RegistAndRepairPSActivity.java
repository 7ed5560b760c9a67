/*
 * Runs a single screen in one of two modes chosen by the boolean intent extra "RegistAndRepair":
 * account registration (phone, SMS code, password twice, city, optional invitation code) or
 * password reset (stored phone, new password twice). onCreate reads the mode before binding views,
 * because getView and checkRegist both branch on it. Requesting a code saves the phone and a
 * timestamp in SharedPreferences. onResume then rebuilds the 60-second cooldown from that
 * timestamp, and onPause cancels it. The complete button validates the form, shows a progress
 * dialog and posts to the server, and each server callback dismisses the dialog.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.SmsContent;
import cn.bj.dxh.testdriveruser.utils.TimeCount;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class RegistAndRepairPSActivity extends BaseActivity {

	private ImageButton registerRepairBack;
	private String TAG = "RegistAndRepairPSActivity";
	/**
	 * 注册状态 或 修改密码状态
	 */
	private boolean status = true;
	private EditText registRepairPhone;
	private EditText registRepairVerificationCode;
	private EditText registRepairReps, invitationCode;
	private EditText registRepairPs;
	private Button registRepairComplete;
	private Button registRepairGetVerificationCode;
	/**
	 * Replaced on each code request and on each resume inside the cooldown, so onPause cancels
	 * only the most recent countdown.
	 */
	private TimeCount time;
	private Context context;
	private MyDialog progress;
	/**
	 * Becomes true once an SMS observer has been registered and stays true, so the unregister
	 * calls are guarded by it.
	 */
	private boolean smsAvailable = false;
	/**
	 * Set only from the CheckCityActivity result; its id is sent at registration.
	 */
	private City city;
	private SmsContent content;
	private TextView registerRepairTitle, registCity;

	private LinearLayout invitationLayout;
	private LinearLayout shareCodeLayout;
	private LinearLayout cityLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_repairps_activity_layout);
		context = this;

		// initData must run first because getView branches on status, and listeners can only be
		// attached after getView has found the views.
		initData();
		getView();
		setOnClickListener();
	}

	private void initData() {
		// A missing extra defaults to true, so the screen opens in registration mode unless the
		// caller asks for reset.
		status = getIntent().getBooleanExtra("RegistAndRepair", true);
		progress = new MyDialog(RegistAndRepairPSActivity.this);
	}

	private void setOnClickListener() {
		registerRepairBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		registCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistAndRepairPSActivity.this, CheckCityActivity.class);
				intent.putExtra("city_brand_judge", "3");
				// Request code 1 is sent, but onActivityResult checks only the result code.
				startActivityForResult(intent, 1);
			}
		});
		registRepairGetVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.isNetworkAvailable(context)) {
					String phone = registRepairPhone.getText().toString();
					if (checkPhone(phone)) {
						// The phone is stored so initTimeData can put it back into the field while
						// the cooldown is still running.
						SharedPreferencesUtils.setPhoneNum(context, phone);
						Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_verification_code_send_tip),
								Toast.LENGTH_SHORT).show();
						//记录发送验证码的时间
						SharedPreferencesUtils.setBookingTime(context, System.currentTimeMillis());
						// Blocks repeated requests during the countdown; onPause makes the button
						// clickable again and onResume disables it if the cooldown has not ended.
						registRepairGetVerificationCode.setClickable(false);
						//重新启动定时器
						time = new TimeCount(60000, 1000, registRepairGetVerificationCode, context);
						time.start();
						// 先注销上一次的短信监听
						if (smsAvailable) {
							// Drops the previous observer before content is overwritten; otherwise
							// it would stay registered with no reference left to remove it.
							context.getContentResolver().unregisterContentObserver(content);
						}
						smsAvailable = true;
						//监听短信，自动填入验证码
						content = new SmsContent(RegistAndRepairPSActivity.this, new Handler(), registRepairVerificationCode);

						context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
						// A successful request does nothing here; a failure looks up the response
						// string in Constant.ERROR_TIP for the toast text.
						ServerDataControler.getSMSCode(registRepairPhone.getText().toString(), "0", new ServerCallBack() {

							@Override
							public void onSuccess(Object response) {
							}

							@Override
							public void onFail(String response) {
								Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_phone_check), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
				}

			}
		});
		registRepairComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "开始注册");
				if (NetUtils.isNetworkAvailable(context)) {
					// Stays an empty string when no city was chosen or the city has a blank id;
					// checkRegist separately requires city text in registration mode.
					String regCityid = "";
					if (city != null && !TextUtils.isEmpty(city.getId())) {
						regCityid = city.getId();
					}
					// On failure checkRegist has already shown the matching toast, so nothing is
					// sent and no dialog appears.
					if (checkRegist()) {
						progress.show();
						if (status) {
							Log.d(TAG, "注册信息");
							ServerDataControler.userRegister(registRepairPhone.getText().toString(), registRepairPs.getText().toString(),
									registRepairVerificationCode.getText().toString(), regCityid, new ServerCallBack() {

										@Override
										public void onSuccess(Object response) {
											Log.i(TAG, "注册成功" + response);
											Toast.makeText(context, R.string.regist_repair_regist_success, Toast.LENGTH_SHORT).show();
											// The success value is cast straight to User, so
											// userRegister must deliver a User here.
											User user = (User) response;
											user.setAccount(registRepairPhone.getText().toString());
											// The user is stored locally; the reset branch later
											// reads this record's token through DBUtil.getUser.
											DBUtil.addOrUpdateUser(context, user);
											SharedPreferencesUtils.setPhoneNum(context, registRepairPhone.getText().toString());
											//如果推荐码不为空，就先提交推荐码。
											if (!TextUtils.isEmpty(invitationCode.getText().toString())) {
												ServerDataControler.submitRecommendedCode(invitationCode.getText().toString(), new ServerCallBack() {

													@Override
													public void onSuccess(Object response) {
														progress.dismiss();
														onBackPressed();
													}

													@Override
													public void onFail(String response) {
														progress.dismiss();
														onBackPressed();
													}
												});
											} else {
												progress.dismiss();
												onBackPressed();
											}

										}

										@Override
										public void onFail(String response) {
											Log.d(TAG, "注册失败返回码" + response);
											Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_SHORT).show();
											progress.dismiss();
										}
									});
						} else {
							// Reset sends only the stored user's token and the new password; the
							// phone field is not used, so this branch relies on a user record in
							// the local database.
							ArrayList<NameValuePair> param = ParametersUtils.getPWDRsetParam(DBUtil.getUser(context).getToken(), registRepairPs.getText().toString());
							ServerDataControler.postRequest(Config.URL_RESET_PWD, param, new ServerCallBack() {

								@Override
								public void onSuccess(Object response) {
									Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_repair_success),
											Toast.LENGTH_SHORT).show();
									progress.dismiss();
									// Reset closes with finish, whereas registration leaves
									// through onBackPressed.
									finish();
								}

								@Override
								public void onFail(String response) {
									Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_SHORT).show();
									progress.dismiss();
								}
							});
						}
					}
				} else {
					Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	private void getView() {
		registRepairComplete = (Button) findViewById(R.id.regist_repair_complete);
		registRepairGetVerificationCode = (Button) findViewById(R.id.regist_repair_get_verification_code);
		registerRepairBack = (ImageButton) findViewById(R.id.register_repair_back);
		registRepairPhone = (EditText) findViewById(R.id.regist_repair_phone);
		registRepairVerificationCode = (EditText) findViewById(R.id.regist_repair_verification_code);
		registRepairPs = (EditText) findViewById(R.id.regist_repair_ps);
		registRepairReps = (EditText) findViewById(R.id.regist_repair_reps);
		invitationCode = (EditText) findViewById(R.id.regist_invitation_code);
		invitationLayout = (LinearLayout) findViewById(R.id.regist_repair_verification_layout);
		registCity = (TextView) findViewById(R.id.regist_city);
		registerRepairTitle = (TextView) findViewById(R.id.register_repair_title);
		shareCodeLayout = (LinearLayout) findViewById(R.id.regist_repair_share_code_layout);
		cityLayout = (LinearLayout) findViewById(R.id.regist_city_layout);
		/*修改密码状态下隐藏推荐码、验证码和城市*/
		if (status) {
			// In registration mode a phone number passed by the caller prefills the field;
			// initTimeData later avoids overwriting it once the cooldown has ended.
			String phone = getIntent().getStringExtra("phone");
			if (!TextUtils.isEmpty(phone)) {
				registRepairPhone.setText(phone);
			}
			registRepairPs.setHint(getString(R.string.regist_repair_ps));
			registerRepairTitle.setText(getResources().getString(R.string.regist_repair_regist_title));
		} else {
			// These layouts are hidden in reset mode, and checkRegist skips the code and city
			// checks when status is false, so the hidden fields cannot block submission.
			shareCodeLayout.setVisibility(View.GONE);
			invitationLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			registRepairPs.setHint(getString(R.string.regist_repair_new_ps));
			registerRepairTitle.setText(getResources().getString(R.string.regist_repair_repair_title));
			registRepairPhone.setText(SharedPreferencesUtils.getPhoneNum(context));
		}
	}

	/**
	 * Needs exactly 11 digits: a leading 1, then 3, 5, 7 or 8, then nine more digits;
	 * "13812345678" passes and "12812345678" fails. Empty input returns false before the regex
	 * runs.
	 */
	private boolean checkPhone(String mobiles) {
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 检测数据是否合法
	 * 
	 * @return
	 */
	private boolean checkRegist() {
		// Checks run in order and stop at the first failure with its own toast. For example,
		// passwords "abc" and "abd" give the mismatch toast and return false. The phone is only
		// checked for being non-empty here, not for its format.
		boolean result;
		result = false;
		if ("".equals(registRepairPhone.getText().toString())) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_phone_check), Toast.LENGTH_SHORT).show();
		} else if ("".equals(registRepairVerificationCode.getText().toString()) && status) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_verification_code_check), Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(registRepairPs.getText().toString())) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_ps_check), Toast.LENGTH_SHORT).show();
		} else if ("".equals(registRepairReps.getText().toString())) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_reps_check), Toast.LENGTH_SHORT).show();
		} else if (!registRepairPs.getText().toString().equals(registRepairReps.getText().toString())) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_ps_diff), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(registCity.getText().toString()) && status) {
			Toast.makeText(RegistAndRepairPSActivity.this, getResources().getString(R.string.regist_repair_local_city),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void initTimeData() {
		// The elapsed time since the last request. With a stamp 20000 ms old the cooldown resumes
		// with 40000 ms left; a stamp reset to 0 yields a huge difference, so the button is
		// enabled. abs keeps a clock moved backwards from producing a negative value.
		long time_difference = Math.abs(System.currentTimeMillis() - SharedPreferencesUtils.getBookingTime(context));
		if (time_difference > 60000) {
			registRepairGetVerificationCode.setText(R.string.regist_repair_get_verification_code);
			registRepairGetVerificationCode.setClickable(true);
			// Clearing the stamp makes every later resume take this branch until a new code is
			// requested.
			SharedPreferencesUtils.setBookingTime(context, 0L);
			// 已填的手机号（如登录页传来的）不被覆盖
			if (TextUtils.isEmpty(registRepairPhone.getText())) {
				registRepairPhone.setText(SharedPreferencesUtils.getPhoneNum(context));
			}
		} else {
			time = new TimeCount(60000 - time_difference, 1000, registRepairGetVerificationCode, context);
			time.start();
			registRepairGetVerificationCode.setClickable(false);
			// During the cooldown the field shows the number the pending code was sent to.
			registRepairPhone.setText(SharedPreferencesUtils.getPhoneNum(context));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so the views used by initTimeData are already bound; it runs again
		// each time the screen returns.
		initTimeData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// time is still null if no code was requested and the cooldown had already expired on
		// resume.
		if (time != null) {
			time.cancel();
		}
		// Leaves the button usable after pausing; the next onResume disables it again if the
		// cooldown is still running.
		registRepairGetVerificationCode.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		// The observer is only registered after a code was requested, so unregistering is guarded
		// by the same flag. A second request unregisters the earlier observer before it overwrites
		// content, so only the latest one is left here.
		if (smsAvailable) {
			context.getContentResolver().unregisterContentObserver(content);
		}
		if (progress != null) {
			// Dismisses a dialog that may still be showing if the screen closes before a server
			// callback arrives.
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*注册地点选择*/
		if (Constant.INDEX_CITY_RES_CODE == resultCode) {
			city = (City) data.getSerializableExtra("city");
			registCity.setText(city.getName());
		}
	}
}
