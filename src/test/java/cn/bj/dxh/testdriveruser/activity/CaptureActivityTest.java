/*
 * Robolectric test that feeds synthetic NV21 preview frames to the scanning activity's camera,
 * checking that a blank frame starts nothing and a frame carrying a QR code opens the member page
 * with the encoded URL.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends AppTestBase {

    /** A blank preview frame keeps scanning; a frame with a member's QR code opens its page. */
    @Test
    public void scanQrCode() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Robolectric's fake surface holder does not call its callbacks on its own, so the test
        // calls surfaceCreated itself before reading the activity's camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is a private field, so it is read by reflection.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // NV21: luminance plane, then chroma at 128
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A chroma value of 128 means no colour, so only the luminance decides what the decoder
        // sees.
        Arrays.fill(frame, (byte) 128);
        // Full-white luminance gives a blank frame with nothing to decode.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        String url = "http://wx.testdrive.example/wechat/web/leaguer?uid=42";
        // The code is drawn as a square whose side is the preview height, written into the
        // luminance plane at offset y * width + x, with dark modules 0 and light ones 255.
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndividualCenterBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        // The source value "mumber" is checked exactly as the activity sends it.
        assertEquals("mumber", page.getStringExtra("source"));
    }
}
