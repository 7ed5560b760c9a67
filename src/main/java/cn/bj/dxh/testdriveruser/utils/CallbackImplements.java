/*
 * Shows a loaded image in the ImageView passed at construction, rounding it first when asked, then
 * saves the unrounded bitmap to storage under the given path and file name.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CallbackImplements implements SyncImageLoader.ImageCallback{  

	private ImageView imageView;
	
	
    public CallbackImplements(ImageView imageView) {
		super();
		this.imageView = imageView;
	}


	@Override  
    public void imageLoaded(Drawable imageDrawable, String path,String imageName, boolean imageIsRound)  
    {  
    	
        BitmapDrawable bd = (BitmapDrawable) imageDrawable;
        // A null drawable ends the callback, so nothing is shown or saved.
        if(bd ==null){
        	return;
        }
        if(!imageIsRound){
        	imageView.setImageDrawable(imageDrawable);
        }else{
        	imageView.setImageBitmap(ImageUtil.toRoundBitmap(bd.getBitmap()));
        }
      
        
        FileUtils.saveImageInSD(bd.getBitmap(), path, imageName);
      
    }  
  
}
