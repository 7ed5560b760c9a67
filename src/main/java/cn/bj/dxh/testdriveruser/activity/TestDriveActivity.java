/*
 * Lets the user pick between driving the test car themselves or riding along, and hands that
 * choice back to the calling screen. onCreate reads the stored user, binds the views, shows any
 * saved license image and attaches the click handlers. The boolean state (true for riding, false
 * for self-drive) is what the confirm button returns. onResume reloads the user detail on every
 * return and keeps the cached license image only while the license verify value is "2" or "4". The
 * self-drive handler reads that refreshed detail and, when no cached image exists, asks the server
 * for the image URL.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.CallbackImplements;
import cn.bj.dxh.testdriveruser.utils.SyncImageLoader;

import java.io.File;

/**
 * 试驾方式选择：自驾或乘坐<br>
	选择自驾时，可能需要录入驾驶证图片<br>
 *
 */
public class TestDriveActivity extends BaseActivity {
	
	private TextView title;
	
	private TextView tip;
	
	private ImageButton back;
	private Button confirmation;

	/** 自驾 */
	private Button driver;
	
	/** 乘坐 */
	private Button ride;
	
	private ImageView driverImage;
	
	private LinearLayout addImage;
	
	private RelativeLayout driverLayout;
	private RelativeLayout imageLayout;
	
	/**
	 * Starts as true, so confirming without pressing either button reports riding.
	 */
	private boolean state = true;

	/**
	 * Assigned in onResume, which runs after onCreate and before any click, so the click handlers
	 * see the detail as stored when the screen last resumed.
	 */
	private UserDetail ud;

	private Context context;

	private User user;

	/**
	 * Taken from the "forWhoBooking" extra; only the value "1" reveals the license image section
	 * on self-drive.
	 */
	private String who;
	
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private PopupWindow genderPop;
	private String picPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_drive);
		
		context = this;
		who = getIntent().getStringExtra("forWhoBooking");

		user = DBUtil.getUser(context);
		getView();
		initData();
		setListener();
	}

	

	/**
	 * Decodes the image file at the fixed path under Config.DRIVERIMAGEPATH into driverImage and
	 * hides the add-image prompt.
	 */
	private void initData() {
		String path = Config.DRIVERIMAGEPATH+"driverImage.png";
		if(!path.isEmpty()){
			Bitmap bm = BitmapFactory.decodeFile(path);
			driverImage.setImageBitmap(bm);
			addImage.setVisibility(View.GONE);
		}
	}
	
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		driver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state = false;
				driver.setTextColor(context.getResources().
						getColor(R.color.white));
				driver.setBackgroundResource(R.color.text_yellow_color);
				ride.setTextColor(context.getResources().
						getColor(R.color.text_light_grey_color));
				ride.setBackgroundResource(R.color.white);
				// For "1" the image area, add prompt and tip are shown first; a verify value of
				// "2" or "4" then replaces the prompt with the cached file, or with a server fetch
				// when no file exists.
				if(who.equals("1")){
					imageLayout.setVisibility(View.VISIBLE);
					addImage.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					if ("2".equals(ud.getVarifyLicense()) || "4".equals(ud.getVarifyLicense())) {
						File file = new File(Config.DRIVERIMAGEPATH+"driverImage.png");
						if(file.exists()){
							addImage.setVisibility(View.GONE);
							driverImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
						}else{
							getDriverUrl();
						}
					}
				}
			}
		});
		ride.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state = true;
				ride.setTextColor(context.getResources().
						getColor(R.color.white));
				ride.setBackgroundResource(R.color.text_yellow_color);
				driver.setTextColor(context.getResources().
						getColor(R.color.text_light_grey_color));
				driver.setBackgroundResource(R.color.white);
				imageLayout.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
			}
		});
		
		// Returns the chosen mode under the "test" extra with result code Constant.RISDRESCODE and
		// closes the screen.
		confirmation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("test", state);
				setResult(Constant.RISDRESCODE, intent);
				finish();
				
			}
		});
		
		// After the license screen closes, onResume runs again and shows or deletes the cached
		// image depending on the refreshed verify value.
		addImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DriverLicenseActivity.class);
				startActivity(intent);
			}
		});
		
		
	}
	//获取驾驶证图片url
	private void getDriverUrl() {
		// Reads the user and detail from the database again, shadowing the fields. An empty
		// driving id sends no request, so the add prompt stays visible.
		User user = DBUtil.getUser(context);
		UserDetail ud = DBUtil.getUserDetail(context, user.getAccount());
		if(!TextUtils.isEmpty(ud.getDrivingId())){
			ServerDataControler.getUserImgUrl(ud.getDrivingId(), "0", user.getToken(), new ServerCallBack() {
				
				@Override
				public void onSuccess(Object response) {
					addImage.setVisibility(View.GONE);
					ImageView imageView = (ImageView) findViewById(R.id.test_driver_image);
					CallbackImplements callbackImplements = new CallbackImplements(imageView);
					// Given the same directory and file name that onResume and the self-drive
					// handler check. A non-null result is shown at once; otherwise the image
					// reaches imageView through callbackImplements.
					Drawable cacheImage = syncImageLoader.loadDrawable(response.toString(), Config.DRIVERIMAGEPATH,
							"driverImage.png", false, callbackImplements);
					if (cacheImage != null) {
						imageView.setImageDrawable(cacheImage);
					}
				}
				
				@Override
				public void onFail(String response) {
					Toast.makeText(context, R.string.test_driver_getIamge_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Must run after setContentView and after context is set, since the lookups need the inflated
	 * layout and the title text uses context.
	 */
	private void getView() {
		title = (TextView) findViewById(R.id.title_content);
		tip = (TextView) findViewById(R.id.test_driver_image_tip);
		back = (ImageButton) findViewById(R.id.left_btn);
		confirmation = (Button) findViewById(R.id.right_btn);
		driver = (Button) findViewById(R.id.test_driver_driver);
		ride = (Button) findViewById(R.id.test_driver_ride);
		driverImage = (ImageView) findViewById(R.id.test_driver_image);
		addImage = (LinearLayout) findViewById(R.id.test_driver_add);
		driverLayout = (RelativeLayout) findViewById(R.id.test_drive_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.test_driver_image_layout);
		
		title.setText(context.getString(R.string.test_driver_title));
		confirmation.setText(context.getString(R.string.about_car_confirmation));
		
		
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		ud = DBUtil.getUserDetail(context, user.getAccount());
		
		String path = Config.DRIVERIMAGEPATH+"driverImage.png";
		File file = new File(path);
		// With any other verify value, such as null or "1", a previously saved image file is
		// removed. That way an unverified license image is never shown on this screen.
		if (!"2".equals(ud.getVarifyLicense()) && !"4".equals(ud.getVarifyLicense())) {
			if(file.exists()){
				file.delete();
			}
		}else if(file.exists()){
			Bitmap bm = BitmapFactory.decodeFile(path);
			driverImage.setImageBitmap(bm);
			addImage.setVisibility(View.GONE);
		}
	}
}
