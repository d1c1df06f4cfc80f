package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed calendar apps for the widget's date tap.
 */
public final class CalendarApps {
    private CalendarApps() {
    }

    /** Every activity that handles the calendar app category, in the package manager's order. */
    public static List<ActivityInfo> queryCalendarActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        List<ActivityInfo> activities = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            activities.add(info.activityInfo);
        }
        return activities;
    }
}
