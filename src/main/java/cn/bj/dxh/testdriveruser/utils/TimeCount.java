/*
 * Runs a countdown on a button. While it runs, each tick disables the button and shows the seconds
 * left. When it finishes, the button's label and clickability are restored and the saved login
 * time is reset to 0.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import cn.bj.dxh.testdriveruser.R;

/**
 * 倒计时类
 */
public class TimeCount extends CountDownTimer {

    private String TAG = "TimeCount";
    private Button button;
    private Context context;

    public TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.button = button;
        this.context = context;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        button.setText(R.string.regist_repair_get_verification_code);
        button.setClickable(true);
        SharedPreferencesUtils.setLoginTime(context, 0l);

    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        button.setClickable(false);
        // Integer division truncates, so 59,999 ms remaining is shown as "59秒".
        button.setText(millisUntilFinished / 1000 + "秒");
    }
}
