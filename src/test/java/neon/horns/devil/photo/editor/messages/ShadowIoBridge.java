package neon.horns.devil.photo.editor.messages;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test host only. SDK 35 closes files (BitmapFactory.decodeFile, ParcelFileDescriptor) through
 * IoBridge, which Robolectric can only do on JDK 17 when java.io is opened to it
 * (--add-opens java.base/java.io=ALL-UNNAMED); this closes the same file the plain JDK way.
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowIoBridge {

    @Implementation
    protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
        if (fd != null && fd.valid()) {
            new FileInputStream(fd).close();
        }
    }
}
