package cn.bj.dxh.testdriveruser.utils;

import android.app.Dialog;
import android.content.Context;

import cn.bj.dxh.testdriveruser.R;

/**
 * 加载中的等待框；界面的成员变量里就会创建，所以Dialog到show()时才建
 */
public class MyDialog {

	private Context context;
	private Dialog dialog;

	public MyDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// The Dialog is built once, on the first show, and then reused. show() while it is already
		// showing does nothing.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.dialog_progress);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
