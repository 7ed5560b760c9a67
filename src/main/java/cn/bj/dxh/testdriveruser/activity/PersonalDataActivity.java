/*
 * Shows and edits the logged-in user's profile: avatar, nickname, sex and two verification states,
 * with links to identity, license and password screens. Logout deletes the stored user and the
 * base file directory. The user is read from the local database on create, and again with its
 * detail record on every resume, so changes made in other screens show on return. Nickname and sex
 * are posted to the server and saved locally only on success. A new avatar passes through camera
 * or gallery, cropping into one temporary file, a background upload and a main-thread Handler that
 * keeps or discards the file.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.JsonBaseBean;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.CallbackImplements;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.ImageUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SyncImageLoader;
import cn.bj.dxh.testdriveruser.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title: PersonalDataActivity.java
 * Description: 个人资料的页面（头像、昵称、性别、认证状态、修改密码、退出登录）
 */
public class PersonalDataActivity extends BaseActivity {
    private String TAG = "PersonalDataActivity";
    /**
     * The camera output, the gallery copy and the crop result all use this one file in the avatar
     * directory; it is deleted on cancel, on failure and after a successful copy.
     */
    private static final String HEAD_TEMP_NAME = "headTemp.png"; //拍照、裁剪用的临时头像
    /**
     * Message codes sent from the upload thread to the handler; the thread starts with UPLOAD_FAIL
     * and switches only when it sees the success code.
     */
    private static final int UPLOAD_SUCCESS = 1; //头像上传成功
    private static final int UPLOAD_FAIL = 2; //头像上传失败
    private Context context; //上下文环境
    private ImageButton back; //返回按钮
    private TextView title; //标题
    private Button save; //保存昵称和性别
    private LinearLayout dataLayout; //弹框显示的锚点布局
    private RelativeLayout head; //头像
    private ImageView headImage; //头像图片
    private EditText nickName; //昵称
    private TextView male; //男
    private TextView female; //女
    private RelativeLayout identity; //身份认证
    private TextView identityState; //身份认证状态
    private RelativeLayout driverLicense; //驾驶证
    private TextView driverLicenseState; //驾驶证状态
    private RelativeLayout resetPassword; //修改密码
    private Button logOut; //退出登录
    private PopupWindow picPop; //选择头像来源的弹框
    /**
     * Set only when a source is chosen in the popup; onActivityResult ignores results while it is
     * null.
     */
    private File picFile; //拍照、相册选的头像文件
    /**
     * Starts from the stored user's sex, changes with the two buttons and is sent with the
     * nickname on save.
     */
    private int sex; //性别 1男 2女
    private User user; //用户
    /**
     * Loaded in onResume, so showHead and the state labels need onResume to have run.
     */
    private UserDetail ud; //用户的详情
    private MyDialog progressDialog;
    private SyncImageLoader syncImageLoader = new SyncImageLoader();

