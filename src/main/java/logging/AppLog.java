/*
 * Builds prefixed tags, for example tag(GalleryHost.class) gives "ngallery.GalleryHost", and
 * writes messages at debug level.
 */
package logging;

import android.util.Log;

/** Logging of the ngallery part. */
public final class AppLog {

    private AppLog() {
    }

    public static String tag(Class<?> cls) {
        return "ngallery." + cls.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
