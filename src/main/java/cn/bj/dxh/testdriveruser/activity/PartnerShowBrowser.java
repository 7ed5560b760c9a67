/*
 * Shows a partner web page in a WebView and turns calls from that page's JavaScript into app
 * navigation. onCreate reads the start URL and a source tag; only the "partner" source sets the
 * title and calls loadWeb. loadWeb registers a bridge object named "demo" whose clickAndroid(type)
 * runs on the main thread and acts only while the WebView still shows the start page's host. A "z"
 * call saves a new URL and opens login for a result; onActivityResult then reloads that URL with a
 * fresh appid and token. A global layout listener scrolls the layout while the soft keyboard is
 * shown.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.Eatery;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

public class PartnerShowBrowser extends BaseActivity {

    private WebView webview;
    /**
     * Changes after start: a "z" bridge call replaces it and onActivityResult rewrites it with new
     * query parameters.
     */
    private String url;//链接地址
    private Handler mHandler = new Handler();
    private ImageButton back;
    private TextView title;
    private Button rightBtn;
    private Context context;
    private User user;
    private LinearLayout root;
    private String source;
    private LinearLayout browserLayout;
    private PopupWindow genderPop;
    /**
     * Host of the first URL, fixed when loadWeb runs; bridge calls and "z" targets are checked
     * against it.
     */
    private String pageHost;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_center_browser);
        context = this;
        user = DBUtil.getUser(context);
        // The extras bundle must exist, since getExtras() is dereferenced directly.
        url = getIntent().getExtras().getString("url");
        source = getIntent().getStringExtra("source");
        getView();
        setListener();
    }
    
    /**
     * Any layout change re-runs the check, so the scroll follows the keyboard as it opens and
     * closes.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView){
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域  
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度) 
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于100，则键盘显示 
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];  
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);  
                    //计算root滚动高度，使scrollToView在可见区域的      
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    // Example: root view height 1920 and visible bottom 1100 give a hidden height
                    // of 820, so the keyboard counts as shown; a WebView at window y 200 with
                    // height 1600 ends at 1800, so root scrolls by 1800 - 1100 = 700.
                    root.scrollTo(0, srollHeight);
                    
                } else {          
                    //键盘隐藏     
                    root.scrollTo(0, 0);  
                } 
            }
        });
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getView() {
        back = (ImageButton)findViewById(R.id.left_btn);
        title = (TextView)findViewById(R.id.title_content);
        webview = (WebView)findViewById(R.id.webview);
        browserLayout = (LinearLayout) findViewById(R.id.browser_layout);
        // source must be non-null for the String switch; any value other than "partner" leaves the
        // title unset and loads no page.
        switch (source) {
        case "partner":
            title.setText(R.string.partner_title);
            loadWeb();
            break;

        default:
            break;
        }
        // Same view as browserLayout, looked up again; it is the view that gets scrolled for the
        // keyboard.
        LinearLayout root = (LinearLayout) findViewById(R.id.browser_layout);  
        controlKeyboardLayout(root, webview);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeb() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViClient());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Taken once from the start URL, so later navigation or "z" changes to url do not move the
        // allowed host.
        pageHost = url == null ? null : Uri.parse(url).getHost();
        // Page script calls demo.clickAndroid("code;arg1;arg2..."); the first field picks the
        // action below.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickAndroid(final String type) {
                // Bridge methods run off the UI thread, so work is posted to the main-thread
                // Handler before touching views or starting activities.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Ignored when the WebView has navigated to another host, so only the
                        // start site can drive these actions.
                        if (type == null || !isPageHost(webview.getUrl())) {
                            return;
                        }
                        String[] contents = type.split(";");
                        String tempType = contents[0];
                        switch (tempType) {
                        case "1":
                        case "2":
                            // Codes 1 and 2 hand all fields to Eatery, which the application
                            // object keeps for the car list screen to use.
                            Eatery e = new Eatery(contents);
                            ((TDriverApplication)getApplication()).setEatery(e);
                            Intent i = new Intent(context, CarListActivity.class);
                            context.startActivity(i); 
                            finish();
                            
                            break;
                        case "3":
                            Intent intent = new Intent(context, CarListActivity.class);
                            context.startActivity(intent); 
                            finish();
                            break;
                        case "4":
                        	// Code 4 restarts this screen on a results page for the stored city,
                        	// with its id put in place of "#1".
                        	Intent intent1 = new Intent(context, PartnerShowBrowser.class);
                        	String cityId = SharedPreferencesUtils.getLocalCityId(context);
    				        // An empty city id only shows a toast; the URL is still built and
    				        // opened.
    				        if(TextUtils.isEmpty(cityId)){
    				           Toast.makeText(context, context.getResources().getString(R.string.booking_car_location_faild), Toast.LENGTH_LONG).show();
    				        }
                            intent1.putExtra("url", "http://wx.testdrive.example/wechat/web/resinfos?cityid=#1&status=1&isdelete=0&pageindex=0&pagesize=10&appid=YOUR_APP_ID".replace("#1", cityId));
                            intent1.putExtra("source", "partner");
                            context.startActivity(intent1); 
                            finish();
             
                            break;
                        case "5":
                        	String[] args = type.split(";");
                            if(args == null || args.length != 3){
                            	return;
                            }
                        	String shareUrl= contents[1];
                            String content = contents[2];
                            if(TextUtils.isEmpty(shareUrl)){
                            	shareUrl = "http://wx.testdrive.example/wechat/web/testdrivetypes";
                            }
                            DialogUtils.sharePop(PartnerShowBrowser.this, shareUrl + content);
                        
                        	
                            break;
                        case "z":
                            String[] value = type.split(";");
                            // The "z" link needs a second field on the allowed host; otherwise the
                            // call does nothing.
                            if (value.length < 2 || !isPageHost(value[1])) {
                                break;
                            }
                            Intent bookingIntent = new Intent(PartnerShowBrowser.this, LoginActivity.class);
                            url = value[1];
                            // Request code 1; onActivityResult reloads url after a successful
                            // login.
                            PartnerShowBrowser.this.startActivityForResult(bookingIntent, 1);
                            break;
                        default:
                            break;
                        }
                    }

                });
            }
        }, "demo");
        webview.loadUrl(url);
    }

    /**
     * Hosts are compared case-insensitively; a null link, null pageHost or a link with no host all
     * give false.
     */
    private boolean isPageHost(String link) {
        if (link == null || pageHost == null) {
            return false;
        }
        return pageHost.equalsIgnoreCase(Uri.parse(link).getHost());
    }
    /**
     * Returning true after loadUrl keeps every clicked link inside this WebView, so the bridge
     * stays attached.
     */
    private class WebViClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and only leaves the screen when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The url parameter hides the field of the same name; only this argument is shared.
     */
    protected void showPop(String carName, final String url) {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop = layoutInflater.inflate(R.layout.pop_booking_car_success, null);
        
        Button determine = (Button)pop.findViewById(R.id.pop_determine);
        Button share = (Button)pop.findViewById(R.id.pop_share);
        TextView popText = (TextView)pop.findViewById(R.id.booking_car_pop_bottom_text);
        ImageView popTop = (ImageView)pop.findViewById(R.id.vote_image_top);
        RelativeLayout popBottom = (RelativeLayout)pop.findViewById(R.id.pop_bottom);
        
        popTop.setBackgroundResource(R.drawable.test_car_pop_success);
        popBottom.setBackgroundResource(R.drawable.test_car_pop_bottom);
        
        String sAgeFormat = getResources().getString(R.string.booking_car_pop_success_tip);
        String sFinalAge = String.format(sAgeFormat, carName);
        popText.setText(sFinalAge);
        
        genderPop = new PopupWindow(pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // A background drawable lets the focusable popup close on back or outside touch.
        genderPop.setBackgroundDrawable(new BitmapDrawable());
        genderPop.setFocusable(true);
        
        // Anchored to browserLayout and filling it, so the popup covers the whole screen.
        genderPop.showAtLocation(browserLayout, Gravity.FILL , 0 ,0 ); 
        determine.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                genderPop.dismiss();
                onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The share text is the given link followed by a fixed suffix.
                DialogUtils.sharePop(PartnerShowBrowser.this, url + " 试驾分享");
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child that returns RESULT_OK causes the reload.
        switch (resultCode) {
        case Activity.RESULT_OK:
            String token = "";
            User user = DBUtil.getUser(context);
            // An empty token still gets appended, as "token=".
            if(!TextUtils.isEmpty(user.getToken())){
                token = user.getToken();
            }
            // 换上新的appid和token，页面原有的其他参数保留
            url = url.replaceAll("(?<=[?&])(appid|token)=[^&]*&?", "").replaceAll("[?&]$", "");
            // Example: "h/p?a=1&token=old&b=2" loses "token=old&" and becomes "h/p?a=1&b=2", then
            // gets "&appid=...&token=T"; "h/p?token=old" shrinks to "h/p?", the trailing "?" is
            // cut, and "?appid=...&token=T" is added.
            url += (url.contains("?") ? "&" : "?") + "appid=" + "YOUR_APP_ID" + "&token=" + token;
            webview.loadUrl(url);
            break;
        default:
            break;
        }
    }
}