    /**
     * Created during activity construction on the main thread, so results posted from the upload
     * thread are handled where views can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Closes the progress dialog opened before the upload thread started, whatever the
            // outcome.
            progressDialog.dismiss();
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    //上传成功后保存为头像
                    FileUtils.copyfile(picFile, new File(Config.HEADIMAGE + Config.HEADIMAGENAME), true);
                    FileUtils.deleteFile(picFile);
                    Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                    //更新用户详情（头像id、时间戳）
                    ServerDataControler.getUserDetailInfo(user.getToken(), new ServerCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            if (object != null) {
                                DBUtil.addOrUpdateUserDetail(context, (UserDetail) object);
                            }
                        }

                        @Override
                        public void onFail(String errorCode) {
                        }
                    });
                    break;
                case UPLOAD_FAIL:
                    // On failure the temporary image is dropped, and showHead replaces the preview
                    // shown before uploading with the saved avatar.
                    FileUtils.deleteFile(picFile);
                    Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show();
                    showHead();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        context = this;
        progressDialog = new MyDialog(context);
        // Must load before getView, which fills in the nickname and sex from this user.
        user = DBUtil.getUser(context);
        //初始化布局
        getView();
        setListener();
    }

    private void getView() {
        back = (ImageButton) findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.title_content);
        save = (Button) findViewById(R.id.right_btn);
        dataLayout = (LinearLayout) findViewById(R.id.personal_data_layout);
        head = (RelativeLayout) findViewById(R.id.personal_data_head);
        headImage = (ImageView) findViewById(R.id.personal_data_head_image);
        nickName = (EditText) findViewById(R.id.personal_data_add_nick_name);
        male = (TextView) findViewById(R.id.personal_data_male);
        female = (TextView) findViewById(R.id.personal_data_female);
        identity = (RelativeLayout) findViewById(R.id.personal_data_identity_authentication);
        identityState = (TextView) findViewById(R.id.personal_data_identity_authentication_state);
        driverLicense = (RelativeLayout) findViewById(R.id.personal_data_driver_license);
        driverLicenseState = (TextView) findViewById(R.id.personal_data_driver_license_state);
        resetPassword = (RelativeLayout) findViewById(R.id.personal_data_reset_password);
        logOut = (Button) findViewById(R.id.personal_data_log_out);

        title.setText(R.string.personal_data_title);
        save.setText(R.string.personal_data_save);
        nickName.setText(user.getNickname());
        // Applies the stored sex; any value other than 1 or 2 leaves both options unselected.
        setSex(user.getSex());
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //头像
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicPop();
            }
        });
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSex(1);
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSex(2);
            }
        });
        //保存昵称和性别
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInfo();
            }
        });
        //身份认证
        identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IdentityAuthenticationActivity.class);
                startActivity(intent);
            }
        });
        //驾驶证
        driverLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DriverLicenseActivity.class);
                startActivity(intent);
            }
        });
        //修改密码
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegistAndRepairPSActivity.class);
                intent.putExtra("RegistAndRepair", false);
                startActivity(intent);
            }
        });
        //退出登录：删除用户和用户的文件
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the stored user and the whole base file directory, then closes this
                // screen.
                DBUtil.deleteUser(context);
                FileUtils.deleteFile(new File(Config.BASE_FILE_DIR));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both records are read again on each resume, so updates from the verification screens
        // appear on return.
        user = DBUtil.getUser(context);
        ud = DBUtil.getUserDetail(context, user.getAccount());
        //认证状态
        setState(identityState, ud.getVarifyCard());
        setState(driverLicenseState, ud.getVarifyLicense());
        showHead();
    }

    /**
     * 认证状态：2审核中 3未通过 4已通过，其他为未上传
     */
    private void setState(TextView state, String varify) {
        // Codes are compared as strings, so null or any value not listed shows the upload prompt.
        if ("2".equals(varify)) {
            state.setText(R.string.personal_data_examine);
        } else if ("3".equals(varify)) {
            state.setText(R.string.personal_data_unpass);
        } else if ("4".equals(varify)) {
            state.setText(R.string.personal_data_audit_through);
        } else {
            state.setText(R.string.personal_data_upload);
        }
    }

    private void setSex(int s) {
        sex = s;
        // Both drawables are loaded on each call; the matching label gets the selected one on its
        // left and the other label gets the unselected one.
        Drawable selected = getResources().getDrawable(R.drawable.personal_data_sex_selected);
        Drawable notSelected = getResources().getDrawable(R.drawable.personal_data_sex_not_selected);
        male.setCompoundDrawablesWithIntrinsicBounds(sex == 1 ? selected : notSelected, null, null, null);
        female.setCompoundDrawablesWithIntrinsicBounds(sex == 2 ? selected : notSelected, null, null, null);
    }

