/*
 * Shows the user's personal-centre screen: the account header with avatar and nickname, an
 * unread-message badge, and a menu of entries that mostly open IndividualCenterBrowser with a
 * "source" tag and a web URL carrying the user's token. The screen is logged in exactly when the
 * stored user's token is non-empty (verifyLogin). Views are bound once in onCreate, and every
 * onResume reloads the User and UserDetail from DBUtil before initView and setListener read them.
 * The avatar is shown first from the cached head.png, then refreshed when the server's detail
 * carries a different headts value. On error code "1001004" or "1000004", the server callbacks
 * clear the token, delete the stored user and delete Config.BASE_FILE_DIR.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.CallbackImplements;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.ImageUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.SyncImageLoader;
import cn.bj.dxh.testdriveruser.utils.Utils;

import java.io.File;

/**
 * Title: IndividualCenterActivity.java
 * Description: 个人中心的页面
 */
public class IndividualCenterActivity extends BaseActivity {
    /**
     * Tag passed to Log.i when the avatar URL arrives in getHeadUrl.
     */
    private String TAG = "IndividualCenterActivity";
    private Context context; //上下文环境
    /**
     * Each showPop call builds a new QR popup into this field, so its callbacks dismiss the most
     * recent popup.
     */
    private PopupWindow genderPop; //二维码的弹框
    /**
     * Used only as the anchor view for showAtLocation; with Gravity.CENTER and zero offsets, the
     * popup is centred in the window.
     */
    private LinearLayout poplayout; //弹框显示的锚点布局
    /**
     * Shared by the QR code and avatar downloads; loadDrawable returns a cached Drawable at once,
     * or null and reports through the callback object.
     */
    private SyncImageLoader syncImageLoader=new SyncImageLoader();
    /**
     * Set from the server's reply in getHeadUrl just before loadImage downloads it.
     */
    private String  headImageUrl; //用户头像
    private ImageButton back; //返回按钮
    private ImageButton scanCode; //扫描二维码
    private ImageView loginHead; //登录的头像
    private TextView loginText; //登录（未登录状态）、昵称（已登录状态）
    private LinearLayout login; //登录
    private LinearLayout qeCode; //我的二维码
    private LinearLayout shake;  //摇一摇
    private LinearLayout  personLayout ;//个人信息显示的布局
    private RelativeLayout message; //消息
    private RelativeLayout testDrive; //试驾
    private RelativeLayout ticket;  //票务
    private RelativeLayout activities; //活动
    private TextView messageSize; //消息的数量
    private TextView upgradeText; //当前版本
    private RelativeLayout invite; //邀请好友
    private RelativeLayout upgrade; //更新
    private RelativeLayout aboutUs; //关于我们
    private RelativeLayout opinion; //意见反馈
    private RelativeLayout messageLayout; //消息显示隐藏的layout
    private RelativeLayout agreement; //试驾协议
    private RelativeLayout welfare; //福利券
    /**
     * Reloaded from the database on every onResume; its token is the single login test, and it is
     * set to "" in memory when the session is wiped.
     */
    private User user; //用户
    /**
     * Local copy of the user's detail, compared with fresh server copies by headts; it is replaced
     * only when those timestamps differ.
     */
    private UserDetail ud; //用户的详情
    private ImageView driveTip; //试驾的tip
    private ImageView activitiesTip;//活动的tip
    private ImageView upgradeTip; //更新的tip
    /**
     * Created once in onCreate and shared by the shake, QR and version-check actions; each path
     * that shows it is responsible for dismissing it.
     */
    private MyDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views are bound here; user data and listeners are set up in onResume, so they are
        // rebuilt after returning from LoginActivity or PersonalDataActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_center);
        context = this;
        //初始化布局
        getView();

