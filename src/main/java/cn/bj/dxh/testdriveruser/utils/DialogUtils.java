/*
 * Builds two dialogs: an alert whose confirm button opens the login screen, and a share popup.
 * Before the popup is shown, the bundled icon is written as "tiluntai.png" under
 * Config.SHARE_IMAGE_PATH if it is not already there, and the popup is widened to the display
 * width.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.activity.LoginActivity;

import java.io.File;

public class DialogUtils {
	
	
	public static void showDialog(final Context context){
		  new AlertDialog.Builder(context)  
		  .setTitle("提示")  
		  .setIcon(android.R.drawable.ic_dialog_info)
		  .setMessage("请重新登录！")  
		  .setPositiveButton("确定",  new DialogInterface.OnClickListener() {  
		      // Only the positive button has a listener, and it starts the login activity from the
		      // caller's context.
		      public void onClick(DialogInterface dialog, int which) {  
		    	  Intent intent = new Intent(context,LoginActivity.class);
		    	  context.startActivity(intent);
		       
		      }  
		  }).show();  
	  }
	
	
	@SuppressWarnings("deprecation")
	public static void sharePop(Activity context,String content){

		String imgFilePath =  Config.SHARE_IMAGE_PATH;

		File file = new File(imgFilePath);
		
		// Make sure the share image exists in the share directory
		if(!file.exists() || !file.isDirectory()){
		   file.mkdir();
		   FileUtils.saveImageInSD( BitmapFactory.decodeResource(context.getResources(), R.drawable.icon) ,imgFilePath,"tiluntai.png");
		}else{
			// When the directory exists, the icon is written only if the file is missing, so an
			// existing image is reused.
			if(!new File(imgFilePath + "tiluntai.png").exists()){
				FileUtils.saveImageInSD( BitmapFactory.decodeResource(context.getResources(), R.drawable.icon) ,imgFilePath,"tiluntai.png");
			}
		}
			
		
		// The directory and the file name are joined with no separator, so SHARE_IMAGE_PATH must
		// end with one.
		AndroidShare as=new AndroidShare(context, content, imgFilePath + "tiluntai.png");
		
	    WindowManager windowManager = context.getWindowManager();
    	Display display = windowManager.getDefaultDisplay();
    	// The display width is copied into the window attributes before show(), so the popup spans
    	// the full screen width.
    	WindowManager.LayoutParams lp = as.getWindow().getAttributes();
    	lp.width = display.getWidth();
    	as.getWindow().setAttributes(lp);
		
	    as.show();
	}

}
