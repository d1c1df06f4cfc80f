package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/** The installed calendar apps: the activities that start as the calendar app. */
public final class CalendarAppFinder {
   private CalendarAppFinder() {
   }

   public static List<ActivityInfo> findCalendarApps(Context context) {
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
      List<ActivityInfo> apps = new ArrayList<>();
      for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
         apps.add(info.activityInfo);
      }
      return apps;
   }
}
