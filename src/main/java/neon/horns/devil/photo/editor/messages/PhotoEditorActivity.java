/*
 * Every button except the store goes through the same steps. A helper picks one of three storage
 * permission requests by SDK level (33 and up, 29 and up, below), onRequestPermissionsResult hands
 * the grant to PhotoPermissions, and PhotoPermissions calls one of the grant methods here. Photo
 * jobs then open the system image chooser with their request code, and onActivityResult turns that
 * code into the next screen. The store is the one two-step path: its result is kept in storePack
 * and a photo pick follows, whose result adds the pack to the cut screen. The collage job shows
 * the in-app gallery fragment instead.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.gallery.GalleryNavigator;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import gallery.GalleryChooserFragment;

import java.io.IOException;

import neon.horns.devil.photo.editor.popup.ShopActivity;
import neon.horns.devil.photo.editor.services.animation.template.FrameEditorActivity;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

import uripath.UriPathResolver;

import util.BitmapRecycler;

/**
 * Home screen: each button asks for the storage permission of this SDK level through
 * PhotoPermissions, whose callbacks below run the job once it is granted.
 */
public class PhotoEditorActivity extends AppCompatActivity {
    /**
     * Request codes for the photo chooser and store results; onActivityResult maps each to a
     * destination, and an unknown code is ignored.
     */
    static final int REQUEST_CUT_SAVE = 101;
    static final int REQUEST_CUT_EDIT = 102;
    static final int REQUEST_CUT_BACKGROUND = 103;
    static final int REQUEST_CUT_TEMPLATE = 104;
    static final int REQUEST_EDIT_PHOTO = 105;
    static final int REQUEST_OVERLAY = 106;
    static final int REQUEST_STORE = 107;
    static final int REQUEST_STORE_CUT = 108;

