/*
 * Lets the user say who a test-drive booking is for, either themselves or another person, and
 * returns that choice to the calling screen through setResult. Choosing yourself and confirming
 * returns only the "who" extra at once. Choosing another person shows extra fields and asks for
 * their phone. An SMS code is requested for that phone, a ContentObserver on the SMS store fills
 * the code field, and the server must check the code before the form's values and the returned
 * user id go back. The time of each code request is kept in SharedPreferences, so onResume can
 * rebuild the 60-second countdown after onPause cancelled it, and onDestroy unregisters the last
 * SMS observer.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.SmsContent;
import cn.bj.dxh.testdriveruser.utils.TimeCount;

public class AboutCarActivity extends BaseActivity {
    private Context context;
    private ImageButton back;
    private TextView title;
    private TextView othersText;
    private TextView ownText;
    private Button confirmation;
    private Button verificationCodeBtn;
    private RelativeLayout own;
    private RelativeLayout others;
    private ImageView ownImage;
    private ImageView othersImage;
    /**
     * Read only when confirm is pressed; besides the two option handlers, initData sets it to
     * false while a code countdown is still running.
     */
    private boolean state = true;// ture代表是自己预约，false代表是别人预约
    private EditText realName;
    private EditText phone;
    private EditText verificationCode;
    private EditText authenticationCard;
    private LinearLayout othersLayout;
    private MyDialog myDialog;
    /**
     * Each new code request and each resume inside the 60-second window replaces this countdown,
     * and onPause cancels it.
     */
    private TimeCount time;
    private SmsContent content;// 验证码自动识别监听器
    /**
     * Once set, this stays true, so `content` always holds the observer that is currently
     * registered, and each new request unregisters the old one first.
     */
    private boolean smsAvailable = false;// 短信服务是否已经注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_about_car);
        myDialog = new MyDialog(this);
        // Must be set before getView, which calls context.getString for the title texts.
        context = this;
        getView();
        setListener();
    }

    private void setListener() {
        // 返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutCarActivity.this.onBackPressed();
            }
        });
        // 别人
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False makes the confirm button require the extra fields and a server check of
                // the code.
                state = false;
                othersText.setTextColor(context.getResources().getColor(R.color.black));
                ownText.setTextColor(context.getResources().getColor(R.color.text_dark_grey_color));
                othersImage.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.personal_data_sex_selected));
                ownImage.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.personal_data_sex_not_selected));
                othersLayout.setVisibility(View.VISIBLE);
            }
        });
        // 自己
        own.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = true;
                ownText.setTextColor(context.getResources().getColor(R.color.black));
                othersText.setTextColor(context.getResources().getColor(R.color.text_dark_grey_color));
                othersLayout.setVisibility(View.GONE);
                othersImage.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.personal_data_sex_not_selected));
                ownImage.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.personal_data_sex_selected));
            }
        });
        // 获取验证码控件
        verificationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phones = phone.getText().toString();
                // Only a phone that passes checkPhone starts the countdown, the observer and the
                // server request; otherwise only a toast is shown.
                if (checkPhone(phones)) {
                    // The stored request time lets initData resume the countdown; for example,
                    // after a request at time T and a resume at T+20s, 40 seconds remain.
                    SharedPreferencesUtils.setLoginTime(context, System.currentTimeMillis());
                    verificationCodeBtn.setClickable(false);
                    // 60000 ms in total, ticking each 1000 ms, driving this button's text and
                    // state.
                    time = new TimeCount(60000, 1000, verificationCodeBtn, context);
                    time.start();
                    // 应用SDK向SMS数据库发起查询，发现新信息立即调用onChange()方法
                    if (smsAvailable) {
                        // The previous observer is dropped so that two observers never write into
                        // the code field at once.
                        context.getContentResolver().unregisterContentObserver(content);
                    }
                    smsAvailable = true;
                    content = new SmsContent(AboutCarActivity.this, new Handler(), verificationCode);
                    // Passing true for descendants means changes under sub-URIs of the SMS store
                    // also call the observer.
                    context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
                    // The countdown and observer are already running before the server answers;
                    // the callbacks only show a toast.
                    ServerDataControler.getSMSCode(phones, "0", new ServerCallBack() {

                        @Override
                        public void onSuccess(Object infoObject) {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(
                                            R.string.regist_repair_verification_code_send_tip), Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onFail(String infoObject) {
                            // The failure string is used as a key into Constant.ERROR_TIP to
                            // choose the text shown.
                            Toast.makeText(context, Constant.ERROR_TIP.get(infoObject), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.regist_repair_phone_check),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Your own booking needs no validation or server call; only "who" is returned.
                if (state) {
                    Intent intent = new Intent();
                    intent.putExtra("who", context.getString(R.string.about_car_own));
                    setResult(Constant.FORWHORESCode, intent);
                    finish();
                } else {
                    // Checks run in this order: all four fields filled in, then network available,
                    // then the server check of the phone and code.
                    if (checkothers()) {
                        if (NetUtils.isNetworkAvailable(context)) {// 判断网络
                            // The dialog stays up during the request and is dismissed in both
                            // callbacks.
                            myDialog.show();
                            ServerDataControler.checkSMS(phone.getText().toString(), verificationCode.getText()
                                    .toString(), new ServerCallBack() {

                                @Override
                                public void onSuccess(Object infoObject) {
                                    Intent intent = new Intent();
                                    intent.putExtra("who", context.getString(R.string.about_car_other));
                                    intent.putExtra("realName", realName.getText().toString());
                                    intent.putExtra("phone", phone.getText().toString());
                                    intent.putExtra("verificationCode", verificationCode.getText().toString());
                                    intent.putExtra("authenticationCard", authenticationCard.getText().toString());
                                    // The user id comes from the server's success payload through
                                    // toString.
                                    intent.putExtra("userid", infoObject.toString());
                                    // Both branches use the same result code, so the caller tells
                                    // them apart by the "who" extra.
                                    setResult(Constant.FORWHORESCode, intent);
                                    myDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onFail(String infoObject) {
                                    Toast.makeText(context, Constant.ERROR_TIP.get(infoObject), Toast.LENGTH_SHORT)
                                            .show();
                                    myDialog.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.about_car_others_tip), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    private void getView() {
        back = (ImageButton) findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.title_content);
        othersText = (TextView) findViewById(R.id.about_car_other_text);
        ownText = (TextView) findViewById(R.id.about_car_own_text);
        confirmation = (Button) findViewById(R.id.right_btn);
        verificationCodeBtn = (Button) findViewById(R.id.about_car_get_verification_code);
        ownImage = (ImageView) findViewById(R.id.about_car_own_image);
        othersImage = (ImageView) findViewById(R.id.about_car_other_image);
        realName = (EditText) findViewById(R.id.about_car_real_name);
        phone = (EditText) findViewById(R.id.about_car_phone);
        verificationCode = (EditText) findViewById(R.id.about_car_verification_code);
        authenticationCard = (EditText) findViewById(R.id.about_car_authentication_card);
        own = (RelativeLayout) findViewById(R.id.about_car_own);
        others = (RelativeLayout) findViewById(R.id.about_car_other);
        othersLayout = (LinearLayout) findViewById(R.id.about_car_others_layout);
        title.setText(context.getString(R.string.booking_car_user));
        confirmation.setText(context.getString(R.string.about_car_confirmation));
    }

    // 判断手机格式是否合法
    private boolean checkPhone(String mobiles) {
        boolean flag = false;
        // The whole string must be 11 digits: a 1, then one of 3, 5, 7 or 8, then nine more
        // digits. "13812345678" matches, while "12812345678" and the 10-digit "1381234567" do not.
        String telRegex = "[1][3578]\\d{9}";
        // Null or empty input gives false without reaching the regex.
        if (TextUtils.isEmpty(mobiles)) {
            flag = false;
        } else {
            flag = mobiles.matches(telRegex);
        }
        return flag;
    }

    private boolean checkothers() {
        boolean isOk = false;
        // Only exactly empty text fails; a field holding just spaces passes.
        if ("".equals(realName.getText().toString()) || "".equals(phone.getText().toString())
                || "".equals(verificationCode.getText().toString())
                || "".equals(authenticationCard.getText().toString())) {
            Toast.makeText(context, R.string.about_car_others_info_null, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(verificationCode.getText().toString())) {
            Toast.makeText(context, R.string.regist_repair_verification_code_check, Toast.LENGTH_LONG).show();
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void initData() {
        // Elapsed time since the last stored request. A stored 0 makes this roughly the current
        // epoch time, so the first branch is taken.
        long time_difference = Math.abs(System.currentTimeMillis() - SharedPreferencesUtils.getLoginTime(context));
        // Past the window, the button is re-enabled and the stored time is reset to 0.
        if (time_difference > 60000) {
            verificationCodeBtn.setText(R.string.regist_repair_get_verification_code);
            verificationCodeBtn.setClickable(true);
            SharedPreferencesUtils.setLoginTime(context, 0L);
        } else {
            // The countdown gets the remaining time; for example, 15000 ms elapsed gives a 45000
            // ms countdown.
            time = new TimeCount(60000 - time_difference, 1000, verificationCodeBtn, context);
            time.start();
            verificationCodeBtn.setClickable(false);
            verificationCodeBtn.setVisibility(View.VISIBLE);
            // The stored phone number fills the field only when it is empty, so typed text is
            // never overwritten.
            if (TextUtils.isEmpty(phone.getText())) {
                phone.setText(SharedPreferencesUtils.getPhoneNum(context));
            }
            // While the window is still open, the screen switches to the other-person mode, with
            // the same view changes as the "others" click handler, so the pending code can be
            // entered.
            others.setVisibility(View.VISIBLE);
            state = false;
            othersText.setTextColor(context.getResources().getColor(R.color.black));
            ownText.setTextColor(context.getResources().getColor(R.color.text_dark_grey_color));
            othersImage.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.personal_data_sex_selected));
            ownImage.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.personal_data_sex_not_selected));
            othersLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the countdown that onPause cancelled is rebuilt from the stored
        // request time.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is stopped here; initData rebuilds it from SharedPreferences when the
        // screen comes back.
        if (time != null) {
            time.cancel();
        }
        // The button is re-enabled on pause; initData disables it again on resume if the window
        // has not passed.
        verificationCodeBtn.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Only the observer that was registered last is removed; `content` is set only together
        // with smsAvailable.
        if (smsAvailable) {
            // 短信监听服务反注册
            context.getContentResolver().unregisterContentObserver(content);
        }
        super.onDestroy();
    }
}
