package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalvavan.pimiwidget.settings.LongPressPreference;
import com.zalvavan.pimiwidget.settings.WidgetConfigureActivity;
import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

/**
 * Kind 1: the apply button of the widget configuration screen. Kind 20: a long press on the build number row of
 * the widget settings.
 */
public final class ClickHandler implements View.OnClickListener, LongPressAction {
   public WidgetConfigureActivity activity;
   public WidgetSettingsFragment fragment;
   public final int kind;

   public ClickHandler(byte kind) {
      this.kind = kind;
   }

   @Override
   public void onClick(View view) {
      switch (this.kind) {
         case 1: {
            // The instance counts as configured from now on, is drawn with the chosen settings and is handed
            // back to the host with RESULT_OK.
            WidgetConfigureActivity activity = this.activity;
            int appWidgetId = activity.appWidgetId;
            activity.getSharedPreferences(PrefsName.getName(activity), 0).edit()
                  .putBoolean("widget_configured_" + appWidgetId, true).apply();
            FlowLauncher.updateAllWidgets(activity);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", appWidgetId));
            activity.finish();
            return;
         }
         default:
            Errors.noWhenBranch();
      }
   }

   @Override
   public boolean onLongPress(LongPressPreference preference) {
      switch (this.kind) {
         case 20:
            // The status dialog (work state, last run, last location, data age) is its own job; until it is
            // built the long press is left to the row.
            return false;
         default:
            return Errors.noWhenBranch();
      }
   }
}
