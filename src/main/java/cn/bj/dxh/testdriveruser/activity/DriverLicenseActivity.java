/*
 * Lets the user photograph a driver's license or choose one from the gallery, crop it, preview it
 * and upload it. Every step works on one fixed file, driverImage.png under Config.DRIVERIMAGEPATH.
 * The popup writes into it, the crop result is shown from it, save checks it exists, and the
 * upload sends it. The save button posts a message to the handler, which starts the upload on a
 * worker thread; the worker posts either done or fail back to the handler. On open, a license
 * status of "2" or "4" shows the stored file, or else fetches the image URL from the server and
 * caches it into that same file.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import cn.bj.dxh.testdriveruser.bean.JsonBaseBean;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.CallbackImplements;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.ImageUtil;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.SyncImageLoader;
import cn.bj.dxh.testdriveruser.utils.Utils;

import java.io.File;
import java.util.HashMap;

@SuppressLint("NewApi")
public class DriverLicenseActivity extends BaseActivity {
	private String TAG = "DriverLicenseActivity";
	private TextView title;
	private Context context;
	// 选择图片来源（拍照/相册）的弹窗
	private PopupWindow genderPop;
	private RelativeLayout driverLayout;
	private Button save;
	private ImageButton back;
	private ImageView licenseDelete;
	private ImageView licenseImage;
	private LinearLayout licenseAdd;
	private String picPath;
	private ProgressDialog progressDialog;
	/**
	 * Both popup choices set this to the same driverImage.png file. The camera, the gallery copy
	 * and the cropper then write into it, and onActivityResult reads it back.
	 */
	private File picFile;
	/**
	 * Loaded once in onCreate for the logged-in account. Its license status decides the first
	 * view, and a successful upload sets it to "2" and saves it.
	 */
	private UserDetail ud;
	private User user;
	private TextView uploadTip; 
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	/**
	 * This handler is created while the activity is constructed on the main thread, so its
	 * messages run there. The upload thread reaches the UI only through these messages.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constant.TO_UPLOAD_FILE:
				// Sends the fixed cropped file with image type "4", using a token read fresh from
				// the database.
				toUploadFile(
						DBUtil.getUser(context).getToken(),
						"4",
						Config.DRIVERIMAGEPATH + "driverImage.png");
				break;
			case Constant.UPLOAD_FILE_DONE:
				progressDialog.dismiss();
				Toast.makeText(
						context,
						context.getString(R.string.identity_authentication_license_pic_success),
						Toast.LENGTH_SHORT).show();
				// After success, save is hidden, status "2" is stored locally, and the screen
				// closes.
				save.setVisibility(View.GONE);
				ud.setVarifyLicense("2");
				DBUtil.addOrUpdateUserDetail(context, ud);
				onBackPressed();
				break;
			// 上传失败：关闭进度框，提示 arg1 指定的文字，保留待保存的图片
			case Constant.TO_UPLOAD_FAIL:
				progressDialog.dismiss();
				Toast.makeText(context, context.getString(msg.arg1), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_license);
		context = this;
		
		// The dialog cannot be cancelled by the user; only messages 2 and 3 dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// The user must exist here, because its account is read straight away to look up the
		// detail row.
		user = DBUtil.getUser(context);
		ud = DBUtil.getUserDetail(context,user.getAccount());
		
		// getView needs ud loaded first, because it reads the license status. Listeners are
		// attached only after the views have been found.
		getView();
		
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		licenseAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getImage(205);
			}
		});
		licenseDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the preview and deletes the file on disk, so a later save finds no file
				// and shows the tip instead of uploading.
				licenseImage.setImageBitmap(null);
				licenseAdd.setVisibility(v.VISIBLE);
				licenseDelete.setVisibility(v.GONE);
				FileUtils.deleteFile(Config.DRIVERIMAGEPATH + "driverImage.png");
			}
		});
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Whether there is something to upload depends on the file on disk, not on the
				// preview. The upload itself is started by the handler.
				File file = new File(Config.DRIVERIMAGEPATH + "driverImage.png");
				if (!file.exists()) {
					Toast.makeText(context,
							context.getString(R.string.driver_license_intent_tip), Toast.LENGTH_SHORT)
							.show();
				} else {
					handler.sendEmptyMessage(Constant.TO_UPLOAD_FILE);
				} 
				
			}
		});

	}

	private void getView() {
		back = (ImageButton) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title_content);
		uploadTip = (TextView) findViewById(R.id.driver_license_upload_tip);
		save = (Button) findViewById(R.id.right_btn);
		licenseDelete = (ImageView) findViewById(R.id.driver_license_delete);
		licenseImage = (ImageView) findViewById(R.id.driver_license_image);
		licenseAdd = (LinearLayout) findViewById(R.id.driver_license_add);
		driverLayout = (RelativeLayout) findViewById(R.id.driver_license_layout);
		save.setText(context.getString(R.string.personal_data_save));
		title.setText(context.getString(R.string.driver_license_title));
		licenseDelete.setVisibility(View.GONE);
		File file = new File(Config.DRIVERIMAGEPATH+"driverImage.png");
		// Status "2" or "4" with a local file shows that file and hides add, save and the tip.
		// With no local file, the image URL is fetched instead. Any other status leaves the empty
		// add state.
		if(ud.getVarifyLicense().equals("2")||ud.getVarifyLicense().equals("4")){
			if(file.exists()){
				licenseImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				licenseAdd.setVisibility(View.GONE);
				save.setVisibility(View.GONE); 
				uploadTip.setVisibility(View.GONE);
			}else{
				getDriverUrl();		
			}
		}
	}

	private void getDriverUrl() {
		// Does nothing when the detail record has no driving id, so the view stays empty.
		if(!TextUtils.isEmpty(ud.getDrivingId())){
			ServerDataControler.getUserImgUrl(ud.getDrivingId(), "0", user.getToken(),new ServerCallBack() {
				
				@Override
				public void onSuccess(Object response) {
					licenseAdd.setVisibility(View.GONE);
					// The response's string form is used as the image URL and loaded into the
					// license view.
					loadImage(response.toString(), R.id.driver_license_image);
					Log.i(TAG, "获取用户头像的url:" + response.toString());
				}
				
				@Override
				public void onFail(String response) {
					Log.i(TAG, "获取用户头像的url:" + response.toString());
				}
			});
		}
	}
	
	
	/**
	 * Asks the loader for the drawable, caching it as driverImage.png in the license folder, which
	 * is the file getView checks on the next open. A non-null cached drawable is shown at once;
	 * otherwise display is left to the callback built around the view.
	 */
	private void loadImage(String url, int id) {
		ImageView imageView = (ImageView) findViewById(id);
		CallbackImplements callbackImplements = new CallbackImplements(imageView);
		Drawable cacheImage = syncImageLoader.loadDrawable(url,
				Config.DRIVERIMAGEPATH, "driverImage.png", false, callbackImplements);
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	// 获取证件照
	public void getImage(int type) {
		// Builds a new popup on each call and shows it at the bottom of the page. A background
		// plus focus lets it receive outside touches and key events.
		View pop = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.image_pop, null);
		TextView male = (TextView) pop.findViewById(R.id.radio_male);
		TextView female = (TextView) pop.findViewById(R.id.radio_female);
		TextView cancel = (TextView) pop.findViewById(R.id.radio_cancel);
		genderPop = new PopupWindow(pop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		genderPop.showAtLocation(driverLayout, Gravity.BOTTOM, 0, 0);

		male.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The male option starts the camera with request 201, writing into
				// driverImage.png. onActivityResult then crops that file.
				picFile = FileUtils.createFile(Config.DRIVERIMAGEPATH,
						"driverImage.png");
				ImageUtil.doTakePhoto(201, picFile,
						(Activity) context);
				genderPop.dismiss();
			}
		});
		female.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				picFile = FileUtils.createFile(Config.DRIVERIMAGEPATH,
						"driverImage.png");
				// The female option opens the gallery with request 202, with picFile as the
				// target. onActivityResult copies the chosen image there and crops it.
				ImageUtil.doCropGallery(202, picFile,
						(Activity) context);
				genderPop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				genderPop.dismiss();
			}
		});
	}


	/**
	 * 上传图片
	 * */
	private void toUploadFile(final String token, final String imgtype,
			final String imgPath) {
		// With no network, only a toast is shown. Otherwise the dialog is shown before the thread
		// starts and stays until a done or fail message arrives.
		if (NetUtils.isNetworkAvailable(context)) {
			progressDialog.setMessage(context.getString(R.string.driver_license_load));
			progressDialog.show();
			// The upload runs off the main thread, and results go back through handler message 2
			// (saved) or 3 (failed) so dialog, toast and view changes happen on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					String strRes = "";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", token);
					map.put("imgtype", imgtype);
					File f;
					try {
						Log.i(TAG, "imgPath=" + imgPath);
						if (imgPath != null) {
							f = new File(imgPath);
							strRes = FileUtils.uploadSubmit(Config.URL_VAILD_IMG_UPLOAD, map, f);
						} else {
							handler.obtainMessage(Constant.TO_UPLOAD_FAIL, R.string.driver_license_error, 0).sendToTarget();
						}
						// Only the code "1000001" in the response JSON counts as success; an empty
						// strRes (null path) or any other code sends the failure message 3.
						if ("1000001"
								.equals(JsonBaseBean
										.getJsonValue(
												JsonBaseBean
														.getJsonObj(strRes),
												"code"))) {
							Message m = Message.obtain();
							m.what = Constant.UPLOAD_FILE_DONE;
							handler.sendMessage(m);
						} else {
							handler.obtainMessage(Constant.TO_UPLOAD_FAIL, R.string.identity_authentication_pic_fail, 0).sendToTarget();
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any exception during upload or parsing is a failed upload as well.
						handler.obtainMessage(Constant.TO_UPLOAD_FAIL, R.string.identity_authentication_pic_fail, 0).sendToTarget();
					}
				}

			}).start();

		} else {
			Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG)
					.show();
		}
	}

    
    /**
     * 处理拍照、相册选图和裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from the camera, gallery or crop only shows the tip toast.
        if (resultCode == Activity.RESULT_OK) {
            getContentResolver();
            switch (requestCode) {
                //拍照
				case 201:
					if (Utils.SDstate()) {
						if (Utils.SDstate()) {
							try {
								// The photo was written straight into picFile, so it is cropped in
								// place with request 207.
								ImageUtil.cropImageUriByTakePhoto(
										207,
										Uri.fromFile(picFile),
										(Activity) context);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(context,context.getString(R.string.identity_authentication_SDState),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context,context.getString(R.string.identity_authentication_SDState),
								Toast.LENGTH_SHORT).show();
					}
					break;
                //相册
				case 202:
					// With no uri, picFile is shown as it is. Otherwise the chosen image is
					// resolved to a file path, copied over picFile, and cropped with request 207.
					Uri uri = data.getData();
					try {
						if (Utils.SDstate()) {
							if (uri == null) {
								licenseImage.setImageURI(Uri.fromFile(picFile));
							} else {
								String img_path = FileUtils.getRealFilePath(
										context, uri);
								File file = new File(img_path);
								FileUtils.copyfile(file, picFile, true);
								try {
									ImageUtil.cropImageUriByTakePhoto(
											207,
											Uri.fromFile(picFile), (Activity) context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(context,context.getString(R.string.identity_authentication_SDState),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("TAG-->Error", e.toString());
						licenseAdd.setVisibility(View.VISIBLE);
					}
					Log.i(TAG, "图片地址：" + picPath);
					licenseDelete.setVisibility(View.VISIBLE);
					licenseAdd.setVisibility(View.GONE);
					break;
                
				case 207:
					// 裁剪完成，显示图片
					licenseImage.setImageURI(Uri.fromFile(picFile));
					// Delete becomes available and add is hidden, the same state getView sets for
					// a stored image.
					licenseDelete.setVisibility(View.VISIBLE);
					licenseAdd.setVisibility(View.GONE);
					break;
            }
        } else {
            Toast.makeText(context, context.getString(R.string.driver_license_intent_tip), Toast.LENGTH_SHORT).show();
        }
    }

}
