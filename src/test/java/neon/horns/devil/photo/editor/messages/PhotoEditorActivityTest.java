package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import beauty.picshop.neon.horns.devil.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    private PhotoEditorActivity start() {
        return Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
    }

    private void grantMediaImages(PhotoEditorActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void homeShowsEveryJob() {
        PhotoEditorActivity activity = start();
        for (int id : new int[]{R.id.btn_cut_save, R.id.btn_cut_edit, R.id.btn_cut_background, R.id.btn_collage, R.id.btn_clear_cache}) {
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
        assertEquals(10, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // The system's permission dialog is the only thing started so far.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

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
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.REQUEST_CUT_EDIT, picker.requestCode);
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
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        File inner = new File(folder, "sub");
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "a.png").createNewFile());

        grantMediaImages(activity);
        activity.findViewById(R.id.btn_clear_cache).performClick();
        assertFalse(folder.exists());
    }
}
