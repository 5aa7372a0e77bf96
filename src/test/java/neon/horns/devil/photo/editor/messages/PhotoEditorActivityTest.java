/*
 * Tests PhotoEditorActivity's home screen: its buttons, the READ_MEDIA_IMAGES request that stands
 * before each photo job, the image picker opened once the permission is held, and the clearing of
 * the working folder. Each cut button is followed from the picker's result to the start of
 * CutActivity. That checks the route value, the EXIF orientation and a byte-for-byte copy of the
 * picked image. No permission is held at start, so a test grants it itself when the job should go
 * straight on.
 */
package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    private PhotoEditorActivity start() {
        // Runs create, start and resume without granting any permission.
        return Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
    }

    private void grantMediaImages(PhotoEditorActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void homeShowsEveryJob() {
        PhotoEditorActivity activity = start();
        // The nine job buttons of the home screen must all be visible at once.
        for (int id : new int[]{R.id.btn_cut_save, R.id.btn_cut_edit, R.id.btn_cut_background, R.id.btn_cut_template, R.id.btn_edit_photo, R.id.btn_overlay, R.id.btn_store, R.id.btn_collage, R.id.btn_clear_cache}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(activity.findViewById(R.id.gallery_container));
    }

    @Test
    public void deniedPermissionStartsNothing() {
        PhotoEditorActivity activity = start();
        activity.findViewById(R.id.btn_cut_save).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Request code 10 is the one both permission results below are sent back under.
        assertEquals(10, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // The system's permission dialog is the only thing started so far.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // A denial must start nothing, the picker included.
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        // The slot was cleared: a later grant under the same code replays nothing.
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void grantedPermissionOpensThePickerWithItsRequestCode() {
        PhotoEditorActivity activity = start();
        activity.findViewById(R.id.btn_cut_edit).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The grant is replayed under the request's own code, which makes the activity carry on
        // with the cut-edit job it stored.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.REQUEST_CUT_EDIT, picker.requestCode);
        // The picker is a chooser wrapping a GET_CONTENT intent for any image type.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        // Once held, the permission is not asked again: the alternate family opens the picker at once.
        grantMediaImages(activity);
        activity.findViewById(R.id.btn_cut_background).performClick();
        assertEquals(PhotoEditorActivity.REQUEST_CUT_BACKGROUND, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void clearWorkingFolderDeletesIt() throws Exception {
        PhotoEditorActivity activity = start();
        // The working folder sits in external storage, named by the app's directory string
        // resource.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        File inner = new File(folder, "sub");
        // A nested folder with a file inside shows the delete reaches down the whole tree, not
        // only an empty folder.
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "a.png").createNewFile());

        grantMediaImages(activity);
        activity.findViewById(R.id.btn_clear_cache).performClick();
        assertFalse(folder.exists());
    }

    @Test
    public void pickedPhotoOpensCutScreenWithPathOrientationAndRoute() throws Exception {
        PhotoEditorActivity activity = start();
        // A JPEG taken with the phone turned (EXIF orientation 6), offered by the picker as content.
        File jpeg = new File(activity.getCacheDir(), "taken.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(jpeg);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        grantMediaImages(activity);
        ShadowActivity shadow = shadowOf(activity);

        // Each pair holds a button and the from value CutActivity must receive: 0 for cut-save, -6
        // for cut-edit, -4 for cut-background.
        int[][] routes = {{R.id.btn_cut_save, 0}, {R.id.btn_cut_edit, -6}, {R.id.btn_cut_background, -4}};
        for (int[] route : routes) {
            activity.findViewById(route[0]).performClick();
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            // Delivers RESULT_OK for the intent just started, so the activity's result handler
            // sees that job's request code with the picked content URI.
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

            Intent cut = shadow.getNextStartedActivity();
            assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
            // The default of 1 matches none of the expected values, so a missing extra fails.
            assertEquals(route[1], cut.getIntExtra("from", 1));
            assertEquals(6, cut.getIntExtra("orientationImage", 0));
            // The path must name a file holding exactly the picked JPEG's bytes, its EXIF block
            // included.
            assertTrue(Arrays.equals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(new File(cut.getStringExtra("path")).toPath())));
        }
    }
}
