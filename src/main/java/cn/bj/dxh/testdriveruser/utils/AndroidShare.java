/*
 * Bottom sheet dialog with three share buttons, built in code. Tapping one sends the given text,
 * plus the image when its path is an existing file, to a fixed app screen or package with
 * ACTION_SEND. If nothing resolves that target, it falls back to the system chooser. The dialog
 * closes after each share.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.R;

import java.io.File;

/**
 * 分享框：微信好友、朋友圈、新浪微博；把文字和图片用ACTION_SEND交给所选应用，没装时交给系统的选择框
 */
public class AndroidShare extends Dialog {
	/**
	 * NAMES, LOGOS and TARGETS are parallel by index. A null target means only the package name is
	 * known, and WEIBO_PACKAGE is used for it.
	 */
	private static final String[] NAMES = { "微信好友", "朋友圈", "新浪微博" };
	private static final int[] LOGOS = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments, R.drawable.logo_sinaweibo };
	// 接收分享的界面（微博只给包名）
	private static final ComponentName[] TARGETS = { new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
			new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), null };
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	private Activity context;
	private String content;
	private String imagePath;

	public AndroidShare(Activity context, String content, String imagePath) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		this.content = content;
		this.imagePath = imagePath;
		// 12 dp converted to pixels, e.g. density 2.0 gives 24 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setText(R.string.share);
		title.setTextColor(0xFF333333);
		title.setTextSize(16);
		layout.addView(title);

		LinearLayout items = new LinearLayout(context);
		items.setPadding(0, padding, 0, 0);
		for (int i = 0; i < NAMES.length; i++) {
			final int index = i;
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView logo = new ImageView(context);
			logo.setImageResource(LOGOS[i]);
			// Each logo is a 48 dp square.
			item.addView(logo, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
			TextView name = new TextView(context);
			name.setText(NAMES[i]);
			name.setTextColor(0xFF666666);
			item.addView(name);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(index);
				}
			});
			// Zero width with weight 1 splits the row evenly, a third per item.
			items.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(items);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void share(int index) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The image is attached only when the path points to an existing regular file. Otherwise
		// the intent carries text alone, and the MIME type follows that choice.
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// An explicit component or a package is set depending on the target.
		if (TARGETS[index] != null) {
			intent.setComponent(TARGETS[index]);
		} else {
			intent.setPackage(WEIBO_PACKAGE);
		}
		// When nothing can handle the targeted intent, the target is cleared so any app can take
		// the share, and the chooser is shown.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			// 没装该应用
			intent.setComponent(null);
			intent.setPackage(null);
			intent = Intent.createChooser(intent, context.getString(R.string.share));
		}
		context.startActivity(intent);
		dismiss();
	}
}
