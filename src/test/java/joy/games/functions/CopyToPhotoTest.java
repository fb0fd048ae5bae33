/*
 * Tests functions.copyToPhoto in both permission states and checks that MyPermission routes system
 * answers to the stored callback. Without storage permission the copy returns false, asks for
 * READ_EXTERNAL_STORAGE with code 10001 and inserts nothing. With both storage permissions granted
 * it inserts into the external images table and passes the file to the media scanner. Each test
 * builds a fresh MainActivity, so the helpers act through the context its onCreate binds.
 */
package joy.games.functions;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import joy.games.IPermissionGetResult;
import pest.games.SaoLeiNew.MainActivity;

/** Saving an image to the gallery, and the storage permission it asks for. */
@RunWith(RobolectricTestRunner.class)
public class CopyToPhotoTest {
    private MainActivity activity;

    @Before
    public void start() {
        // A full setup runs onCreate, which binds functions, TTSEngine and the permission
        // forwarding to this activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the pending permission request as the system does. */
    private void answer(int result) {
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric turns a permission request into a started activity for result; feeding back
        // the names and results extras through receiveResult makes the activity's
        // onRequestPermissionsResult run, as on a device. Each call consumes one pending request,
        // so it must follow exactly one request, and the names extra always says
        // READ_EXTERNAL_STORAGE.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                                new String[]{READ_EXTERNAL_STORAGE})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                                new int[]{result}));
    }

    @Test
    public void withoutStorageAsksForItAndTheAnswerComesBack() {
        // A fresh setup grants nothing, so copyToPhoto returns false and asks for storage instead
        // of copying.
        assertFalse(functions.copyToPhoto("/sdcard/shot.png", "shot.png"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The media store must stay untouched until permission is granted.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        answer(PERMISSION_GRANTED); // reaches functions, the callback that copyToPhoto keeps

        // Answers are recorded in order, so the final list also proves each answer reached this
        // callback exactly once.
        final List<String> answers = new ArrayList<>();
        IPermissionGetResult callback = new IPermissionGetResult() {
            @Override
            public void onPermissionGetOk(int requestCode) {
                answers.add("ok " + requestCode);
            }

            @Override
            public void onPermissionGetFaild(int requestCode) {
                answers.add("faild " + requestCode);
            }
        };
        // Each request replaces the stored callback; the answer after it goes through the activity
        // into MyPermission, first granted and then denied.
        MyPermission.getInstance().doRequestPermission(READ_EXTERNAL_STORAGE, 10001, callback);
        answer(PERMISSION_GRANTED);
        MyPermission.getInstance().doRequestPermission(READ_EXTERNAL_STORAGE, 10001, callback);
        answer(PERMISSION_DENIED);
        assertEquals(Arrays.asList("ok 10001", "faild 10001"), answers);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withStorageInsertsAndScansTheImage() throws Exception {
        // Granting both storage permissions up front lets copyToPhoto copy at once without
        // requesting anything.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE);
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // NATIVE graphics mode lets Bitmap.compress write real PNG bytes, so the file handed
            // to copyToPhoto is a valid 4x4 image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(functions.copyToPhoto(png.getPath(), "shot.png"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The scanner is given the source path, not a path inside the media store.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getPath()));
    }
}
