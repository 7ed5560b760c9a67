/*
 * Exercises the booking screen's use choice. open waits until the server's four tags fill the
 * grid, touch sends raw press and release events to the record button, and loudMicrophone replaces
 * the AudioRecord input with a generated tone. The recording test checks the MP3 saved on disk and
 * in preferences, the playback animation under ShadowMediaPlayer, and the result intent. The other
 * tests check that a deselected tag stays off after a redraw, and that a missing note, a short
 * note and a missing use are refused. The main looper is idled after release and play so posted
 * work has run before the asserts.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The booking form's uses: tags from the server, a voice note recorded from the microphone as MP3 and played, the result. */
@RunWith(RobolectricTestRunner.class)
public class UseActivityTest extends AppTestBase {

    /** Opens the screen as BookingCarActivity does, once the tags are there. */
    private UseActivity open(String phone) {
        // The one-argument form opens with an empty useid.
        return open(phone, "");
    }

    private UseActivity open(String phone, String useid) {
        loggedInUser(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseActivity.class)
                .putExtra("useid", useid).putExtra("remark", "带家人");
        UseActivity use = Robolectric.buildActivity(UseActivity.class, intent).setup().get();
        AdapterView<?> tags = use.findViewById(R.id.power_grid);
        // Waiting for a count of 4 makes sure the server's tags have arrived before any test
        // clicks a cell.
        waitFor(() -> tags.getAdapter().getCount() == 4);
        return use;
    }

    private static void touch(View v, int action) {
        // All arguments but the action are zero (down time, event time, x, y, meta state); only
        // press versus release is exercised.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A microphone that hears a loud 440 Hz tone, in real time (8 kHz, 16 bit). */
    private static void loudMicrophone() {
        // Each read fills the buffer with 16-bit little-endian samples of
        // 10000·sin(2π·440·n/8000), where n counts samples across reads so the wave stays
        // continuous.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Steps two bytes per sample, so an odd last byte is left untouched.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = (short) (10000 * Math.sin(n * 2 * Math.PI * 440 / 8000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // 8000 samples of 2 bytes make 16000 bytes a second, 16 per millisecond, so
                    // size/16 ms keeps reads in real time; a 3200-byte read sleeps 200 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole request as read.
                return size;
            }
        });
    }

    @Test
    public void recordedNoteIsPlayedAndSavedWithTheUse() throws Exception {
        UseActivity use = open("13800000951");
        assertEquals("带家人", ((EditText) use.findViewById(R.id.use_text_edit)).getText().toString());
        AdapterView<?> tags = use.findViewById(R.id.power_grid);
        // Position 1 is the tag that comes back later as 家庭出行 with id "2".
        tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);

        use.findViewById(R.id.use_sound).performClick();
        assertEquals(View.VISIBLE, use.findViewById(R.id.use_sound_layout).getVisibility());
        loudMicrophone();
        View record = use.findViewById(R.id.record);
        touch(record, MotionEvent.ACTION_DOWN);
        TextView time = use.findViewById(R.id.voice_time);
        // Waits until the timer shows one second, written with the double-prime sign.
        waitFor(() -> "1\u2033".equals(time.getText().toString()));
        // The loud tone must drive the volume picture to sound_volume_3.
        assertEquals(R.drawable.sound_volume_3,
                shadowOf(use.findViewById(R.id.use_volume).getBackground()).getCreatedFromResId());
        touch(record, MotionEvent.ACTION_UP);
        // Runs the work posted on release before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();

        String path = SharedPreferencesUtils.getSoundPath(use);
        assertTrue(path, path.startsWith(Config.PATHSOUND) && path.endsWith(".mp3"));
        byte[] mp3 = Files.readAllBytes(Paths.get(path));
        // MPEG audio frame sync
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        // No .raw file of the same name may be left beside the MP3.
        assertFalse(new File(path.replace(".mp3", ".raw")).exists());

        ImageView play = use.findViewById(R.id.use_play_sound);
        assertEquals(View.VISIBLE, play.getVisibility());
        // ShadowMediaPlayer plays a source only with media info; this one lasts 1500 ms with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.getDrawable() instanceof AnimationDrawable);
        // Two seconds outlast the 1.5-second note, so playback has ended and the play image is no
        // longer animated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(play.getDrawable() instanceof AnimationDrawable);

        use.findViewById(R.id.right_btn).performClick();
        assertTrue(use.isFinishing());
        // 112 is the result code returned to the caller.
        assertEquals(112, shadowOf(use).getResultCode());
        Intent data = shadowOf(use).getResultIntent();
        assertEquals("家庭出行", data.getStringExtra("use"));
        assertEquals("2", data.getStringExtra("useid"));
        assertEquals("带家人", data.getStringExtra("remark"));
        assertEquals(path, SharedPreferencesUtils.getSoundPath(use));
    }

    /** A use chosen before and deselected now stays out when the grid is drawn again. */
    @Test
    public void deselectedUseStaysOut() {
        // Opening with useid "2" starts with the 家庭出行 tag at position 1 chosen.
        UseActivity use = open("13800000953", "2");
        AdapterView<?> tags = use.findViewById(R.id.power_grid);
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        // Clicking position 1 again deselects it.
        tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
        // the grid draws the cell again
        tags.getAdapter().getView(1, null, tags);
        use.findViewById(R.id.right_btn).performClick();
        assertEquals("购车参考", shadowOf(use).getResultIntent().getStringExtra("use"));
    }

    /** No note to play, a note under a second, and saving without a use are refused. */
    @Test
    public void shortNoteAndMissingUseAreRefused() throws Exception {
        UseActivity use = open("13800000952");
        // No note has been recorded yet, so playing is refused.
        use.findViewById(R.id.use_play_sound).performClick();
        assertEquals(use.getString(R.string.car_use_sound_ban), ShadowToast.getTextOfLatestToast());

        use.findViewById(R.id.use_sound).performClick();
        View record = use.findViewById(R.id.record);
        touch(record, MotionEvent.ACTION_DOWN);
        // Holding the button for 100 ms makes a note well under one second.
        Thread.sleep(100);
        touch(record, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        // A too-short note leaves the saved path empty.
        assertEquals("", SharedPreferencesUtils.getSoundPath(use));

        use.findViewById(R.id.right_btn).performClick();
        assertEquals("请选择用途", ShadowToast.getTextOfLatestToast());
        // Without a use the screen stays open.
        assertFalse(use.isFinishing());
    }
}
