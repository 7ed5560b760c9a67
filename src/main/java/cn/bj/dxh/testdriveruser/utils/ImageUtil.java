package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片工具：圆形头像、拍照、相册选图和裁剪。结果都写入调用者给出的文件，
 * 由调用者的 onActivityResult 按请求码处理。
 */
public class ImageUtil {

    /**
     * 把图片裁成圆形（取短边为直径，居中）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The shorter side sets the square, centred on the longer side. For example, 300x200 gives
        // size 200, left 50 and top 0, so the middle 200x200 is kept.
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps bitmap pixels only where the circle was already drawn, so the circle must
        // be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 拍照，照片存入 picFile
     */
    public static void doTakePhoto(int requestCode, File picFile, Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to picFile, so the caller reads the file rather than
        // the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选图并裁剪；能直接裁剪的相册把结果写入 picFile 且不返回 uri，
     * 否则返回所选图片的 uri
     */
    public static void doCropGallery(int requestCode, File picFile, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putCropExtras(intent, Uri.fromFile(picFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪 uri 指向的图片，结果写回同一个文件
     */
    public static void cropImageUriByTakePhoto(int requestCode, Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The output is the input uri, so the crop overwrites the source image.
        putCropExtras(intent, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void putCropExtras(Intent intent, Uri output) {
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false the crop is written to EXTRA_OUTPUT and not put in the result
        // Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
    }
}