    /**
     * 显示头像：本地有就用本地的，否则从服务器下载
     */
    private void showHead() {
        File headimage = new File(Config.HEADIMAGE + Config.HEADIMAGENAME);
        // A local file is always preferred; a download happens only when there is no local file
        // and the detail has an icon id.
        if (headimage.exists()) {
            headImage.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(headimage.getPath())));
        } else if (!TextUtils.isEmpty(ud.getUserIconId())) {
            // The server returns the image url; a drawable the loader returns at once is shown
            // rounded here, otherwise headImage is left to the callback object passed in.
            ServerDataControler.getUserImgUrl(ud.getUserIconId(), "0", user.getToken(), new ServerCallBack() {
                @Override
                public void onSuccess(Object o) {
                    CallbackImplements callbackImplements = new CallbackImplements(headImage);
                    Drawable cacheImage = syncImageLoader.loadDrawable(o.toString(), Config.HEADIMAGE, Config.HEADIMAGENAME, true, callbackImplements);
                    if (cacheImage != null) {
                        headImage.setImageBitmap(ImageUtil.toRoundBitmap(((BitmapDrawable) cacheImage).getBitmap()));
                    }
                }

                @Override
                public void onFail(String errorCode) {
                    Toast.makeText(context, R.string.individual_center_gethead_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 保存昵称和性别
     */
    private void saveInfo() {
        // The trimmed name must be non-empty and the network available before the dialog is shown.
        final String name = nickName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, R.string.personal_data_add_nick_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        ArrayList<NameValuePair> params = ParametersUtils.getModifyPersonInfoParam(name, user.getToken());
        // Sex is added to the parameters built from the name and token.
        params.add(new BasicNameValuePair("sex", sex + ""));
        ServerDataControler.postRequest(Config.URL_INFO_UPDATE, params, new ServerCallBack() {
            @Override
            public void onSuccess(Object response) {
                progressDialog.dismiss();
                // The local user changes only after the server accepts, so a failed save leaves
                // the stored values as they were.
                user.setNickname(name);
                user.setSex(sex);
                DBUtil.addOrUpdateUser(context, user);
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String errorCode) {
                progressDialog.dismiss();
                // The error code is looked up in ERROR_TIP to choose the message.
                Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 选择头像来源（拍照/相册）的弹框
     */
    private void showPicPop() {
        // A new popup is built on each tap; with a background set and focus enabled, it is
        // dismissed by an outside touch or by back, and it shows at the bottom over dataLayout.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop = layoutInflater.inflate(R.layout.select_pic_layout, null);
        Button takePhoto = (Button) pop.findViewById(R.id.btn_take_photo);
        Button pickPhoto = (Button) pop.findViewById(R.id.btn_pick_photo);
        Button cancel = (Button) pop.findViewById(R.id.btn_cancel);
        picPop = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picPop.setBackgroundDrawable(new BitmapDrawable());
        picPop.setFocusable(true);
        picPop.showAtLocation(dataLayout, Gravity.BOTTOM, 0, 0);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temporary file exists before the camera starts; 201 is the request code that
                // onActivityResult handles.
                picFile = FileUtils.createFile(Config.HEADIMAGE, HEAD_TEMP_NAME);
                ImageUtil.doTakePhoto(201, picFile, (Activity) context);
                picPop.dismiss();
            }
        });
        pickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picFile = FileUtils.createFile(Config.HEADIMAGE, HEAD_TEMP_NAME);
                // Same temporary file, and 202 routes the gallery result in onActivityResult.
                ImageUtil.doCropGallery(202, picFile, (Activity) context);
                picPop.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picPop.dismiss();
            }
        });
    }

    /**
     * 上传头像
     */
    private void toUploadFile() {
        // With no network the picked image is dropped before any dialog is shown.
        if (!NetUtils.isNetworkAvailable(context)) {
            FileUtils.deleteFile(picFile);
            Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        // The token is read on the main thread and captured for the worker thread.
        final String token = user.getToken();
        new Thread(new Runnable() {
            public void run() {
                Message m = Message.obtain();
                // Defaults to failure, so an exception or any other response code leaves
                // UPLOAD_FAIL.
                m.what = UPLOAD_FAIL;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                try {
                    String strRes = FileUtils.uploadSubmit(Config.URL_ICON_UPLOAD, map, picFile);
                    // Only the exact code string "1000001" in the JSON response counts as success.
                    if ("1000001".equals(JsonBaseBean.getJsonValue(JsonBaseBean.getJsonObj(strRes), "code"))) {
                        m.what = UPLOAD_SUCCESS;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One message is sent whatever happened, so the handler closes the dialog on both
                // outcomes.
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * 处理拍照、相册选图和裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive without a chosen source are ignored.
        if (picFile == null) {
            return;
        }
        // A cancelled camera, gallery or crop step discards the temporary file.
        if (resultCode != Activity.RESULT_OK) {
            FileUtils.deleteFile(picFile);
            return;
        }
        if (!Utils.SDstate()) {
            Toast.makeText(context, R.string.identity_authentication_SDState, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            //拍照，去裁剪
            case 201:
                // The photo file is handed to the crop step, whose result comes back under 207.
                ImageUtil.cropImageUriByTakePhoto(207, Uri.fromFile(picFile), (Activity) context);
                break;
            //相册：没有返回uri时图片已裁剪到picFile
            case 202:
                // data may be null; a null uri goes straight to preview and upload, otherwise the
                // picked file is copied into picFile and sent to cropping.
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    showAndUpload();
                } else {
                    FileUtils.copyfile(new File(FileUtils.getRealFilePath(context, uri)), picFile, true);
                    ImageUtil.cropImageUriByTakePhoto(207, Uri.fromFile(picFile), (Activity) context);
                }
                break;
            //裁剪完成
            case 207:
                showAndUpload();
                break;
        }
    }

    private void showAndUpload() {
        Log.i(TAG, "头像：" + picFile.getPath());
        // The preview shows before the upload finishes; if the upload fails, showHead puts back
        // the saved avatar.
        headImage.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeFile(picFile.getPath())));
        toUploadFile();
    }
}