        // Must exist before any click handler runs; setListener is first called in onResume, which
        // always comes after onCreate.
        progressDialog = new MyDialog(context);


    }

    /**
     * Called from every onResume; setOnClickListener replaces the previous listener, so handlers
     * do not pile up. Handlers read the user field at click time, so they see the user loaded by
     * the latest resume.
     */
    private void setListener() {
        //顶部返回键
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //点击登录的layout
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged in opens the profile screen, otherwise the login screen; either way,
                // coming back triggers onResume, which reloads the user.
                if(verifyLogin()){
                    //已经登录
                    Intent intent = new Intent(context,PersonalDataActivity.class);
                    startActivity(intent);
                }else{
                    //去登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //点击扫描二维码的按钮
        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CaptureActivity.class);
                startActivity(intent);
            }
        });
        //关于我们
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        //消息
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IndividualCenterBrowser.class);
                intent.putExtra("source","message");
                // String.replace swaps every occurrence of each marker, first the token for #1 and
                // then the app id for #2; e.g. token "abc" gives
                // ...usermessages?token=abc&appid=.... This entry does not check verifyLogin
                // first.
                intent.putExtra("url","http://wx.service.example/wechat/web/usermessages?token=#1&appid=#2".replace("#1",user.getToken()).replace("#2","YOUR_APP_ID"));
                startActivity(intent);
            }
        });
        //邀请好友
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single string holding a link followed by a space and the share text is handed
                // to the share popup.
                DialogUtils.sharePop(IndividualCenterActivity.this, "http://wx.service.example/wechat/web/testdrivetypes 一起免费来试车");

            }
        });
        //福利券
        welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(verifyLogin()){
                    Intent intent = new Intent(context, IndividualCenterBrowser.class);
                    intent.putExtra("source","welfare");
                    // Here #1 is replaced by the token plus "&appid=" and the id, giving the same
                    // query shape as the other entries: ?token=T&appid=A.
                    intent.putExtra("url","http://wx.service.example/wechat/web/usercoupons?token=#1".replace("#1",user.getToken()+"&appid="+"YOUR_APP_ID"));
                    startActivity(intent);
                }else{
                    //未登录
                    Toast.makeText(context,R.string.capture_title_login, Toast.LENGTH_SHORT).show();
                }

            }
        });
        //用户协议
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IndividualCenterBrowser.class);
                intent.putExtra("source","agreement");
                intent.putExtra("url","http://wx.service.example/wechat/static/jsp/xieyi.jsp");
                startActivity(intent);

            }
        });
        //意见反馈
        opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IndividualCenterBrowser.class);
                intent.putExtra("source","opinion");
                // Feedback is open to logged-out users; the app id is always in the URL and the
                // token is appended only when present, e.g. ...?appid=A or ...?appid=A&token=T.
                String opinionurl="http://wx.service.example/wechat/web/userfeedback?appid=#1".replace("#1","YOUR_APP_ID");
                if(user!=null&&!TextUtils.isEmpty(user.getToken())){
                    opinionurl=opinionurl+"&token="+user.getToken();
                }
                intent.putExtra("url",opinionurl);
                startActivity(intent);
            }
        });
        //试驾
        testDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Test-drive records need a token; logged-out users get a toast asking them to log
                // in instead of a page.
                if(verifyLogin()){
                    //已经登录
                    Intent intent = new Intent(context, IndividualCenterBrowser.class);
                    intent.putExtra("source","testDrive");
                    intent.putExtra("url","http://wx.service.example/wechat/web/usertestdriveinfos?token=#1&appid=#2".replace("#1",user.getToken()).replace("#2","YOUR_APP_ID"));
                    startActivity(intent);
                }else{
                    //未登录
                    Toast.makeText(context,R.string.capture_title_login, Toast.LENGTH_SHORT).show();
                }

            }
        });
        //售票
        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(verifyLogin()){
                    //已经登录
                    Intent intent = new Intent(context, IndividualCenterBrowser.class);
                    intent.putExtra("source","ticket");
                    // Ticket and activity entries load the same exhibitions path (page 0, size
                    // 10); they differ only in parameter order and in the source tag passed to the
                    // browser.
                    intent.putExtra("url","http://wx.service.example/wechat/web/exhibitions?pageindex=0&pagesize=10&appid=#1&token=#2".replace("#1","YOUR_APP_ID").replace("#2",user.getToken()));
                    startActivity(intent);
                }else{
                    //未登录
                    Toast.makeText(context,R.string.capture_title_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //活动
        activities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(verifyLogin()){
                    //已经登录
                    Intent intent = new Intent(context, IndividualCenterBrowser.class);
                    intent.putExtra("source","activities");
                    intent.putExtra("url", "http://wx.service.example/wechat/web/exhibitions?pageindex=0&pagesize=10&token=#1&appid=#2".replace("#1",user.getToken()).replace("#2","YOUR_APP_ID"));
                    startActivity(intent);
                }else{
                    //未登录
                    Toast.makeText(context,R.string.capture_title_login, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //点击我的二维码的布局
        qeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the QR popup; showPop itself decides between the cached file and a
                // download.
                showPop();
            }
        });
        //更新
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared dialog is passed in so the version check can show progress on this
                // screen.
                Utils.checkVersion(IndividualCenterActivity.this,progressDialog);
            }
        });
        //点击摇一摇的layout
        shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the network check, so both the offline branch and
                // both server callbacks must dismiss it.
                progressDialog.show();
                if(NetUtils.isNetworkAvailable(context)){
                    // The reply picks the destination: null or an empty string opens the native
                    // ShakeActivity, and any other text is opened as a web page in the browser
                    // with source "shake".
                    ServerDataControler.shakUrl(user.getToken(), "pre", new ServerCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            progressDialog.dismiss();
                            Intent intent ;
                            if(object==null||TextUtils.isEmpty(object.toString())){
                                 intent = new Intent(context, ShakeActivity.class);
                            }else {
                                //打开h5
                                intent = new Intent(context, IndividualCenterBrowser.class);
                                intent.putExtra("url",object.toString());
                                intent.putExtra("source","shake");
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onFail(String errorCode) {
                            // The toast text is looked up in Constant.ERROR_TIP by the server's
                            // error code.
                            Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(context,R.string.net_fail,Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Caches every view reference once; it must run after setContentView, and onResume depends on
     * these fields being set. The version label is filled here because it does not change while
     * the screen is alive.
     */
    private void getView() {
        back = (ImageButton) this.findViewById(R.id.individual_center_back);
        scanCode = (ImageButton) this.findViewById(R.id.individual_center_qr_cd);
        login = (LinearLayout) this.findViewById(R.id.individual_center_login);
        qeCode= (LinearLayout) this.findViewById(R.id.individual_center_qe_code);
        shake= (LinearLayout) this.findViewById(R.id.individual_center_shake);

        personLayout=(LinearLayout)findViewById(R.id.individual_center_person_layout);
        message= (RelativeLayout) this.findViewById(R.id.individual_center_message);
        testDrive= (RelativeLayout) this.findViewById(R.id.individual_center_test_drive);
        ticket= (RelativeLayout) this.findViewById(R.id.individual_center_ticket);
        activities= (RelativeLayout) this.findViewById(R.id.individual_center_activity);
        invite= (RelativeLayout) this.findViewById(R.id.individual_center_invite);
        upgrade= (RelativeLayout) this.findViewById(R.id.individual_center_upgrade);
        aboutUs= (RelativeLayout) this.findViewById(R.id.individual_center_about_us);
        opinion= (RelativeLayout) this.findViewById(R.id.individual_center_opinion);

        messageLayout= (RelativeLayout) this.findViewById(R.id.individual_center_message_layout);
        agreement= (RelativeLayout) this.findViewById(R.id.individual_center_agreement);
        welfare= (RelativeLayout) this.findViewById(R.id.individual_center_welfare);
        poplayout = (LinearLayout)this.findViewById(R.id.individual_center_layout);


        messageSize = (TextView)this.findViewById(R.id.individual_center_message_size);
        upgradeText = (TextView)this.findViewById(R.id.individual_center_upgrade_text);
        loginText = (TextView)this.findViewById(R.id.individual_center_login_text);
        loginHead = (ImageView) this.findViewById(R.id.individual_center_login_image);

         driveTip = (ImageView)this.findViewById(R.id.individual_center_test_drive_image);
         activitiesTip = (ImageView)this.findViewById(R.id.individual_center_activities_image);
         upgradeTip = (ImageView)this.findViewById(R.id.individual_center_upgrade_image);
        upgradeText.setText(Utils.getversionName(context));
    }

    /**
     * Runs on each resume after user and ud are reloaded. When logged in, it shows the cached
     * avatar at once and starts a detail request that may refresh it; otherwise it hides the
     * person layout and shows the login prompt. It always updates the message badge at the end.
     */
    private void initView(){
       //设置头像
        if(verifyLogin()){
            personLayout.setVisibility(View.VISIBLE);
            // The same path that loadImage asks SyncImageLoader to write, so a download here
            // becomes the cache for later resumes.
            final File headimage = new File(Config.HEADIMAGE + "head.png");
            if (headimage.exists()) {
                loginHead.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(headimage.getPath())));
                ServerDataControler.getUserDetailInfo(user.getToken(),new ServerCallBack() {

                    @Override
                    public void onSuccess(Object object) {
                        UserDetail ud2=(UserDetail)object;

                            //头像更新
                            if(!TextUtils.isEmpty(ud.getHeadts())){
                                if(!ud.getHeadts().equals(ud2.getHeadts())){
                                    // ud must be replaced before getHeadUrl, because getHeadUrl
                                    // reads the icon id from the ud field.
                                    ud=ud2;
                                    getHeadUrl();
                                    //更新数据库
                                    DBUtil.addOrUpdateUserDetail(context,ud2);
                                }else {

                                    loginHead.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(headimage.getPath())));
                                }

                            }else {
                                loginHead.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(headimage.getPath())));
                            }




                    }

                    @Override
                    public void onFail(String errorCode) {
                        Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
                        // On either of these two codes, the local session is wiped: the in-memory
                        // token becomes "" (so verifyLogin turns false), the stored user is
                        // deleted and the base file directory is removed.
                        if(errorCode.equals("1001004") || errorCode.equals("1000004")) {
                            user.setToken("");
                            DBUtil.deleteUser(context);
                            File file = new File(Config.BASE_FILE_DIR);
                           FileUtils.deleteFile(file);
                        }

                    }
                });
            } else {
                // No cached avatar, so skip the timestamp check and fetch the image URL straight
                // away.
                getHeadUrl();
            }
        }else{
            personLayout.setVisibility(View.GONE);
            loginText.setText(context.getString(R.string.individual_center_login));
        }

        //消息数量显示
        if(DBUtil.getPushMessage(context).size()>0){
            messageLayout.setVisibility(View.VISIBLE);
            messageSize.setText(DBUtil.getPushMessage(context).size()+"");
        }else{
            messageLayout.setVisibility(View.GONE);
        }

    }
     /**
      * Builds a full-screen popup on each call; the empty BitmapDrawable background together with
      * focusability lets the back key dismiss it.
      */
     public void showPop(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pop = layoutInflater.inflate(R.layout.qr_image_pop,null);
        final ImageView image=(ImageView) pop.findViewById(R.id.qr_image);
           genderPop=new PopupWindow(pop,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        genderPop.setBackgroundDrawable(new BitmapDrawable());
        genderPop.setFocusable(true);
        genderPop.showAtLocation(poplayout, Gravity.CENTER, 0, 0);
        // The QR code is cached at Config.MYQRIMAGE + "qr.png"; when the file is missing, its URL
        // is requested and SyncImageLoader downloads it to that same path, so later opens read the
        // file directly.
        final File qrimage=new File(Config.MYQRIMAGE+"qr.png");
        if(qrimage.exists()){
            image.setImageBitmap(BitmapFactory.decodeFile(qrimage.getPath()));
        }else {
            progressDialog.show();
            //去下载图片
            ServerDataControler.getLeaguerqrcordUrl(user.getToken(),new ServerCallBack() {
                @Override
                public void onSuccess(Object o) {
                    progressDialog.dismiss();
                    CallbackImplements callbackImplements=new CallbackImplements(image);
                    // imageIsRound is false so the QR code is not cropped round like the avatar;
                    // the callback object draws into the popup's ImageView.
                    syncImageLoader.loadDrawable(o.toString(), Config.MYQRIMAGE, "qr.png", false, callbackImplements);
                    Log.i("==",o.toString());
                }

                @Override
                public void onFail(String errorCode) {
                    Log.i("==", errorCode.toString());
                    progressDialog.dismiss();
                    // A failed URL request also closes the popup, so the user is not left looking
                    // at an empty frame.
                    genderPop.dismiss();
                    Toast.makeText(context, R.string.index_data_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The content fills the screen, so a tap anywhere closes the popup.
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(genderPop.isShowing()){
                    genderPop.dismiss();
                }
            }
        });
    }




    /**
     * Falls back to the generic "personal data" label when the stored nickname is empty.
     */
    private void setUserName(){
        if(TextUtils.isEmpty(user.getNickname())){
            loginText.setText(context.getString(R.string.individual_center_Personal_data));
        }else{
            loginText.setText(user.getNickname());
        }

    }
   //首先请求获取用户头像的url
  private void getHeadUrl(){
      // With an icon id, the image URL is requested and downloaded into head.png. Without one,
      // only the stored detail is refreshed, so the next resume can load an icon id from the
      // database.
      if(!TextUtils.isEmpty(ud.getUserIconId())){
          ServerDataControler.getUserImgUrl(ud.getUserIconId(),"0",user.getToken(),new ServerCallBack() {
              @Override
              public void onSuccess(Object o) {
                  Log.i(TAG, "获取用户头像的url:" + o.toString());
                  headImageUrl=o.toString();
                  // The download is saved as Config.HEADIMAGE + "head.png" with rounding
                  // requested; the file check below shows whatever head.png is already on disk
                  // straight away.
                  loadImage(headImageUrl, R.id.individual_center_login_image, true);
                  File headimage = new File(Config.HEADIMAGE + "head.png");
                  if (headimage.exists()) {
                      loginHead.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(headimage.getPath())));
                  }

              }

              @Override
              public void onFail(String errorCode) {
                  Toast.makeText(context, R.string.individual_center_gethead_fail, Toast.LENGTH_SHORT).show();
                  // Same two codes and the same session wipe as in initView.
                  if(errorCode.equals("1001004") || errorCode.equals("1000004")) {
                      user.setToken("");
                      DBUtil.deleteUser(context);
                      File file = new File(Config.BASE_FILE_DIR);
                      FileUtils.deleteFile(file);
                  }

              }
          });
      }else{
          ServerDataControler.getUserDetailInfo(user.getToken(),new ServerCallBack() {

              @Override
              public void onSuccess(Object object) {
                  UserDetail ud2=(UserDetail)object;
                  DBUtil.addOrUpdateUserDetail(context, ud2);
              }

              @Override
              public void onFail(String errorCode) {
                  Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
                  if(errorCode.equals("1001004") || errorCode.equals("1000004")) {
                      user.setToken("");
                      DBUtil.deleteUser(context);
                      File file = new File(Config.BASE_FILE_DIR);
                      FileUtils.deleteFile(file);
                  }
              }
          });

      }

   }

    /**
     * 校验是否已经登录
     */
    public Boolean verifyLogin(){
        if(TextUtils.isEmpty(user.getToken())){
            return false;
       }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // user and ud must be loaded before initView and setListener, since both read them;
        // getUserDetail is keyed by the stored account.
        user = DBUtil.getUser(context);
        ud=DBUtil.getUserDetail(context,user.getAccount());
        initView();
        setListener();

        if(verifyLogin()){
            personLayout.setVisibility(View.VISIBLE);
            setUserName();
            File headimage = new File(Config.HEADIMAGE + "head.png");
            File positiveImage = new File(Config.IDIMAGEPATH + "positiveImage.png");
            File othersSideImage = new File(Config.IDIMAGEPATH + "othersSideImage.png");
            File driverImage = new File(Config.DRIVERIMAGEPATH + "driverImage.png");
            // Only when none of the four cached image files exists is the avatar URL fetched
            // directly; if any one exists, the server detail is fetched and headts compared first.
            if(!headimage.exists()&&!positiveImage.exists()&&!othersSideImage.exists()&&!driverImage.exists()){
                getHeadUrl();
            }else{
                ServerDataControler.getUserDetailInfo(user.getToken(),new ServerCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        UserDetail ud2=(UserDetail)object;
                        // Rechecked because another callback may have cleared the token to ""
                        // while this request was in flight.
                        if(verifyLogin()){
                            //头像更新
                            if(!TextUtils.isEmpty(ud.getHeadts())){
                                if(!ud.getHeadts().equals(ud2.getHeadts())){
                                    ud=ud2;
                                    getHeadUrl();
                                    //更新数据库
                                    DBUtil.addOrUpdateUserDetail(context,ud2);
                                }
                            }
                        }

                        }

                    @Override
                    public void onFail(String errorCode) {

                    }
                });
            }
            //更新用户详情
           initUserDetail();
            //更新用户信息
            ServerDataControler.getUserInfo("http://app.service.example/userapp/json/leaguer?token=#1", user.getToken(), new ServerCallBack() {
                @Override
                public void onSuccess(Object object) {
                    if(object!=null && verifyLogin()){
                        User user2=(User)object;
                        //更新用户信息
                        DBUtil.addOrUpdateUser(context, user2);
                        //更新用户昵称
                        if (TextUtils.isEmpty(user2.getNickname())) {
                            loginText.setText(context.getString(R.string.individual_center_Personal_data));
                        } else {
                            loginText.setText(user2.getNickname());
                        }
                    }
                }

                @Override
                public void onFail(String errorCode) {

                }
            });
        }else{
            // Resets to the default avatar so a round avatar from an earlier session does not
            // remain after logout.
            loginHead.setImageResource(R.drawable.personal_login);
            personLayout.setVisibility(View.GONE);
            loginText.setText(context.getString(R.string.individual_center_login));
        }

    }

    /**
     * 更新用户详情
     */
    private void initUserDetail(){
        // Only the server fetch has an effect: inside the callback, a local ud shadows the field,
        // so the database is updated but this.ud is not.
        DBUtil.getUserDetail(context,user.getAccount());
        if(!TextUtils.isEmpty(user.getToken())){
            ServerDataControler.getUserDetailInfo(user.getToken(), new ServerCallBack() {
                @Override
                public void onSuccess(Object object) {
                       UserDetail ud=(UserDetail)object;
                       DBUtil.addOrUpdateUserDetail(context,ud);
                }

                @Override
                public void onFail(String errorCode) {

                }
            });
        }
    }
    /**
     * Finds the target ImageView by id and starts the download into Config.HEADIMAGE + "head.png".
     * If the loader returns a cached drawable synchronously, it is cast to BitmapDrawable and
     * drawn rounded here; otherwise the callback object handles it when the download finishes.
     */
    private void loadImage(final String url,final int id,final boolean imageIsRound){
        ImageView imageView=(ImageView)findViewById(id);
        CallbackImplements callbackImplements=new CallbackImplements(imageView);
        Drawable cacheImage = syncImageLoader.loadDrawable(url, Config.HEADIMAGE, "head.png", imageIsRound, callbackImplements);
        File file=new File(Config.HEADIMAGE+"head.png");
        if (cacheImage != null)
        {
            BitmapDrawable bd = (BitmapDrawable) cacheImage;
            imageView.setImageBitmap(ImageUtil.toRoundBitmap(bd.getBitmap()));
        }
    }

}
