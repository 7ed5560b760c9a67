/*
 * Checks the shake-for-prize screen by feeding its accelerometer listeners one strong reading
 * through Robolectric's SensorManager shadow. The first shake by a logged-in user finishes the
 * screen and opens the prize page with that user's token. A repeated shake, and a shake while the
 * server's shakeOpen flag is false, each end in a server error toast. shake builds a fresh
 * activity on each call, so the accelerometer must be added before the first call.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest extends AppTestBase {

    /** Opens the shake screen and shakes the device (a strong accelerometer reading). */
    private ShakeActivity shake() {
        ShakeActivity activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Reset here so the later waitFor sees only toasts caused by this shake.
        ShadowToast.reset();
        // The reading's magnitude is about 27 (25² + 3² + 9.8² is about 730), nearly three times
        // gravity's 9.8 alone.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {25f, 3f, 9.8f}).build());
        return activity;
    }

    /** A shake wins the prize, whose page opens; a second shake and a closed draw are refused. */
    @Test
    public void shakeForPrize() {
        User user = loggedInUser("13800001501");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before any shake so that getDefaultSensor in shake finds an accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        ShakeActivity activity = shake();
        waitFor(activity::isFinishing);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndividualCenterBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals("shake", page.getStringExtra("source"));
        // The prize page URL carries prize id 1 and the logged-in user's token.
        assertEquals("http://wx.testdrive.example/wechat/web/winner?prizeid=1&token=" + user.getToken(), page.getStringExtra("url"));

        // The same user shaking again gets error 1006001.
        shake();
        waitFor(() -> Constant.ERROR_TIP.get("1006001").equals(ShadowToast.getTextOfLatestToast()));
        server.shakeOpen = false;
        try {
            shake();
            waitFor(() -> Constant.ERROR_TIP.get("1006004").equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so that a failed wait does not leave shakeOpen false.
            server.shakeOpen = true;
        }
    }
}
