/*
 * Lets the user tick one or more uses from a server-supplied list shown in a grid, type a remark
 * or record a voice note, and returns the ticked names, their ids and the remark to the calling
 * screen. onCreate binds the views, initData requests the list, and the listeners and the grid
 * adapter are set up after that. The selection lives in useMap, keyed by name: taps toggle
 * entries, and the adapter adds back any item whose id is in useid when it draws that item.
 * Recording uses a touch listener that starts a recorder and a timer thread. The timer thread
 * polls the volume every 200 ms and posts messages to a handler on the UI thread, which updates
 * the views and stops the recording at the time limit or when the button is let go. The UI thread
 * and the timer thread share the static RECODE_STATE and recodeTime fields.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.ParamBean;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.AudioRecorder2Mp3Util;
import cn.bj.dxh.testdriveruser.utils.MediaPlayerUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.PlayVoiceListener;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * UseActivity--用途界面
 */
public class UseActivity extends BaseActivity {
	private String TAG = "UseActivity";
	private TextView title;
	private ImageButton back;
	private RelativeLayout sound;
	private LinearLayout soundLayout;
	private RelativeLayout text;
	private RelativeLayout textLayout;
	private TextView soundText;
	private TextView textText;
	private TextView maxLengthTip;
	private ImageView soundImage;
	private ImageView textImage;
	private ImageView volume;
	private ImageView playSound;
	private ImageView soundPic;
	private ImageView progressbarImage;
	private Button save;
	private Context context;
	/**
	 * Created when the activity is constructed; initData shows it as the loading dialog and
	 * dismisses it when the request returns.
	 */
	MyDialog myDialog = new MyDialog(this);
	private MyGridView gridView;
	/**
	 * reasonList holds the fetched beans and reason holds their names in the same order, so one
	 * index refers to the same item in both lists.
	 */
	private List<ParamBean> reasonList;
	private List<String> reason;
	/**
	 * Holds the selected names, each mapped to itself; an empty value for a name means that item
	 * is not selected.
	 */
	private HashMap<String, String> useMap;
	private String use = "";
	/**
	 * Comma-separated ids: at first the preselection passed in the intent, and the ids of the
	 * selected names when saving.
	 */
	private String useid = "";
	private EditText remark;
	private ImageButton btRec;
	private static int MAX_TIME = 60;// 最长录制60秒
	private static int MIX_TIME = 1;// 最短录制1秒
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成
	/**
	 * Read by the timer thread while the UI thread changes it, hence volatile; the static state
	 * fields are shared by all instances of the activity.
	 */
	private static volatile int RECODE_STATE = 0;// 录音的状态
	private static float recodeTime = 0.0f;// 录音的时间
	private static double voiceValue = 0.0;// 麦克风获取的音量值
	private Thread timeThread;
	private Button voice_time;
	private Button delete;
	/**
	 * The UI thread sets this to null after a stop while the timer thread may still be reading it,
	 * so the reader first copies it to a local.
	 */
	private volatile AudioRecorder2Mp3Util util;
	private static boolean playState = false;// 是否正在播放声音
	private MediaPlayer media;
	private MediaPlayerUtil player;
	private AnimationDrawable animation = null; // 声音播放时的动画
	private String voiceName;
	private MyDialog progressDialog;
	private ImageView dialog_image;
	ColorAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window rather than resizing it, so the keyboard does not relayout the grid and
		// the tabs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_use);
		progressDialog = new MyDialog(this);
		context = this;
		player=new MediaPlayerUtil();
		getView();
		initData();
		useMap = new HashMap<String, String>();
		setListener();
		// The list argument is not stored; the adapter reads the activity's reason, reasonList and
		// useid fields directly.
		adapter = new ColorAdapter(reason);
		gridView.setAdapter(adapter);
		/**
		 * 设置输入框监听事件
		 */
		remark.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The length tip is hidden while the remark is being edited and shown again when
				// focus leaves the field.
				if (hasFocus) {
					maxLengthTip.setText("");
				}else {
					maxLengthTip.setText(R.string.car_use_num);
				}
			}
		});
		DateFormat df = new DateFormat();
		// The base file name is fixed when the screen is created, so every recording made on this
		// screen writes to the same .raw and .mp3 paths.
		voiceName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+"";
	}

	/**
	 * 获取用途数据
	 */
	private void initData() {
		useid=getIntent().getStringExtra("useid");
		// A missing extra becomes "" so that getView's isEmpty check and split have a string to
		// work on.
		if (TextUtils.isEmpty(useid)) {
			useid="";
		}
		String strRemark=getIntent().getStringExtra("remark");
		if (!TextUtils.isEmpty(strRemark)) {
			remark.setText(strRemark);
		}
		// Without a network the lists stay null; getCount returns 0 in that case, so the grid is
		// empty.
		if (NetUtils.isNetworkAvailable(context)) {
			myDialog.show();
			Log.i(TAG, "开始获取数据");
			// Created before the request so that the callback has a list to append names to.
			reasonList = new ArrayList<ParamBean>();
			reason = new ArrayList<String>();
			ServerDataControler.getSubscripUse(DBUtil.getUser(context).getToken(), new ServerCallBack() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object response) {
					Log.i(TAG, "用途数据："+response.toString());
					// The response replaces reasonList, and the names are appended to reason in
					// the same order, which keeps the two lists index-aligned.
					reasonList=(List<ParamBean>)response;
					for(int i=0;i<reasonList.size();i++){
						reason.add(reasonList.get(i).getName());
					}
					myDialog.dismiss();
					((ColorAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}

				@Override
				public void onFail(String response) {
					myDialog.dismiss();
					// The failure string is looked up in Constant.ERROR_TIP to get the message
					// shown.
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_SHORT).show();

				}
			});
		} else {
			Toast.makeText(context, R.string.my_test_driver_net_error, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped item by its name. For example, a first tap on an item adds
				// its name and turns the cell orange, and a second tap removes the name and turns
				// the cell white again.
				if (TextUtils.isEmpty(useMap.get(reason.get(position).toString()))){
					view.setBackgroundResource(R.drawable.orange_background);
					((TextView) view).setTextColor(Color.WHITE);
					useMap.put(reason.get(position).toString(), reason.get(position).toString());
				}else{
					view.setBackgroundResource(R.drawable.white_background);
					((TextView) view).setTextColor(Color.parseColor("#929292"));
					// The step below also removes the item's id from useid. For example, with
					// useid "3,7", deselecting id 7 turns ",3,7," into ",3,", whose split pieces
					// still include 3.
					useMap.remove(reason.get(position).toString());
					// A deselected use is no longer preselected, so a redraw does not bring it back.
					useid = ("," + useid + ",").replace("," + reasonList.get(position).getId() + ",", ",");
				}
			}
		});
		sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				soundText.setTextColor(context.getResources().getColor(R.color.black));
				textText.setTextColor(context.getResources().getColor(R.color.text_dark_grey_color));
				soundImage.setBackgroundResource(R.drawable.use_sound_selected_image);
				textImage.setBackgroundResource(R.drawable.use_text_unselected_image);
				soundLayout.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				// Creates the recording directory when the voice tab opens, before the recorder
				// writes files into it.
				if(!(new File(Config.PATHSOUND).exists())){
					(new File(Config.PATHSOUND)).mkdirs(); 
				}
			}
		});
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textText.setTextColor(context.getResources().getColor(R.color.black));
				soundText.setTextColor(context.getResources().getColor(R.color.text_dark_grey_color));
				textImage.setBackgroundResource(R.drawable.use_text_selected_image);
				soundImage.setBackgroundResource(R.drawable.use_sound_unselected_image);
				textLayout.setVisibility(View.VISIBLE);
				soundLayout.setVisibility(View.GONE);
			}
		});
		
		// Pressing the button starts a recording and releasing it stops the recording.
		btRec.setOnTouchListener(new VoiceTouchListen());
		
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// i counts the joined names so that a line break follows every fourth one; useid
				// is rebuilt from scratch in the same iteration order as use.
				int i = 1;
				useid = "";
				for (String key : useMap.keySet()) {
					use += useMap.get(key) + ",";
					if (i % 4 == 0) {
						use += "\n";
					}
					i++;
					Log.d(TAG, use);
					// Finds ids by name, so every bean whose name equals the key adds its id.
					for(int j=0;j<reasonList.size();j++){
						if(useMap.get(key).equals(reasonList.get(j).getName())){
							useid+=reasonList.get(j).getId()+",";
						}
						
					}
				}
				
				if(use!=null && !use.isEmpty()){
					// Drops a break added after a fourth item that ends the text, then the
					// trailing comma.
					use = use.trim();
					// Traced for names A, B, C, D, E: the text is "A,B,C,D,\nE," and becomes
					// "A,B,C,D,\nE". For exactly four names, trim removes the final break and the
					// substring removes the comma.
					use = use.substring(0, use.length() - 1);
					useid = useid.substring(0, useid.length() - 1);
					Intent data = new Intent();
					data.putExtra("use", use);
					data.putExtra("useid", useid);
					data.putExtra("remark", remark.getText().toString());
					// The caller receives the use, useid and remark extras with the result code
					// Constant.USERESCODE.
					setResult(Constant.USERESCODE, data);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The window's token works even when no view has focus.
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				}else{
					Toast.makeText(context, "请选择用途", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		playSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path is the one the recorder stored in preferences after its last successful
				// recording.
				File file = new File(SharedPreferencesUtils.getSoundPath(context));
				if (file.exists()) {
					// playVoice hands the path and an animation listener to the player.
					playVoice(SharedPreferencesUtils.getSoundPath(context));
				} else {
					Toast.makeText(context, R.string.car_use_sound_ban, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class ColorAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		ColorAdapter(List<String> reason) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 无网络时列表尚未创建
			return reasonList == null ? 0 : reasonList.size();
		}

		@Override
		public Object getItem(int position) {
			// Cells read their names from reason by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder as a tag, so only new rows are inflated
			// and looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.text_item, parent, false);
				holder = new ViewHolder();
				holder.color = (TextView) convertView.findViewById(R.id.color_txt);
				convertView.setTag(holder);
			}

			holder.color.setText(reason.get(position));
			// With no preselected ids the cell is drawn as the layout defines it.
			if(TextUtils.isEmpty(useid)){
				return convertView;
			}
			// For example, "3,7" splits into "3" and "7", and each piece is compared with this
			// item's id.
			String[] arr=useid.split(",");
			for(int i=0;i<arr.length;i++){
				// A cell whose id is in useid (the extra's ids, less those deselected since) is
				// highlighted and put back into useMap each time it is drawn, so a preselection is
				// restored without a tap.
				if(reasonList.get(position).getId().equals(arr[i])){
					holder.color.setBackgroundResource(R.drawable.orange_background);
					holder.color.setTextColor(Color.WHITE);
					useMap.put(reason.get(position).toString(), reason.get(position).toString());
					return convertView;
				}
			}
			
			return convertView;
		}

	}

	static class ViewHolder {
		TextView color;
	}

	/**
	 * 获取界面的控件
	 */
	private void getView() {
		back = (ImageButton) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title_content);
		soundText = (TextView) findViewById(R.id.use_sound_text);
		textText = (TextView) findViewById(R.id.use_text_text);
		maxLengthTip = (TextView) findViewById(R.id.use_text_maxLength_tip);
		remark = (EditText) findViewById(R.id.use_text_edit);
		soundImage = (ImageView) findViewById(R.id.use_sound_image);
		textImage = (ImageView) findViewById(R.id.use_text_image);
		volume = (ImageView) findViewById(R.id.use_volume);
		playSound = (ImageView) findViewById(R.id.use_play_sound);
		soundPic = (ImageView) findViewById(R.id.use_sound_pic);
		progressbarImage = (ImageView) findViewById(R.id.use_sound_progressbar_image);

		save = (Button) findViewById(R.id.right_btn);
		gridView = (MyGridView) findViewById(R.id.power_grid);
		sound = (RelativeLayout) findViewById(R.id.use_sound);
		text = (RelativeLayout) findViewById(R.id.use_text);
		soundLayout = (LinearLayout) findViewById(R.id.use_sound_layout);
		textLayout = (RelativeLayout) findViewById(R.id.use_text_layout);
		btRec = (ImageButton) findViewById(R.id.record);
		voice_time = (Button) findViewById(R.id.voice_time);
		delete = (Button) findViewById(R.id.car_use_delete);

		// Relies on context having been set in onCreate before getView is called.
		title.setText(context.getString(R.string.booking_car_use));
		save.setText(context.getString(R.string.personal_data_save));
	}

	/**
	 * 录音处理
	 */
	@SuppressLint("ClickableViewAccessibility")
	class VoiceTouchListen implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				volume.setVisibility(View.VISIBLE);
				// A repeated press during a recording is ignored, so only one recorder and one
				// timer thread run at a time.
				if (RECODE_STATE != RECORD_ING) {
					RECODE_STATE = RECORD_ING;
					if (util == null) {
						// The recorder is built on first use, writing to the raw path and the mp3
						// path derived from voiceName.
						util = new AudioRecorder2Mp3Util(null, Config.PATHSOUND + voiceName + ".raw", Config.PATHSOUND + voiceName + ".mp3");
					}

					util.startRecording();
					// The timer thread starts after the recording so that its first volume reading
					// comes from a running recorder.
					myThread();
				}
				break;
			case MotionEvent.ACTION_UP:
				volume.setVisibility(View.INVISIBLE);

				// If the handler has already stopped the recording at the time limit, the state is
				// RECODE_ED and releasing the button changes nothing.
				if (RECODE_STATE == RECORD_ING) {

					RECODE_STATE = RECODE_ED;

					util.stopRecordingAndConvertFile();
					util.cleanFile(1);
					util.close();
					util = null;
					voiceValue = 0.0;
					// Under 1 second, that is fewer than five 0.2-second ticks, counts as too
					// short, and the state goes back to RECORD_NO.
					if (recodeTime < MIX_TIME) {
						showWarnToast();
						RECODE_STATE = RECORD_NO;
					} else {
						soundPic.setVisibility(View.GONE);
						playSound.setVisibility(View.VISIBLE);
						Toast.makeText(context, "录音成功", Toast.LENGTH_SHORT).show();
						SharedPreferencesUtils.SetSoundPath(context, Config.PATHSOUND + voiceName + ".mp3");
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the button's own touch handling run, which keeps isPressed
			// accurate for the handler's check.
			return false;
		}

		// 录音时间过短的提示
		void showWarnToast() {
			voice_time.setText("0″");
			Toast.makeText(context, "录音时间过短", Toast.LENGTH_SHORT).show();
			SharedPreferencesUtils.SetSoundPath(context, "");
		}

		/**
		 * 设置音量大小图片
		 */
		void setDialogImage() {

			// For example, a reading of 1200 falls in the 500 to 2000 band and shows volume level
			// 1.
			if (voiceValue < 500.0) {
				volume.setBackgroundResource(R.drawable.sound_volume_0);
			} else if (voiceValue >= 500.0 && voiceValue < 2000.0) {
				volume.setBackgroundResource(R.drawable.sound_volume_1);
			} else if (voiceValue >= 2000.0 && voiceValue < 8000.0) {
				volume.setBackgroundResource(R.drawable.sound_volume_2);
			} else if (voiceValue >= 8000.0) {
				volume.setBackgroundResource(R.drawable.sound_volume_3);
			}

		}

		private void myThread() {
			// A new thread is started for each recording; it ends once RECODE_STATE leaves
			// RECORD_ING.
			timeThread = new Thread(ImageThread);
			timeThread.start();
		}

		/**
		 * 录音子线程
		 */
		private Runnable ImageThread = new Runnable() {

			@Override
			public void run() {
				// Reset at the start of each recording; the UI thread reads this value when the
				// recording stops.
				recodeTime = 0.0f;
				while (RECODE_STATE == RECORD_ING) {
					// At the limit, message 16 is posted on every pass until the handler moves the
					// state off RECORD_ING, which ends the loop.
					if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
						handler.sendEmptyMessage(16);
					} else {
						try {
							Thread.sleep(200);
							// Adds 0.2 per 200 ms sleep, so five ticks make about 1 second.
							recodeTime += 0.2;
							AudioRecorder2Mp3Util recorder = util;
							if (RECODE_STATE == RECORD_ING && recorder != null) {
								voiceValue = recorder.getVolume();
								Log.i(TAG, "音量：" + voiceValue);
								// Message 17 asks the UI thread to refresh the seconds label and
								// the volume image.
								handler.sendEmptyMessage(17);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 17:
						// The cast drops the fraction, so 2.8 seconds shows as 2″.
						voice_time.setText(((int) recodeTime) + "″");
						// If the button is no longer pressed while the recording still runs,
						// message 16 stops it.
						if (!btRec.isPressed()) {
							volume.setVisibility(View.INVISIBLE);
							handler.sendEmptyMessage(16);
						}
						setDialogImage();
						break;
					case 16:
						// Sets the state to RECODE_ED rather than RECORD_NO; a running recorder
						// is stopped and released as on the touch release.
						if (recodeTime < MIX_TIME) {
							// The recorder is only touched while the state is RECORD_ING; once a
							// release has stopped it, util is null.
							if (RECODE_STATE == RECORD_ING) {
								util.stopRecordingAndConvertFile();
								util.cleanFile(1);
								util.close();
								util = null;
							}
							RECODE_STATE = RECODE_ED;
							recodeTime = 0.0f;
							showWarnToast();
						} else {
							// The long-enough path does the same as a successful release: it
							// stops, stores the mp3 path and shows the play button.
							if (RECODE_STATE == RECORD_ING) {
								RECODE_STATE = RECODE_ED;
								util.stopRecordingAndConvertFile();
								util.cleanFile(1);
								util.close();
								util = null;
								Toast.makeText(context, "录音成功", Toast.LENGTH_SHORT).show();
								voiceValue = 0.0;
								soundPic.setVisibility(View.GONE);
								playSound.setVisibility(View.VISIBLE);
								SharedPreferencesUtils.SetSoundPath(context, Config.PATHSOUND + voiceName + ".mp3");
							}
						}
						break;
					default:
						break;
					}
				}
			};
		};

	}

	private void playVoice(final String path) {
		player.SetRecordPath(path);
		player.setmPlayVoiceListener(new PlayVoiceListener() {
			
			@Override
			public void stopRecord() {
				
				stopRecordAnimation();
			}
			
			@Override
			public void startRecord() {
				startRecordAnimation();
			} 
		});
		
	}
	
	/**
	 * 开始播放动画
	 */
	private void startRecordAnimation() {
		// Loads the animation-list drawable and keeps it in animation so that stopRecordAnimation
		// can stop it.
		playSound.setImageResource(R.anim.anim_chat_voice_left);
		animation = (AnimationDrawable) playSound.getDrawable();
		animation.start();
	}

	/**
	 * 结束播放动画
	 */
	private void stopRecordAnimation() {
		playSound.setImageResource(R.drawable.use_play_sound);
		// A stop can arrive before any start, when animation is still null.
		if (animation != null) {
			animation.stop();
		}
	}

}
