package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信数据库，把最新一条短信中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {

    private Activity activity;
    private EditText verifyText;

    public SmsContent(Activity activity, Handler handler, EditText verifyText) {
        super(handler);
        this.activity = activity;
        this.verifyText = verifyText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 读取收件箱中最新的一条短信
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"_id", "address", "body", "date"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // 短信中连续的4到6位数字即验证码
            Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body == null ? "" : body);
            // The lookarounds stop a match inside a longer digit run. "1234567" gives no match,
            // and "code 8342." gives "8342". Only the first match is used.
            if (matcher.find()) {
                verifyText.setText(matcher.group());
                // Moves the cursor to the end of the filled-in code.
                verifyText.setSelection(verifyText.getText().length());
            }
        }
        // No match leaves the input field unchanged. Each change notification re-reads only the
        // newest inbox message.
        cursor.close();
    }
}
