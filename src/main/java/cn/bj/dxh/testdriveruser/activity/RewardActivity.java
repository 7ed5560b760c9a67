/*
 * Lets the user tip for an order. A preset amount is picked by tapping, or a custom amount is
 * typed into a dialog. The amount is sent with the order id and the stored user token to fetch a
 * prepay id. That id is wrapped in a payment request and handed to the payment SDK. onResp turns
 * the result code into a toast and closes the screen on success.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.MyDialog;

/**
 * 
 * @Description: 打赏司机：选金额，取预付单，微信支付
 * @FileName RewardActivity.java
 *
 */
public class RewardActivity extends BaseActivity implements IWXAPIEventHandler {
	private Context context;
	private ImageButton back;
	private TextView title;
	private Button rightBtn;
	private Button reward; //打赏
	private Button cancel; //取消
	private TextView other; //其他金额
	/**
	 * These three must keep the same order: moneyTexts, moneys, and the ids array in setListener.
	 * Index i in each refers to one amount, e.g. index 1 means the second label, the string "50"
	 * and R.id.reward_50.
	 */
	private TextView[] moneyTexts; //20、50、100、200元
	private String[] moneys = {"20", "50", "100", "200"};
	/**
	 * Only a preset tap sets this. It stays null until one is tapped, and the reward button
	 * refuses to pay while it is empty. A custom amount from the dialog goes straight to pay and
	 * never lands here.
	 */
	private String money; //选中的金额
	/**
	 * Read once from the "ordercarid" intent extra and sent with every prepay request. It is null
	 * if the extra was not supplied.
	 */
	private String orderCarId; //订单id
	private Dialog otherDialog; //输入其他金额的弹框
	private IWXAPI api;
	private MyDialog progressDialog = new MyDialog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		context = this;
		orderCarId = getIntent().getStringExtra("ordercarid");
		// The API object is created and registered here, before any click can reach pay and call
		// sendReq on it.
		api = WXAPIFactory.createWXAPI(this, Constant.WXPAY_APP_ID);
		api.registerApp(Constant.WXPAY_APP_ID);
		getView();
		setListener();
	}

	private void getView() {
		back = (ImageButton) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title_content);
		rightBtn = (Button) findViewById(R.id.right_btn);
		title.setText(R.string.reward_title);
		rightBtn.setVisibility(View.GONE);
		reward = (Button) findViewById(R.id.reward_reward);
		cancel = (Button) findViewById(R.id.reward_cancel);
		other = (TextView) findViewById(R.id.reward_other);
		moneyTexts = new TextView[] {(TextView) findViewById(R.id.reward_20_text), (TextView) findViewById(R.id.reward_50_text),
				(TextView) findViewById(R.id.reward_100_text), (TextView) findViewById(R.id.reward_200_text)};
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int[] ids = {R.id.reward_20, R.id.reward_50, R.id.reward_100, R.id.reward_200};
		for (int i = 0; i < ids.length; i++) {
			// The loop variable is copied to a final local so each listener keeps its own index.
			// Tapping the third item always uses index 2.
			final int index = i;
			findViewById(ids[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//选中的金额变色
					for (TextView text : moneyTexts) {
						text.setTextColor(getResources().getColor(R.color.text_dark_grey_color));
					}
					moneyTexts[index].setTextColor(getResources().getColor(R.color.reward_other));
					money = moneys[index];
				}
			});
		}
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOtherDialog();
			}
		});
		reward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against paying before any preset was chosen.
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(context, R.string.reward_alert_choice_money, Toast.LENGTH_SHORT).show();
					return;
				}
				pay(money);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 输入其他金额
	 */
	private void showOtherDialog() {
		// A fresh dialog is built on every tap. The field always points to the latest one, which
		// the close and confirm listeners dismiss.
		otherDialog = new Dialog(context, R.style.MyDialogStyle);
		otherDialog.setContentView(R.layout.reward_alert);
		final EditText moneyEdit = (EditText) otherDialog.findViewById(R.id.reward_alert_edit_text);
		otherDialog.findViewById(R.id.reward_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				otherDialog.dismiss();
			}
		});
		otherDialog.findViewById(R.id.reward_alert_reward_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is only trimmed and checked for emptiness, then sent to pay as typed.
				// It does not change the highlighted preset or the money field.
				String otherMoney = moneyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(otherMoney)) {
					Toast.makeText(context, R.string.reward_alert_other_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				otherDialog.dismiss();
				pay(otherMoney);
			}
		});
		otherDialog.show();
	}

	/**
	 * 取预付单，再调起微信支付
	 */
	private void pay(String totalFee) {
		// The progress dialog stays up until either callback dismisses it.
		progressDialog.show();
		// The amount string, the order id and the token of the locally stored user go to the
		// server. Its success result is used as the prepay id.
		ServerDataControler.getPrepayId(orderCarId, DBUtil.getUser(context).getToken(), totalFee, new ServerCallBack() {
			@Override
			public void onSuccess(Object object) {
				progressDialog.dismiss();
				PayReq req = new PayReq();
				req.appId = Constant.WXPAY_APP_ID;
				req.partnerId = Constant.MCH_ID;
				// The prepay id is whatever the callback object prints as. packageValue is a fixed
				// literal.
				req.prepayId = object.toString();
				req.packageValue = "Sign=WXPay";
				api.sendReq(req);
			}

			@Override
			public void onFail(String errorCode) {
				progressDialog.dismiss();
				Toast.makeText(context, Constant.ERROR_TIP.get(errorCode), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 微信支付的结果
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Only the success code closes the screen. The cancel code and any other code leave it
		// open so the user can try again, and other codes show their number in the message.
		switch (resp.errCode) {
			case Constant.WXPAYSUCCESS:
				Toast.makeText(context, R.string.pay_success_tip, Toast.LENGTH_LONG).show();
				finish();
				break;
			case Constant.WXPAYCANCLE:
				Toast.makeText(context, R.string.pay_error_tip, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, getString(R.string.pay_result_callback_msg, resp.errCode), Toast.LENGTH_LONG).show();
				break;
		}
	}
}
