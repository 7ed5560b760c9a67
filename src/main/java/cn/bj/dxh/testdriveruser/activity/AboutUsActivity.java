/*
 * Shows a static "about us" screen with the app version, a phone number that opens the dialer and
 * a website link that opens a browser. getView fills the header and hides the unused right button,
 * then setListener sets the version text and wires the three clickable views. No state is kept
 * beyond the view references.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.Utils;

public class AboutUsActivity extends BaseActivity {
    private Context context;
    private TextView phone;
    private TextView url;
    private TextView title;
    private Button rightBtn;
    private ImageButton back;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        context = this;
        getView();
        setListener();
    }

    private void setListener() {
        // The version text comes from Utils.getversionName and is set once when the screen is
        // created.
        version.setText(Utils.getversionName(context));
        // 返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        // 电话
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call, so no call permission is used.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"
                        + context.getString(R.string.about_us_phone)));
                startActivity(intent);
            }
        });
        // 打开网址
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://wx.company.example/wechat/web/testdrivetypes"); // 关于我们网站
                // ACTION_VIEW passes the address to whichever installed app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void getView() {
        phone = (TextView) findViewById(R.id.about_us_phone);
        url = (TextView) findViewById(R.id.about_us_website_url);
        title = (TextView) findViewById(R.id.title_content);
        version = (TextView) findViewById(R.id.about_version);
        back = (ImageButton) findViewById(R.id.left_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
        title.setText(context.getString(R.string.individual_center_about_us));
        // The shared title bar's right button has no action on this screen, so it is hidden.
        rightBtn.setVisibility(View.GONE);
    }

}
