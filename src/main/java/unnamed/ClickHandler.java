package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalvavan.pimiwidget.R;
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
            activity.getSharedPreferences(PreferenceNames.getPreferencesName(activity), Context.MODE_PRIVATE).edit()
                  .putBoolean("widget_configured_" + appWidgetId, true).apply();
            WidgetUpdater.updateAllWidgets(activity);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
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
         case 20: {
            // The status dialog (work state, last run, last location, data age). Its text is read in the fragment's
            // lifecycle; with a stored location its buttons open the map and the forecast, else they just close it.
            WidgetSettingsFragment fragment = this.fragment;
            AlertDialog alert = new AlertDialog.Builder(fragment.requireContext())
                  .setTitle(R.string.config_debug_alert_title)
                  .setMessage("")
                  .setPositiveButton(R.string.config_debug_alert_map, null)
                  .setNegativeButton(R.string.config_debug_alert_forecast, null)
                  .show();
            Coroutines.launch(CoroutineLauncher.lifecycleScope(fragment), null, null,
                  new WidgetStatusLoader(fragment.requireContext().getApplicationContext(), new AlertDialogHolder(alert), fragment), 3);
            return true;
         }
         default:
            return Errors.noWhenBranch();
      }
   }
}