    // The store's answer (typeItem, package) that the next cut-out opens the editor with.
    private Intent storePack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        findViewById(R.id.btn_cut_save).setOnClickListener(v -> pickPhoto(REQUEST_CUT_SAVE));
        findViewById(R.id.btn_cut_edit).setOnClickListener(v -> pickPhoto(REQUEST_CUT_EDIT));
        findViewById(R.id.btn_cut_background).setOnClickListener(v -> pickPhotoAlt(REQUEST_CUT_BACKGROUND));
        findViewById(R.id.btn_cut_template).setOnClickListener(v -> pickPhoto(REQUEST_CUT_TEMPLATE));
        findViewById(R.id.btn_edit_photo).setOnClickListener(v -> pickPhoto(REQUEST_EDIT_PHOTO));
        findViewById(R.id.btn_overlay).setOnClickListener(v -> pickPhoto(REQUEST_OVERLAY));
        findViewById(R.id.btn_store).setOnClickListener(v -> startActivityForResult(new Intent(this, ShopActivity.class), REQUEST_STORE));
        findViewById(R.id.btn_collage).setOnClickListener(v -> openCollage(false, false, false));
        findViewById(R.id.btn_clear_cache).setOnClickListener(v -> clearWorkingFolder());
    }

    private void pickPhoto(int requestCode) {
        // SDK 33 and up uses the media-images permission, 29 to 32 the read-storage one, and older
        // levels read and write storage. Each branch ends in openPicker with the same request
        // code.
        if (Build.VERSION.SDK_INT >= 33) {
            PhotoPermissions.requestMediaImages(this, requestCode, this);
        } else if (Build.VERSION.SDK_INT >= 29) {
            PhotoPermissions.requestReadStorage(this, requestCode, this);
        } else {
            PhotoPermissions.requestReadWriteStorage(this, requestCode, this);
        }
    }

    private void pickPhotoAlt(int requestCode) {
        // Same three levels as pickPhoto but through the Alt requests, whose grant callbacks also
        // end in openPicker.
        if (Build.VERSION.SDK_INT >= 33) {
            PhotoPermissions.requestMediaImagesAlt(this, requestCode, this);
        } else if (Build.VERSION.SDK_INT >= 29) {
            PhotoPermissions.requestReadStorageAlt(this, requestCode, this);
        } else {
            PhotoPermissions.requestReadWriteAlt(this, requestCode, this);
        }
    }

    private void openCollage(boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        // The three collage flags travel through the permission request and come back in the Flags
        // grant callbacks to showCollageGallery.
        if (Build.VERSION.SDK_INT >= 33) {
            PhotoPermissions.requestMediaImagesFlags(this, this, isScrapBook, isShape, isSquareCollage);
        } else if (Build.VERSION.SDK_INT >= 29) {
            PhotoPermissions.requestReadStorageFlags(this, this, isScrapBook, isShape, isSquareCollage);
        } else {
            PhotoPermissions.requestReadWriteFlags(this, this, isScrapBook, isShape, isSquareCollage);
        }
    }

    private void clearWorkingFolder() {
        // After the grant, the Peer callbacks below run AppCacheCleaner.clearAppCache.
        if (Build.VERSION.SDK_INT >= 33) {
            PhotoPermissions.requestMediaImagesPeer(this, this);
        } else if (Build.VERSION.SDK_INT >= 29) {
            PhotoPermissions.requestReadStoragePeer(this, this);
        } else {
            PhotoPermissions.requestReadWritePeer(this, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PhotoPermissions matches the request code and grant results to one of the grant methods
        // below.
        PhotoPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void onDefaultPermissionGranted() {
    }

    void onReadWriteStorageGranted(int requestCode, Activity activity) {
        // All six photo grant callbacks below do the same thing: they open the chooser on the
        // given activity with the original request code.
        openPicker(requestCode, activity);
    }

    void onMediaImagesGranted(int requestCode, Activity activity) {
        openPicker(requestCode, activity);
    }

    void onReadStorageGranted(int requestCode, Activity activity) {
        openPicker(requestCode, activity);
    }

    void onReadWriteAltGranted(int requestCode, Activity activity) {
        openPicker(requestCode, activity);
    }

    void onMediaImagesAltGranted(int requestCode, Activity activity) {
        openPicker(requestCode, activity);
    }

    void onReadStorageAltGranted(int requestCode, Activity activity) {
        openPicker(requestCode, activity);
    }

    void onReadWriteFlagsGranted(PhotoEditorActivity photoEditorActivity, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        showCollageGallery(photoEditorActivity, isScrapBook, isShape, isSquareCollage);
    }

    void onMediaImagesFlagsGranted(PhotoEditorActivity photoEditorActivity, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        showCollageGallery(photoEditorActivity, isScrapBook, isShape, isSquareCollage);
    }

    void onReadStorageFlagsGranted(PhotoEditorActivity photoEditorActivity, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        showCollageGallery(photoEditorActivity, isScrapBook, isShape, isSquareCollage);
    }

    void onReadWritePeerGranted(PhotoEditorActivity photoEditorActivity) {
        AppCacheCleaner.clearAppCache(photoEditorActivity);
    }

    void onMediaImagesPeerGranted(PhotoEditorActivity photoEditorActivity) {
        AppCacheCleaner.clearAppCache(photoEditorActivity);
    }

    void onReadStoragePeerGranted(PhotoEditorActivity photoEditorActivity) {
        AppCacheCleaner.clearAppCache(photoEditorActivity);
    }

    /**
     * The picked photo goes to the cut screen as a readable file with its EXIF orientation; the
     * request code says where the cut-out goes next ("from": 0 save, -6 editor, -4 new background,
     * -3 template, or -3 with the store's pack in use). Edit and Overlay open the photo in the
     * editor itself. A pack taken in the store asks for the photo to cut.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the check below because that check needs a picked Uri, which the store
        // result is not. The store's intent is kept and a photo pick starts.
        if (requestCode == REQUEST_STORE && resultCode == RESULT_OK && data != null) {
            storePack = data;
            pickPhoto(REQUEST_STORE_CUT);
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Example: REQUEST_CUT_BACKGROUND (103) gives from = -4. Both template and store cuts give
        // -3, and the extras added further down tell them apart.
        int from;
        if (requestCode == REQUEST_CUT_SAVE) {
            from = 0;
        } else if (requestCode == REQUEST_CUT_EDIT) {
            from = -6;
        } else if (requestCode == REQUEST_CUT_BACKGROUND) {
            from = -4;
        } else if (requestCode == REQUEST_CUT_TEMPLATE || requestCode == REQUEST_STORE_CUT) {
            from = -3;
        } else if (requestCode == REQUEST_EDIT_PHOTO || requestCode == REQUEST_OVERLAY) {
            from = 0;
        } else {
            return;
        }
        // A Uri that UriPathResolver cannot turn into a file path stops the flow with a toast.
        String path = UriPathResolver.resolvePath(this, data.getData());
        if (path == null) {
            Toast.makeText(this, getString(R.string.cut_image_unreadable), Toast.LENGTH_SHORT).show();
            return;
        }
        // If EXIF reading fails, the stack trace is printed and orientation stays 0.
        int orientation = 0;
        try {
            orientation = BitmapRecycler.getExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Edit and Overlay open the editor on the file directly; openOverlay is true only for
        // REQUEST_OVERLAY.
        if (requestCode == REQUEST_EDIT_PHOTO || requestCode == REQUEST_OVERLAY) {
            Intent intent = new Intent(this, FrameEditorActivity.class);
            intent.putExtra("fromFrame", from);
            intent.putExtra("selectedImagePath", path);
            intent.putExtra("fromFile", true);
            intent.putExtra("orientationImage", orientation);
            intent.putExtra("openOverlay", requestCode == REQUEST_OVERLAY);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, CutActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("from", from);
        // Only a store cut adds the pack's typeItem and package strings, copied from the kept
        // store result.
        if (requestCode == REQUEST_STORE_CUT) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", storePack.getStringExtra("typeItem"));
            intent.putExtra("package", storePack.getStringExtra("package"));
        }
        startActivity(intent);
    }

    // The gallery's submit flags come back to the collage as is_scrap_book, is_shape, is_square_collage.
    private void showCollageGallery(PhotoEditorActivity activity, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
        // The gallery fragment is shown in gallery_container over this screen, and the three flags
        // are set on it right after it is created.
        GalleryChooserFragment gallery = GalleryNavigator.showGallery(activity, R.id.gallery_container, false);
        gallery.setCropEnabled(isScrapBook);
        gallery.setCompressEnabled(isShape);
        gallery.setKeepAspect(isSquareCollage);
    }

    // Back while the gallery is shown cancels it (its return value is always false, so it is not asked).
    @Override
    public void onBackPressed() {
        // The gallery is found through GalleryNavigator; if it is missing or hidden, Back falls
        // through to the default behaviour.
        GalleryChooserFragment gallery = GalleryNavigator.findGalleryFragment(this);
        if (gallery != null && gallery.isVisible()) {
            gallery.handleBackPressed();
            return;
        }
        super.onBackPressed();
    }

    private void openPicker(int requestCode, Activity activity) {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // The chooser is started from the given activity, so the result arrives in that
            // activity's onActivityResult under requestCode.
            activity.startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }
}
