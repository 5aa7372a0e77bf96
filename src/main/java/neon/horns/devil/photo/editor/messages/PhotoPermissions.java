/*
 * Wraps runtime permission requests for PhotoEditorActivity. Each request method either calls the
 * matching activity callback at once when the permissions are already held, or stores a
 * GrantableRequest in its own static slot and asks the system with a fixed request code from 9 to
 * 20. When onRequestPermissionsResult receives that code, the stored action's grant runs if the
 * results pass PermissionUtils.verifyPermissions, and the slot is cleared either way. Stored
 * actions reach the requesting activity through a WeakReference, and all state here is static, so
 * every activity instance shares it.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Asks for the permissions PhotoEditorActivity needs and calls its methods once they are granted.
 */

final class PhotoPermissions {

    /**
     * Maps the request code in a system permission result back to the call that asked for it. The
     * permission names are not rechecked here; only grantResults is examined. The
     * photoEditorActivity argument is used only by code 0, and every other case reaches its
     * activity through the stored action.
     */
    static void onRequestPermissionsResult(@NonNull PhotoEditorActivity photoEditorActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 0 has no stored action and calls the activity directly, and only when PermissionUtils.verifyPermissions
            // accepts the results.
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    photoEditorActivity.onDefaultPermissionGranted();
                    return;
                }
                return;
            case 1:
                // In every slot below, the stored action runs only when PermissionUtils.verifyPermissions accepts the results.
                // On denial nothing runs and the caller is not told.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeOne != null) {
                        pendingRequestCodeOne.grant();
                    }
                }
                // Clearing the slot after both outcomes means a stored action runs at most once,
                // and a later result with the same code cannot replay an older request.
                pendingRequestCodeOne = null;
                return;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeTwo != null) {
                        pendingRequestCodeTwo.grant();
                    }
                }
                pendingRequestCodeTwo = null;
                return;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeThree != null) {
                        pendingRequestCodeThree.grant();
                    }
                }
                pendingRequestCodeThree = null;
                return;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeFour != null) {
                        pendingRequestCodeFour.grant();
                    }
                }
                pendingRequestCodeFour = null;
                return;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeFive != null) {
                        pendingRequestCodeFive.grant();
                    }
                }
                pendingRequestCodeFive = null;
                return;
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeSix != null) {
                        pendingRequestCodeSix.grant();
                    }
                }
                pendingRequestCodeSix = null;
                return;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeSeven != null) {
                        pendingRequestCodeSeven.grant();
                    }
                }
                pendingRequestCodeSeven = null;
                return;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRequestCodeEight != null) {
                        pendingRequestCodeEight.grant();
                    }
                }
                pendingRequestCodeEight = null;
                return;
            // Code 9 comes from requestReadWriteStorage and replays its stored
            // onReadWriteStorageGranted call.
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadWriteStorage != null) {
                        pendingReadWriteStorage.grant();
                    }
                }
                pendingReadWriteStorage = null;
                return;
            // Code 10 comes from requestMediaImages and replays onMediaImagesGranted with the
            // caller's original requestCode and activity.
            case 10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaImages != null) {
                        pendingMediaImages.grant();
                    }
                }
                pendingMediaImages = null;
                return;
            // Code 11 comes from requestReadStorage and leads to onReadStorageGranted.
            case 11:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadStorage != null) {
                        pendingReadStorage.grant();
                    }
                }
                pendingReadStorage = null;
                return;
            // Code 12 belongs to requestReadWriteFlags. The flags methods use codes 12 to 14 in
            // the order read-write, media images, read storage, which is not the order in which
            // they are declared.
            case 12:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadWriteFlags != null) {
                        pendingReadWriteFlags.grant();
                    }
                }
                pendingReadWriteFlags = null;
                return;
            // Code 13 comes from requestMediaImagesFlags and replays onMediaImagesFlagsGranted
            // with the captured target and flags.
            case 13:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaImagesFlags != null) {
                        pendingMediaImagesFlags.grant();
                    }
                }
                pendingMediaImagesFlags = null;
                return;
            // Code 14 comes from requestReadStorageFlags and replays onReadStorageFlagsGranted.
            case 14:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadStorageFlags != null) {
                        pendingReadStorageFlags.grant();
                    }
                }
                pendingReadStorageFlags = null;
                return;
            // Codes 15 to 17 belong to the peer methods: 15 read-write, 16 media images, 17 read
            // storage. Code 15 here replays onReadWritePeerGranted.
            case 15:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadWritePeer != null) {
                        pendingReadWritePeer.grant();
                    }
                }
                pendingReadWritePeer = null;
                return;
            // Code 16 comes from requestMediaImagesPeer and replays onMediaImagesPeerGranted with
            // the stored target.
            case 16:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaImagesPeer != null) {
                        pendingMediaImagesPeer.grant();
                    }
                }
                pendingMediaImagesPeer = null;
                return;
            // Code 17 comes from requestReadStoragePeer and replays onReadStoragePeerGranted.
            case 17:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadStoragePeer != null) {
                        pendingReadStoragePeer.grant();
                    }
                }
                pendingReadStoragePeer = null;
                return;
            // Codes 18 to 20 belong to the Alt methods, in the same read-write, media images, read
            // storage order as the other groups. Code 18 replays onReadWriteAltGranted.
            case 18:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadWriteAlt != null) {
                        pendingReadWriteAlt.grant();
                    }
                }
                pendingReadWriteAlt = null;
                return;
            // Code 19 comes from requestMediaImagesAlt and replays onMediaImagesAltGranted.
            case 19:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingMediaImagesAlt != null) {
                        pendingMediaImagesAlt.grant();
                    }
                }
                pendingMediaImagesAlt = null;
                return;
            // Code 20 comes from requestReadStorageAlt and replays onReadStorageAltGranted.
            case 20:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingReadStorageAlt != null) {
                        pendingReadStorageAlt.grant();
                    }
                }
                pendingReadStorageAlt = null;
                return;
            // Any other code matches no case and is ignored, leaving every stored slot as it is.
            default:
        }
    }

    /**
     * Each request method follows the same pattern. If PermissionUtils.hasSelfPermissions reports the permissions already held,
     * the activity callback runs at once and nothing is stored. Otherwise the call is saved in the
     * method's own static slot and the system dialog is shown. The result comes back through
     * onRequestPermissionsResult. This method uses code 10, which must match its case in the
     * switch.
     */
    static void requestMediaImages(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = mediaImagePermissionsA;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            // The requestCode parameter is the caller's own value and reaches the callback
            // untouched. It is unrelated to the system request code 10 used below.
            mainActivity.onMediaImagesGranted(requestCode, activity);
            return;
        }
        // Overwrites any action still waiting from an earlier call of this method, so if two calls
        // overlap only the last call's arguments reach the activity.
        pendingMediaImages = new WeakMediaGrantAction(mainActivity, requestCode, activity);
        // requestPermissions returns at once and the answer arrives later through
        // onRequestPermissionsResult, so a caller cannot assume the permission is held when this
        // method returns.
        ActivityCompat.requestPermissions(mainActivity, permissions, 10);
    }
    /**
     * Same flow as requestMediaImages, but it asks for READ_EXTERNAL_STORAGE alone under system
     * code 11 and answers through onReadStorageGranted.
     */
    static void requestReadStorage(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readStoragePermissionsA;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadStorageGranted(requestCode, activity);
            return;
        }
        pendingReadStorage = new WeakReadGrantAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 11);
    }
    /**
     * Asks for read and write external storage together under code 9. The direct call happens only
     * when hasSelfPermissions reports the whole set held.
     */
    static void requestReadWriteStorage(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readWriteStoragePermissionsA;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadWriteStorageGranted(requestCode, activity);
            return;
        }
        pendingReadWriteStorage = new WeakStorageGrantAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 9);
    }

    /**
     * In the flags variant, mainActivity is the one checked and the one that shows the dialog.
     * photoEditorActivity and the three booleans are only carried, unchanged and in the same
     * order, to onMediaImagesFlagsGranted, either now or after a grant under code 13.
     */
    static void requestMediaImagesFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = mediaImagePermissionsB;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onMediaImagesFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingMediaImagesFlags = new WeakFlagsMediaAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 13);
    }
    /**
     * Flags variant for READ_EXTERNAL_STORAGE alone. It uses system code 14 and the callback
     * onReadStorageFlagsGranted, with the same argument passing as requestMediaImagesFlags.
     */
    static void requestReadStorageFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = readStoragePermissionsB;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadStorageFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingReadStorageFlags = new WeakFlagsReadAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 14);
    }
    /**
     * Flags variant for read and write storage together. It uses system code 12 and the callback
     * onReadWriteFlagsGranted.
     */
    static void requestReadWriteFlags(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        String[] permissions = readWriteStoragePermissionsB;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadWriteFlagsGranted(photoEditorActivity, firstFlag, secondFlag, thirdFlag);
            return;
        }
        pendingReadWriteFlags = new WeakFlagsStorageAction(mainActivity, photoEditorActivity, firstFlag, secondFlag, thirdFlag);
        ActivityCompat.requestPermissions(mainActivity, permissions, 12);
    }

    /**
     * In the peer variant, target is handed to onMediaImagesPeerGranted on mainActivity. The
     * stored action keeps target as a plain field and only mainActivity through the WeakReference.
     * This variant uses system code 16.
     */
    static void requestMediaImagesPeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity target) {
        String[] permissions = mediaImagePermissionsC;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onMediaImagesPeerGranted(target);
            return;
        }
        pendingMediaImagesPeer = new WeakPeerMediaAction(mainActivity, target);
        ActivityCompat.requestPermissions(mainActivity, permissions, 16);
    }
    /**
     * Peer variant for READ_EXTERNAL_STORAGE under code 17, answered through
     * onReadStoragePeerGranted.
     */
    static void requestReadStoragePeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity peer) {
        String[] permissions = readStoragePermissionsC;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadStoragePeerGranted(peer);
            return;
        }
        pendingReadStoragePeer = new WeakPeerGrantAction(mainActivity, peer);
        ActivityCompat.requestPermissions(mainActivity, permissions, 17);
    }
    /**
     * Peer variant for read and write storage under code 15, answered through
     * onReadWritePeerGranted.
     */
    static void requestReadWritePeer(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity peer) {
        String[] permissions = readWriteStoragePermissionsC;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadWritePeerGranted(peer);
            return;
        }
        pendingReadWritePeer = new WeakPeerStorageAction(mainActivity, peer);
        ActivityCompat.requestPermissions(mainActivity, permissions, 15);
    }

    /**
     * The Alt variant takes the same arguments as requestMediaImages but has its own permission
     * array, slot, callback and code 19. Its result therefore never reaches the non-Alt media
     * slot, and the reverse holds too.
     */
    static void requestMediaImagesAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = mediaImagePermissionsD;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onMediaImagesAltGranted(requestCode, activity);
            return;
        }
        pendingMediaImagesAlt = new WeakAltMediaAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 19);
    }
    /**
     * Alt variant for READ_EXTERNAL_STORAGE under code 20, answered through
     * onReadStorageAltGranted.
     */
    static void requestReadStorageAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readStoragePermissionsD;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadStorageAltGranted(requestCode, activity);
            return;
        }
        pendingReadStorageAlt = new WeakAltReadAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 20);
    }
    /**
     * Alt variant for read and write storage under code 18, answered through
     * onReadWriteAltGranted.
     */
    static void requestReadWriteAlt(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
        String[] permissions = readWriteStoragePermissionsD;
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onReadWriteAltGranted(requestCode, activity);
            return;
        }
        pendingReadWriteAlt = new WeakAltStorageAction(mainActivity, requestCode, activity);
        ActivityCompat.requestPermissions(mainActivity, permissions, 18);
    }

    /**
     * Deferred call for requestMediaImages. Only the requesting activity is wrapped in a
     * WeakReference; requestCode and activity are kept as plain fields and passed back exactly as
     * they were captured.
     */
    private static final class WeakMediaGrantAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        /**
         * proceed and cancel do nothing in every action class here, because
         * onRequestPermissionsResult calls only grant on a stored action.
         */
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            // If the activity has been garbage-collected since the request, the grant is dropped
            // without any callback or error.
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onMediaImagesGranted(requestCode, activity);

        }

        private WeakMediaGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }

    }
    /**
     * Deferred call for requestReadStorage. It replays onReadStorageGranted with the captured
     * requestCode and activity, provided the weakly held activity still exists.
     */
    private static final class WeakReadGrantAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadStorageGranted(requestCode, activity);

        }

        private WeakReadGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }

    }
    /**
     * Deferred call for requestReadWriteStorage. It replays onReadWriteStorageGranted, or does
     * nothing once the weakly held activity is gone.
     */
    private static final class WeakStorageGrantAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteStorageGranted(requestCode, activity);

        }

        private WeakStorageGrantAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }
    }

    /**
     * Deferred call for requestMediaImagesFlags. The target and the three flags are captured at
     * request time and replayed in the same order to onMediaImagesFlagsGranted.
     */
    private static final class WeakFlagsMediaAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target ;
        private final boolean firstFlag ;
        private final boolean secondFlag ;
        private final boolean thirdFlag ;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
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
     * Deferred call for requestReadWriteFlags.
     */
    private static final class WeakFlagsStorageAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target;
        private final boolean firstFlag;
        private final boolean secondFlag;
        private final boolean thirdFlag;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteFlagsGranted(target, firstFlag, secondFlag, thirdFlag);
        }

        private WeakFlagsStorageAction(@NonNull PhotoEditorActivity mainActivity, PhotoEditorActivity photoEditorActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
            this.ref = new WeakReference<>(mainActivity);
            this.target = photoEditorActivity;
            this.firstFlag = firstFlag;
            this.secondFlag = secondFlag;
            this.thirdFlag = thirdFlag;
        }
    }
    /**
     * Deferred call for requestReadStorageFlags.
     */
    private static final class WeakFlagsReadAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity target;
        private final boolean firstFlag;
        private final boolean secondFlag;
        private final boolean thirdFlag;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadStorageFlagsGranted(target, firstFlag, secondFlag, thirdFlag);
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
     * Deferred call for requestReadStoragePeer. It replays onReadStoragePeerGranted on the weakly
     * held activity.
     */
    private static final class WeakPeerGrantAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            // owner is the activity that asked for the permission, while the stored
            // photoEditorActivity is only the argument handed to its callback.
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
     * Deferred call for requestReadWritePeer. It replays onReadWritePeerGranted with the captured
     * peer activity.
     */
    private static final class WeakPeerStorageAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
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
     * Deferred call for requestMediaImagesPeer. It replays onMediaImagesPeerGranted with the
     * captured target.
     */
    private static final class WeakPeerMediaAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final PhotoEditorActivity photoEditorActivity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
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
     * Deferred call for requestMediaImagesAlt. It replays onMediaImagesAltGranted with the
     * captured requestCode and activity.
     */
    private static final class WeakAltMediaAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity fragmentActivity = ref.get();
            if (fragmentActivity == null) {
                return;
            }
            fragmentActivity.onMediaImagesAltGranted(requestCode, activity);

        }

        private WeakAltMediaAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }
    }
    /**
     * Deferred call for requestReadStorageAlt. It replays onReadStorageAltGranted when the weakly
     * held activity is still reachable.
     */
    private static final class WeakAltReadAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity mainActivity = ref.get();
            if (mainActivity == null) {
                return;
            }
            mainActivity.onReadStorageAltGranted(requestCode, activity);

        }

        private WeakAltReadAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }
    }
    /**
     * Deferred call for requestReadWriteAlt. It replays onReadWriteAltGranted when the weakly held
     * activity is still reachable.
     */
    private static final class WeakAltStorageAction implements GrantableRequest {
        private final WeakReference<PhotoEditorActivity> ref;
        private final int requestCode;
        private final Activity activity;
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PhotoEditorActivity photoEditorActivity = ref.get();
            if (photoEditorActivity == null) {
                return;
            }
            photoEditorActivity.onReadWriteAltGranted(requestCode, activity);

        }

        private WeakAltStorageAction(@NonNull PhotoEditorActivity mainActivity, int requestCode, Activity activity) {
            this.ref = new WeakReference<>(mainActivity);
            this.requestCode = requestCode;
            this.activity = activity;
        }
    }

    /**
     * Each request method reads its own array. The A to D groups hold the same permission names,
     * so editing one group changes only the requests that read that group.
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
     * Each slot holds at most one waiting action. The slots written by the request methods above
     * are set only when permissions are missing and are cleared by the matching case in
     * onRequestPermissionsResult.
     */
    private static GrantableRequest pendingReadWriteStorage;
    private static GrantableRequest pendingMediaImages;
    private static GrantableRequest pendingReadStorage;
    private static GrantableRequest pendingReadWriteFlags;
    private static GrantableRequest pendingRequestCodeOne;
    private static GrantableRequest pendingRequestCodeTwo;
    private static GrantableRequest pendingRequestCodeThree;
    private static GrantableRequest pendingRequestCodeFour;
    private static GrantableRequest pendingRequestCodeFive;
    private static GrantableRequest pendingRequestCodeSix;
    private static GrantableRequest pendingRequestCodeSeven;
    private static GrantableRequest pendingRequestCodeEight;
    private static GrantableRequest pendingMediaImagesFlags;
    private static GrantableRequest pendingReadStorageFlags;
    private static GrantableRequest pendingReadWritePeer;
    private static GrantableRequest pendingMediaImagesPeer;
    private static GrantableRequest pendingReadStoragePeer;
    private static GrantableRequest pendingReadWriteAlt;
    private static GrantableRequest pendingMediaImagesAlt;
    private static GrantableRequest pendingReadStorageAlt;
}
