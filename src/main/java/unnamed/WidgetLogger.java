package unnamed;

import android.util.Log;

import java.util.Arrays;

/**
 * The widget's debug log.
 */
public final class WidgetLogger {
    private static final String TAG = "PimiWidget";

    public static void debug(Object... args) {
        Log.d(TAG, Arrays.toString(args));
    }

    public void log() {
        Log.d(TAG, "log");
    }
}
