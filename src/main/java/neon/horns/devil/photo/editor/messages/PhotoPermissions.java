package neon.horns.devil.photo.editor.messages;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import k6.a_2;
import k6.b_2;

/**
 * Запрашивает разрешения для PhotoEditorActivity и вызывает её методы после их получения
 */

final class PhotoPermissions {

    /**
     * Routes a permission result back to the action waiting on it. The request code picks the
     * slot; codes not listed are ignored.
     */
    static void onRequestPermissionsResult(@NonNull PhotoEditorActivity photoEditorActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 0 has no stored action and calls the activity directly, and only when b_2.d
            // accepts the results.
            case 0:
                if (b_2.d(grantResults)) {
                    photoEditorActivity.onDefaultPermissionGranted();
                    return;
                }
                return;
            case 1:
                // In every slot below, the stored action runs only when b_2.d accepts the results.
                // On denial nothing runs and the caller is not told.
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeOne != null) {
                        pendingRequestCodeOne.a();
                    }
                }
                // The slot is cleared whether or not permission was granted, so a later result
                // with the same code cannot replay an old action.
                pendingRequestCodeOne = null;
                return;
            case 2:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeTwo != null) {
                        pendingRequestCodeTwo.a();
                    }
                }
                pendingRequestCodeTwo = null;
                return;
            case 3:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeThree != null) {
                        pendingRequestCodeThree.a();
                    }
                }
                pendingRequestCodeThree = null;
                return;
            case 4:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeFour != null) {
                        pendingRequestCodeFour.a();
                    }
                }
                pendingRequestCodeFour = null;
                return;
            case 5:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeFive != null) {
                        pendingRequestCodeFive.a();
                    }
                }
                pendingRequestCodeFive = null;
                return;
            case 6:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeSix != null) {
                        pendingRequestCodeSix.a();
                    }
                }
                pendingRequestCodeSix = null;
                return;
            case 7:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeSeven != null) {
                        pendingRequestCodeSeven.a();
                    }
                }
                pendingRequestCodeSeven = null;
                return;
            case 8:
                if (b_2.d(grantResults)) {
                    if (pendingRequestCodeEight != null) {
                        pendingRequestCodeEight.a();
                    }
                }
                pendingRequestCodeEight = null;
                return;
            case 9:
                if (b_2.d(grantResults)) {
                    if (pendingReadWriteStorage != null) {
                        pendingReadWriteStorage.a();
                    }
                }
                pendingReadWriteStorage = null;
                return;
            case 10:
                if (b_2.d(grantResults)) {
                    if (pendingMediaImages != null) {
                        pendingMediaImages.a();
                    }
                }
                pendingMediaImages = null;
                return;
            case 11:
                if (b_2.d(grantResults)) {
                    if (pendingReadStorage != null) {
                        pendingReadStorage.a();
                    }
                }
                pendingReadStorage = null;
                return;
            case 12:
                if (b_2.d(grantResults)) {
                    if (pendingReadWriteFlags != null) {
                        pendingReadWriteFlags.a();
                    }
                }
                pendingReadWriteFlags = null;
                return;
            case 13:
                if (b_2.d(grantResults)) {
                    if (pendingMediaImagesFlags != null) {
                        pendingMediaImagesFlags.a();
                    }
                }
                pendingMediaImagesFlags = null;
                return;
            case 14:
                if (b_2.d(grantResults)) {
                    if (pendingReadStorageFlags != null) {
                        pendingReadStorageFlags.a();
                    }
                }
                pendingReadStorageFlags = null;
                return;
            case 15:
                if (b_2.d(grantResults)) {
                    if (pendingReadWritePeer != null) {
                        pendingReadWritePeer.a();
                    }
                }
                pendingReadWritePeer = null;
                return;
            case 16:
                if (b_2.d(grantResults)) {
                    if (pendingMediaImagesPeer != null) {
                        pendingMediaImagesPeer.a();
                    }
                }
                pendingMediaImagesPeer = null;
                return;
            case 17:
                if (b_2.d(grantResults)) {
                    if (pendingReadStoragePeer != null) {
                        pendingReadStoragePeer.a();
                    }
                }
                pendingReadStoragePeer = null;
                return;
            case 18:
                if (b_2.d(grantResults)) {
                    if (pendingReadWriteAlt != null) {
                        pendingReadWriteAlt.a();
                    }
                }
                pendingReadWriteAlt = null;
                return;
            case 19:
                if (b_2.d(grantResults)) {
                    if (pendingMediaImagesAlt != null) {
                        pendingMediaImagesAlt.a();
                    }
                }
                pendingMediaImagesAlt = null;
                return;
            case 20:
                if (b_2.d(grantResults)) {
                    if (pendingReadStorageAlt != null) {
                        pendingReadStorageAlt.a();
                    }
                }
                pendingReadStorageAlt = null;
                return;
            default:
        }
    }

    /**
     * Each request method follows the same pattern. If b_2.b reports the permissions already held,
     * the activity callback runs at once and nothing is stored. Otherwise the call is saved in the
     * method's own static slot and the system dialog is shown. The result comes back through
     * onRequestPermissionsResult. This method uses code 10, which must match its case in the
     * switch.
     */
    static void requestMediaImages(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = mediaImagePermissionsA;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onMediaImagesGranted(requestCode, activity);
            return;
        }
        // A slot holds one action. A second request of this kind made before the first result
        // arrives replaces the first, so only the latest call is replayed.
        pendingMediaImages = new WeakMediaGrantAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 10);
    }
    /**
     * Same pattern for read access; uses code 11 and slot pendingReadStorage.
     */
    static void requestReadStorage(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readStoragePermissionsA;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadStorageGranted(requestCode, activity);
            return;
        }
        pendingReadStorage = new WeakReadGrantAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 11);
    }
    /**
     * Same pattern for read and write access; uses code 9 and slot pendingReadWriteStorage.
     */
    static void requestReadWriteStorage(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readWriteStoragePermissionsA;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadWriteStorageGranted(requestCode, activity);
            return;
        }
        pendingReadWriteStorage = new WeakStorageGrantAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 9);
    }

    /**
     * mainActivity both asks for the permission and receives the callback. photoEditorActivity and
     * the three flags are passed through unchanged. Uses code 13.
     */
    static void requestMediaImagesFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = mediaImagePermissionsB;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onMediaImagesFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingMediaImagesFlags = new WeakFlagsMediaAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 13);
    }
    /**
     * Same as requestMediaImagesFlags with the read set; uses code 14.
     */
    static void requestReadStorageFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = readStoragePermissionsB;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadStorageFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingReadStorageFlags = new WeakFlagsGrantAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 14);
    }
    /**
     * Same as requestMediaImagesFlags with the read and write set; uses code 12.
     */
    static void requestReadWriteFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = readWriteStoragePermissionsB;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadWriteFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingReadWriteFlags = new WeakFlagsReadAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 12);
    }

    /**
     * target is only passed through to the callback. Uses code 16.
     */
    static void requestMediaImagesPeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity target) {
        String[] permissions = mediaImagePermissionsC;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onMediaImagesPeerGranted(target);
            return;
        }
        pendingMediaImagesPeer = new WeakPeerMediaAction(mainActivity, target);
        ActivityCompat.requestPermissions(mainActivity, permissions, 16);
    }
    /**
     * Same as requestMediaImagesPeer with the read set; uses code 17.
     */
    static void requestReadStoragePeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity peer) {
        String[] permissions = readStoragePermissionsC;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadStoragePeerGranted(peer);
            return;
        }
        pendingReadStoragePeer = new WeakPeerGrantAction(mainActivity, peer);
        ActivityCompat.requestPermissions(mainActivity, permissions, 17);
    }
    /**
     * Same as requestMediaImagesPeer with the read and write set; uses code 15.
     */
    static void requestReadWritePeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity peer) {
        String[] permissions = readWriteStoragePermissionsC;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadWritePeerGranted(peer);
            return;
        }
        pendingReadWritePeer = new WeakPeerStorageAction(mainActivity, peer);
        ActivityCompat.requestPermissions(mainActivity, permissions, 15);
    }

    /**
     * Same flow as requestMediaImages, but with its own code (19) and slot. A pending call here
     * and one there do not overwrite each other.
     */
    static void requestMediaImagesAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = mediaImagePermissionsD;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onMediaImagesAltGranted(requestCode, activity);
            return;
        }
        pendingMediaImagesAlt = new WeakAltMediaAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 19);
    }
    /**
     * Same flow as requestReadStorage with its own code (20) and slot.
     */
    static void requestReadStorageAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readStoragePermissionsD;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadStorageAltGranted(requestCode, activity);
            return;
        }
        pendingReadStorageAlt = new WeakAltReadAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 20);
    }
    /**
     * Same flow as requestReadWriteStorage with its own code (18) and slot.
     */
    static void requestReadWriteAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readWriteStoragePermissionsD;
        if (b_2.b(mainActivity, permissions)) {
            mainActivity.onReadWriteAltGranted(requestCode, activity);
            return;
        }
        pendingReadWriteAlt = new WeakAltStorageAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 18);
    }

    /**
     * Deferred call saved while the dialog is open. The activity is held through a WeakReference,
     * so the static slot does not keep it alive. If it has been collected by the time the result
     * arrives, the call is dropped.
     */
    private static final class WeakMediaGrantAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        /**
         * Only the owning activity is held weakly. This activity and the request code are replayed
         * exactly as given.
         */
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onMediaImagesGranted(requestCode, ref2);

        }

        private WeakMediaGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }

    }
    /**
     * Deferred call for requestReadStorage. It is skipped if the owning activity is gone.
     */
    private static final class WeakReadGrantAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadStorageGranted(requestCode, ref2);

        }

        private WeakReadGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }

    }
    /**
     * Deferred call for requestReadWriteStorage. It is skipped if the owning activity is gone.
     */
    private static final class WeakStorageGrantAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteStorageGranted(requestCode, ref2);

        }

        private WeakStorageGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }
    }

    /**
     * Deferred call for requestMediaImagesFlags. The target and flags are captured at request
     * time, so later changes by the caller are not seen.
     */
    private static final class WeakFlagsMediaAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target ;
        private final boolean firstFlag ;
        private final boolean secondFlag ;
        private final boolean thirdFlag ;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onMediaImagesFlagsGranted(target, firstFlag , secondFlag, thirdFlag);
        }

        private WeakFlagsMediaAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
            this.ref = new WeakReference<>(mainActivity);
            this.target = photoEditorActivity;
            this.firstFlag = firstFlag;
            this.secondFlag = secondFlag;
            this.thirdFlag = thirdFlag;
        }
    }
    /**
     * Deferred call for requestReadWriteFlags. Despite the name, it invokes
     * onReadWriteFlagsGranted.
     */
    private static final class WeakFlagsReadAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target;
        private final boolean firstFlag;
        private final boolean secondFlag;
        private final boolean thirdFlag;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteFlagsGranted(target, firstFlag, secondFlag, thirdFlag);
        }

        private WeakFlagsReadAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
            this.ref = new WeakReference<>(mainActivity);
            this.target = photoEditorActivity;
            this.firstFlag = firstFlag;
            this.secondFlag = secondFlag;
            this.thirdFlag = thirdFlag;
        }
    }
    /**
     * Deferred call for requestReadStorageFlags. Despite the name, it invokes
     * onReadStorageFlagsGranted.
     */
    private static final class WeakFlagsGrantAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target;
        private final boolean firstFlag;
        private final boolean secondFlag;
        private final boolean thirdFlag;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadStorageFlagsGranted(target, firstFlag, secondFlag, thirdFlag);
        }

        private WeakFlagsGrantAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
            this.ref = new WeakReference<>(mainActivity);
            this.target = photoEditorActivity;
            this.firstFlag = firstFlag;
            this.secondFlag = secondFlag;
            this.thirdFlag = thirdFlag;
        }
    }

    /**
     * Deferred call for requestReadStoragePeer. Only the owner is checked for collection; the peer
     * is passed as stored.
     */
    private static final class WeakPeerGrantAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void a() {
            PhotoEditorActivity owner = ref.get();
            if (owner == null) {
                return;
            }
            owner.onReadStoragePeerGranted(photoEditorActivity);
        }

        private WeakPeerGrantAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity) {
            this.ref = new WeakReference<>(mainActivity);
            this.photoEditorActivity = photoEditorActivity;
        }
    }
    /**
     * Deferred call for requestReadWritePeer.
     */
    private static final class WeakPeerStorageAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void a() {
            PhotoEditorActivity owner = ref.get();
            if (owner == null) {
                return;
            }
            owner.onReadWritePeerGranted(photoEditorActivity);
        }

        private WeakPeerStorageAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity) {
            this.ref = new WeakReference<>(mainActivity);
            this.photoEditorActivity = photoEditorActivity;
        }
    }
    /**
     * Deferred call for requestMediaImagesPeer.
     */
    private static final class WeakPeerMediaAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void a() {
            PhotoEditorActivity owner = ref.get();
            if (owner == null) {
                return;
            }
            owner.onMediaImagesPeerGranted(photoEditorActivity);
        }

        private WeakPeerMediaAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity) {
            this.ref = new WeakReference<>(mainActivity);
            this.photoEditorActivity = photoEditorActivity;
        }
    }

    /**
     * Deferred call for requestMediaImagesAlt.
     */
    private static final class WeakAltMediaAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity fragmentActivity = ref.get();
            if (fragmentActivity == null) {
                return;
            }
            fragmentActivity.onMediaImagesAltGranted(requestCode, ref2);

        }

        private WeakAltMediaAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }
    }
    /**
     * Deferred call for requestReadStorageAlt.
     */
    private static final class WeakAltReadAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity mainActivity = ref.get();
            if (mainActivity == null) {
                return;
            }
            mainActivity.onReadStorageAltGranted(requestCode, ref2);

        }

        private WeakAltReadAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }
    }
    /**
     * Deferred call for requestReadWriteAlt.
     */
    private static final class WeakAltStorageAction implements a_2 {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity ref2;
        @Override
        public void a() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteAltGranted(requestCode, ref2);

        }

        private WeakAltStorageAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.ref2 = activity;
        }
    }

    /**
     * Each request family has its own array. The contents are the same across A to D, so a change
     * to one set does not carry over to the others.
     */
    private static final String[] readWriteStoragePermissionsA = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaImagePermissionsA = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStoragePermissionsA = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteStoragePermissionsB = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaImagePermissionsB = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStoragePermissionsB = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteStoragePermissionsC = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaImagePermissionsC = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStoragePermissionsC = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteStoragePermissionsD = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaImagePermissionsD = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStoragePermissionsD = {"android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Pending actions, one per request code. They are static, so they outlive a single activity
     * instance but not the process. A result that arrives after the process restarts finds its
     * slot null and does nothing.
     */
    private static a_2 pendingReadWriteStorage;
    private static a_2 pendingMediaImages;
    private static a_2 pendingReadStorage;
    private static a_2 pendingReadWriteFlags;
    private static a_2 pendingRequestCodeOne;
    private static a_2 pendingRequestCodeTwo;
    private static a_2 pendingRequestCodeThree;
    private static a_2 pendingRequestCodeFour;
    private static a_2 pendingRequestCodeFive;
    private static a_2 pendingRequestCodeSix;
    private static a_2 pendingRequestCodeSeven;
    private static a_2 pendingRequestCodeEight;
    private static a_2 pendingMediaImagesFlags;
    private static a_2 pendingReadStorageFlags;
    private static a_2 pendingReadWritePeer;
    private static a_2 pendingMediaImagesPeer;
    private static a_2 pendingReadStoragePeer;
    private static a_2 pendingReadWriteAlt;
    private static a_2 pendingMediaImagesAlt;
    private static a_2 pendingReadStorageAlt;
}
