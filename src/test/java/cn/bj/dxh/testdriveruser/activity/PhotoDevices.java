package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import cn.bj.dxh.testdriveruser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Camera, gallery and crop as the tests play them: they answer the app's requests with a file. */
final class PhotoDevices {
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * The media store, as far as the platform asks it when a target-22 app hands the camera a file
     * Uri: it scans the file (arg) and answers the Uri the camera writes to, here the file's own.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The method name is ignored. Every call answers a file Uri for the path in arg under
         * EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries, types and inserts answer null, and delete and update change no rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the add view, then "拍照"; the camera writes its output; then the crop step (207). */
    static void camera(Activity activity, int addId, int request) {
        // This is registered before the tap, since the camera intent is built right after it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // In the chooser popup, the view for 拍照 has the id radio_male.
        IntentForResult shot = choose(activity, addId, R.id.radio_male);
        assertEquals(request, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(activity);
    }

    /** Taps the add view, then "从相册选择"; the gallery answers a picture's Uri; then the crop step. */
    static void gallery(Activity activity, int addId, int request) {
        // The view for 从相册选择 has the id radio_female.
        IntentForResult pick = choose(activity, addId, R.id.radio_female);
        assertEquals(request, pick.requestCode);
        // The gallery answers with a file Uri in the result data, unlike the camera.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        write(picture);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(activity);
    }

    /**
     * This returns the started-for-result request. If the taps start nothing it is null, and the
     * caller's checks fail on it.
     */
    private static IntentForResult choose(Activity activity, int addId, int choiceId) {
        activity.findViewById(addId).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(choiceId).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The crop request is 207 with the standard crop action. It is answered OK with no data.
     */
    private static void crop(Activity activity) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(207, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Existing content is overwritten. An IOException is rethrown unchecked so the helpers need no
     * throws clause.
     */
    private static void write(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
