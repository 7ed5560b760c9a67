/*
 * Lets the user attach front and back identity-card photos, enter a real name and card number, and
 * submit them for verification. Photos come from the camera or gallery through a popup and are
 * cropped into two fixed files under Config.IDIMAGEPATH. Those two files are the shared state: the
 * delete buttons remove them, save requires both, and the read-only view shows them. Saving runs a
 * chain through the handler: upload the front, then the back on a worker thread, then post the
 * name and card number, then update the local UserDetail and close. When the stored flag is "2" or
 * "4", the form is shown read-only.
 */
package cn.bj.dxh.testdriveruser.activity;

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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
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
import cn.bj.dxh.testdriveruser.lisenter.OnUploadProcessListener;
import cn.bj.dxh.testdriveruser.utils.CallbackImplements;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.ImageUtil;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SyncImageLoader;
import cn.bj.dxh.testdriveruser.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IdentityAuthenticationActivity extends BaseActivity implements OnUploadProcessListener{

	private RelativeLayout identityLayout;
	//左上角按钮
	private ImageButton back;
	//右上角按钮
	private Button save;
	//头部文字
	private TextView title;
	//身份证正面图片
	private ImageView positiveImage;
	//删除身份证正面图片
	private ImageView deletePositive;
	//身份证背面图片
	private ImageView sideImage;
	//删除背面图片
	private ImageView deleteSide;
	//填写真实姓名
	private EditText name;
	//填写身份证号码
	private EditText cardNumber;
	/**
	 * Holds this activity; it is cast back to Activity when ImageUtil launches the camera, gallery
	 * or crop screens.
	 */
	private Context context;
	
	/**
	 * Submit chain order through the handler is TO_UPLOAD_FILE, then TO_UPLOAD_SIDE_FILE, then
	 * UPLOAD_FILE_DONE; any step may divert to UPLOAD_FILE_FAIL.
	 */
	protected static final int UPLOAD_FILE_DONE = 2;  //上传文件完成
    protected static final int TO_UPLOAD_FILE = 1;  //上传正面文件
    protected static final int TO_UPLOAD_SIDE_FILE = 6;  //上传背面文件
    public static final int TO_SELECT_PHOTO = 3;   //选择照片上传
    
    /**
     * Only sent by initUpload and onUploadProcess.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final int UPLOAD_FILE_FAIL = 7;  //上传失败，arg1 为提示文字
    //选择图片来源时的弹出框
 	private PopupWindow genderPop;
 	private LinearLayout addPositive;
 	private LinearLayout addSide;
		
	/**
	 * Target file of the pending camera or gallery pick; getImage sets it before launching, and
	 * onActivityResult and the crop step read and overwrite the same file.
	 */
	private File picFile;
	private User user;
	private  ProgressDialog progressDialog;
	/**
	 * Used by loadImage to fetch server images for the read-only view.
	 */
	private SyncImageLoader syncImageLoader=new SyncImageLoader();
	private String TAG="IdentityAuthenticationActivity";
	/**
	 * 选择图片时的请求码 201/202为正面照片  203/204为背面照片
	 */
	private int uploadPicType;
	
	//记录拍照上传图片
	private String picPath;
	/**
	 * Loaded once in onCreate; getView reads its flag, name and card code from it, while
	 * commitRealInfo re-reads a fresh copy from the database before writing.
	 */
	private UserDetail ud;
	
	private TextView uploadTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_authentication);
		// Pan instead of resize so the soft keyboard does not squeeze the photo layout.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		context=this;
		progressDialog=new ProgressDialog(this);
		// The dialog cannot be dismissed by the user, so it stays up until a success, failure or
		// offline branch dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Precondition: a user and its detail row are stored, because getAccount and later
		// getVarifyCard are called on the results without null checks.
		user=DBUtil.getUser(context);
		ud=DBUtil.getUserDetail(context, user.getAccount());
		// getView must run first: setListener uses the views it looks up.
		getView();
		setListener();
		
		
		
	}
	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//添加身份证正面照片
		addPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImage(Constant.POSITIVE_CODE);
			}
		});
		deletePositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveImage.setImageBitmap(null);
				addPositive.setVisibility(View.VISIBLE);
				deletePositive.setVisibility(View.GONE);
				// Removing the file is what makes save refuse until a new photo is taken; the name
				// must match the one used in getImage, save and the handler.
				FileUtils.deleteFile(Config.IDIMAGEPATH+"positiveImage.png");
			}
		});
		addSide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImage(Constant.SIDE_CODE);
			}
		});
		deleteSide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sideImage.setImageBitmap(null);;
				addSide.setVisibility(View.VISIBLE);
				deleteSide.setVisibility(View.GONE);
				FileUtils.deleteFile(Config.IDIMAGEPATH+"othersSideImage.png");
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File positiveImage=new File(Config.IDIMAGEPATH+"positiveImage.png");
				File sideImage=new File(Config.IDIMAGEPATH+"othersSideImage.png");
				// Only existence is checked, so any leftover file from an earlier session also
				// satisfies this.
				if(positiveImage.exists()&&sideImage.exists()){
					// Starts the upload chain on the handler; the progress dialog is shown inside
					// toUploadFile.
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				}else{
					Toast.makeText(context, context.getString(R.string.identity_authentication_pic_tip), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getView() {
		identityLayout=(RelativeLayout) findViewById(R.id.identity_layout);
		back=(ImageButton) findViewById(R.id.left_btn);
		title=(TextView) findViewById(R.id.title_content);
		uploadTip=(TextView) findViewById(R.id.identity_authentication_upload_tip);
		save=(Button) findViewById(R.id.right_btn);
		positiveImage=(ImageView) findViewById(R.id.identity_authentication_positive_image);
		deletePositive=(ImageView) findViewById(R.id.identity_authentication_delete_positive);
		sideImage=(ImageView) findViewById(R.id.identity_authentication_side_image);
		deleteSide=(ImageView) findViewById(R.id.identity_authentication_delete_side);
		addPositive=(LinearLayout) findViewById(R.id.identity_authentication_add_positive);
		addSide=(LinearLayout) findViewById(R.id.identity_authentication_add_side);
		name=(EditText) findViewById(R.id.identity_authentication_name);
		cardNumber=(EditText) findViewById(R.id.identity_authentication_card_number);
		
		save.setText(context.getString(R.string.personal_data_save));
		title.setText(context.getString(R.string.identity_authentication_title));
		deletePositive.setVisibility(View.GONE);
		deleteSide.setVisibility(View.GONE);
		File positiveFile=new File(Config.IDIMAGEPATH+"positiveImage.png");
		File otherSideImage=new File(Config.IDIMAGEPATH+"othersSideImage.png");
		// "2" is the value commitRealInfo stores after a successful submit, so reopening the
		// screen afterwards lands in this locked branch.
		if(ud.getVarifyCard().equals("2")||ud.getVarifyCard().equals("4")){
			save.setVisibility(View.GONE);
			//已提交认证，则不显示  添加照片
			addSide.setVisibility(View.GONE);
			addPositive.setVisibility(View.GONE);
			uploadTip.setVisibility(View.GONE);
			name.setFocusable(false);
			name.setFocusableInTouchMode(false);

			cardNumber.setFocusable(false);
			cardNumber.setFocusableInTouchMode(false);
			// A photo already on disk is preferred; otherwise the image id stored in UserDetail is
			// resolved to a URL on the server.
			if(positiveFile.exists()){
				positiveImage.setImageBitmap(BitmapFactory.decodeFile(positiveFile.getPath()));
			}else{
				getPositiveIDUrl();
			}
			if(otherSideImage.exists()){
				sideImage.setImageBitmap(BitmapFactory.decodeFile(otherSideImage.getPath()));
			}else{
				getSideUrl();
			}
			
		}
		// Name and card number are filled in both the editable and the locked state.
		if(!TextUtils.isEmpty(ud.getName())){
			name.setText(ud.getName());
		}
		if(!TextUtils.isEmpty(ud.getCardCode())){
			cardNumber.setText(ud.getCardCode());
		}
	}
	//获取身份证背面照
	private  void getSideUrl(){
		// Nothing is requested when no back-image id is stored, leaving the view empty.
		if(!TextUtils.isEmpty(ud.getCardBackId())){
			ServerDataControler.getUserImgUrl(ud.getCardBackId(), "0", user.getToken(),
				new ServerCallBack() {
					
					@Override
					public void onSuccess(Object response) {
						// Hides the add tile once a server image is on its way, since this branch
						// is the locked view.
						addSide.setVisibility(View.GONE);

						// Uses the same file name getView checks on disk, so a later visit can
						// take the local-file branch.
						loadImage(response.toString(),R.id.identity_authentication_side_image,"othersSideImage.png");
						Log.i(TAG, "获取用户头像的url:" + response.toString());
					}
					
					@Override
					public void onFail(String response) {
						Log.i(TAG, "获取用户头像的url:" + response.toString());
					}
				});
		}
		
	}
	private void getPositiveIDUrl() {
		// Re-reads user and detail from the database into locals that shadow the fields of the
		// same names.
		User user=DBUtil.getUser(context);
		UserDetail ud =DBUtil.getUserDetail(context, user.getAccount());
		if(!TextUtils.isEmpty(ud.getCardFrontId())){
			ServerDataControler.getUserImgUrl(ud.getCardFrontId(), "0", user.getToken(),
				new ServerCallBack() {
					
					@Override
					public void onSuccess(Object response) {
						loadImage(response.toString(),R.id.identity_authentication_positive_image,"positiveImage.png");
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
	 * 加载身份证图片
	 * @param url
	 */
	private void loadImage(String url,int id,String imageName) {
		 final ImageView imageView=(ImageView) findViewById(id);
		 CallbackImplements callbackImplements=new CallbackImplements(imageView);
	     // A non-null result is shown at once; when null, only the callback object that wraps the
	     // view is left to update it.
	     Drawable cachedImage = syncImageLoader.loadDrawable(url,Config.IDIMAGEPATH,imageName,false,callbackImplements);
         if (cachedImage != null) {
        	 imageView.setImageDrawable(cachedImage);
         }
       
	}
	/**
	 * type 用于判断身份证正反面
	 */
	public void getImage(final int type){
		//采用PopupWindow来选择拍照或相册
		LayoutInflater layoutInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup layout's radio_male entry acts as "take photo" and radio_female as "pick from
		// gallery", judging by their click handlers.
		View view=layoutInflater.inflate(R.layout.image_pop, null);
		final TextView photo=(TextView) view.findViewById(R.id.radio_male);
		final TextView gallery=(TextView) view.findViewById(R.id.radio_female);
		TextView cancel=(TextView) view.findViewById(R.id.radio_cancel);
		genderPop=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// A background drawable plus focus lets touches outside the popup and the back key dismiss
		// it.
		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		genderPop.showAtLocation(identityLayout, Gravity.BOTTOM, 0, 0);
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// picFile is created before the camera starts so the photo is written straight
				// into the side's fixed file; onActivityResult then crops that file.
				int requestCode=0;
				if(Constant.POSITIVE_CODE==type){
					requestCode=Constant.POSITIVE_PHOTO_CODE;
					picFile=FileUtils.createFile(Config.IDIMAGEPATH, "positiveImage.png");
				}else{
					requestCode=Constant.SIDE_PHOTO_CODE;
					picFile=FileUtils.createFile(Config.IDIMAGEPATH, "othersSideImage.png");
				}
				ImageUtil.doTakePhoto(requestCode,picFile,(Activity)context);
				genderPop.dismiss();
			}
		});
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery picks go to the side-specific local request codes, which
				// onActivityResult copies into picFile before cropping.
				if(Constant.POSITIVE_CODE==type){
					picFile=FileUtils.createFile(Config.IDIMAGEPATH, "positiveImage.png");
					ImageUtil.doCropGallery(Constant.POSITIVE_LOCAL_CODE,picFile,(Activity)context);
				}else{
					picFile=FileUtils.createFile(Config.IDIMAGEPATH, "othersSideImage.png");
					ImageUtil.doCropGallery(Constant.SIDE_LOCAL_CODE,picFile,(Activity)context);
				}
				genderPop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderPop.dismiss();
			}
		});
 }
	/**
	 * Last step of the chain, run on the UI thread from UPLOAD_FILE_DONE; it sends the typed name
	 * and card number with the token.
	 */
	private void commitRealInfo(){
			if(NetUtils.isNetworkAvailable(context)){
					ServerDataControler.postRequest(Config.URL_USER_ID_VERIFY, ParametersUtils.getIdVerifyParam(name.getText().toString(),
					DBUtil.getUser(context).getToken(), cardNumber.getText().toString()),new ServerCallBack() {
							@Override
							public void onSuccess(Object response) {
								progressDialog.dismiss();
								// Re-reading the detail keeps any fields changed since onCreate;
								// only name, card code and the flag "2" are overwritten.
								UserDetail detail=DBUtil.getUserDetail(context, user.getAccount());
								detail.setName(name.getText().toString());
								detail.setCardCode(cardNumber.getText().toString());
								detail.setVarifyCard("2");
								DBUtil.addOrUpdateUserDetail(context, detail);
								
								Toast.makeText(context,context.getString(R.string.identity_authentication_success) ,Toast.LENGTH_SHORT).show();
								// Leaving the screen ends the flow; reopening it shows the locked
								// state because of the flag just stored.
								onBackPressed();
							}

							@Override
							public void onFail(String response) {
								progressDialog.dismiss();
								// The server's failure string is used as a key into ERROR_TIP to
								// pick the message shown.
								Toast.makeText(context,Constant.ERROR_TIP.get(response) ,Toast.LENGTH_SHORT).show();
							}
						});
				}else{
				// The dialog shown during the uploads is still up here, so it must be closed.
				progressDialog.dismiss();
				Toast.makeText(context,  R.string.my_test_driver_net_error,Toast.LENGTH_LONG).show();
				return ;
			}
	}
	
	/**
	 * The two upload steps, then UPLOAD_FILE_DONE (both photos saved: commitRealInfo on the UI
	 * thread) and UPLOAD_FILE_FAIL. The progress messages reach the default branch and do nothing.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String filePath="";
				switch (msg.what) {
					case TO_UPLOAD_FILE:
						Log.i(TAG, "开始上传第一张图片");
						filePath=Config.IDIMAGEPATH+"positiveImage.png";
						// Image type "2" marks the front; toUploadFile uses that value to decide
						// whether the back upload comes next.
						toUploadFile(DBUtil.getUser(context).getToken(),"2",filePath);
						break;
					case TO_UPLOAD_SIDE_FILE:
						Log.i(TAG, "开始上传第二张图片");
						filePath=Config.IDIMAGEPATH+"othersSideImage.png";
						// Image type "3" marks the back; any value other than "2" is treated as
						// the last upload.
						toUploadFile(DBUtil.getUser(context).getToken(),"3",filePath);
						break;
					case UPLOAD_FILE_DONE:
						commitRealInfo();
						break;
					case UPLOAD_FILE_FAIL:
						progressDialog.dismiss();
						// arg1 carries a string resource id, e.g.
						// R.string.identity_authentication_pic_fail from the exception path.
						Toast.makeText(context, context.getString(msg.arg1), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
		};
	};
			
/**************图片上传处理************/
	private void toUploadFile(final String token,final String imgtype,final String imgPath) {
		// When offline only a toast appears; the dialog is never shown, so nothing needs
		// dismissing.
		if(NetUtils.isNetworkAvailable(context)){
				progressDialog.setMessage(context.getString(R.string.driver_license_load));
				progressDialog.show();;
				NameValuePair parm=new BasicNameValuePair("token",token);
				NameValuePair parm1=new BasicNameValuePair("imgtype",imgtype);
				final List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(parm);
				params.add(parm1);
			// Network work runs off the UI thread; results return through the handler or
			// runOnUiThread because views and toasts must be touched on the main thread.
			new Thread() {
				@Override
				public void run() {
					String strRes="'";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", token);
					map.put("imgtype", imgtype);
					try {
						Log.i(TAG, "imgPath="+imgPath);
						if (imgPath != null) {
							File f = new File(imgPath);
							strRes = FileUtils.uploadSubmit(Config.URL_VAILD_IMG_UPLOAD, map, f);
						} else {
							handler.obtainMessage(UPLOAD_FILE_FAIL, R.string.driver_license_error, 0).sendToTarget();
						}
						// The response is parsed as JSON and only a "code" equal to this literal
						// continues the chain, e.g. front "2" matches → TO_UPLOAD_SIDE_FILE → back
						// "3" matches → UPLOAD_FILE_DONE.
						if("1000001".equals(JsonBaseBean.getJsonValue(JsonBaseBean.getJsonObj(strRes), "code"))){
							Log.i(TAG, "imgtype="+imgtype); 
							Log.i(TAG, "第一张成功");
							if("2".equals(imgtype)){//第一张
								if (imgPath != null) {
									handler.sendEmptyMessage(TO_UPLOAD_SIDE_FILE);
								} else {
									handler.obtainMessage(UPLOAD_FILE_FAIL, R.string.driver_license_error, 0).sendToTarget();
								}
							}else{//第二张
								Log.i(TAG, "图片均上传成功");
								// The handler runs commitRealInfo on the UI thread. Its server
								// callback dismisses the dialog and closes the screen.
								Message msg = Message.obtain();
								msg.what = UPLOAD_FILE_DONE;
								handler.sendMessage(msg);
							}
						}else{
								// Any other code stops the chain here: no further message is sent,
								// so the user must press save again.
								progressDialog.dismiss();
								// 提示需在主线程中显示
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, context.getString(R.string.identity_authentication_pic_fail), Toast.LENGTH_SHORT).show();
									}
								});
						} 
					} catch (Exception e) {
						e.printStackTrace();
						// 上传或解析出错也是上传失败
						handler.obtainMessage(UPLOAD_FILE_FAIL, R.string.identity_authentication_pic_fail, 0).sendToTarget();
				}
			};
			}.start();
		}else{
			Toast.makeText(context,  R.string.my_test_driver_net_error,Toast.LENGTH_LONG).show();
			return ;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getContentResolver();
		// A cancelled camera, gallery or crop screen lands in the else branch and only shows a
		// hint toast.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode){
				case Constant.POSITIVE_PHOTO_CODE:
				case Constant.SIDE_PHOTO_CODE:
					if (Utils.SDstate()) {
						try {
							// Stored so the crop result, which uses one request code for both
							// sides, knows which view to fill.
							uploadPicType=requestCode;
							// Crops the photo in place, writing back into picFile; the result
							// returns as POSITIVE_CROP_SUCCESS.
							ImageUtil.cropImageUriByTakePhoto(Constant.POSITIVE_CROP_SUCCESS,Uri.fromFile(picFile),(Activity) context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context,context.getString(R.string.identity_authentication_SDState), Toast.LENGTH_SHORT).show();
					}
					break;
					//intent回调  裁剪图片  图片存到前面路径中
				case Constant.POSITIVE_CROP_SUCCESS:
					// The side is chosen from uploadPicType, e.g. SIDE_PHOTO_CODE fills sideImage
					// and shows deleteSide.
					if(uploadPicType==Constant.POSITIVE_PHOTO_CODE||uploadPicType==Constant.POSITIVE_LOCAL_CODE){
						positiveImage.setImageURI(Uri.fromFile(picFile));
						addPositive.setVisibility(View.GONE);
						deletePositive.setVisibility(View.VISIBLE);
					}
					if(uploadPicType==Constant.SIDE_PHOTO_CODE||uploadPicType==Constant.SIDE_LOCAL_CODE){
						sideImage.setImageURI(Uri.fromFile(picFile));
						addSide.setVisibility(View.GONE);
						deleteSide.setVisibility(View.VISIBLE);
					}
					break;
				case Constant.POSITIVE_LOCAL_CODE:
				case Constant.SIDE_LOCAL_CODE:
					// The picked image's content URI; its real path is resolved below so it can be
					// copied.
					Uri uri = data.getData();
					uploadPicType=requestCode;
					try {
						if (!Utils.SDstate()) {
							Toast.makeText(context, context.getString(R.string.identity_authentication_SDState), Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (Exception e) {
						Log.e("TAG-->Error", e.toString());
						addPositive.setVisibility(View.VISIBLE);
					}
					Log.i(TAG, "图片地址："+picPath);
					// Without a URI the existing picFile is shown as is, skipping the copy and
					// crop.
					if(uri==null){
						if(requestCode==Constant.POSITIVE_LOCAL_CODE){
							positiveImage.setImageURI(Uri.fromFile(picFile));
						}else{
							sideImage.setImageURI(Uri.fromFile(picFile));
						}
					}else{
					String img_path = FileUtils.getRealFilePath(context, uri);
					File file=new File(img_path);
					// Copying into picFile puts the gallery image at the fixed path that save and
					// the upload read.
					FileUtils.copyfile(file, picFile, true);
					try {
						ImageUtil.cropImageUriByTakePhoto(Constant.POSITIVE_CROP_SUCCESS,Uri.fromFile(picFile),(Activity) context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					break;
				default:
					break;
			}
		} else {
			Toast.makeText(context, context.getString(R.string.identity_authentication_intent_tip), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
	    msg.what = UPLOAD_INIT_PROCESS;
	    msg.arg1 = fileSize;
	    handler.sendMessage(msg);
	}
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
	}
	@Override
	public void onUploadProcess(int uploadSize) {
		 Message msg = Message.obtain();
	     msg.what = UPLOAD_IN_PROCESS;
	     msg.arg1 = uploadSize;
	     handler.sendMessage(msg);
	}

}
