package unnamed;

import android.icu.util.LocaleData;
import android.icu.util.ULocale;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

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

    /** A locale's measurement system as ICU gives it, its "-u-ms-" keyword included; metric unless US or UK. */
    public static MeasurementSystem measurementSystem(Locale locale) {
        LocaleData.MeasurementSystem system = LocaleData.getMeasurementSystem(ULocale.forLocale(locale));
        if (system == LocaleData.MeasurementSystem.US) {
            return MeasurementSystem.US;
        }
        return system == LocaleData.MeasurementSystem.UK ? MeasurementSystem.UK : MeasurementSystem.METRIC;
    }
}
