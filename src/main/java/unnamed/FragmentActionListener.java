/*
 * Handles clicks on rows of the widget settings screen, with the kind set at construction choosing
 * the action. The fragment field must be assigned before the first click, because it is read
 * without a check. Kinds 1 and 2 push a sub-screen through openScreen. Kind 3 shows a
 * single-choice dialog whose choice is saved, after which the row summary and the widgets are
 * refreshed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;
import com.zalvavan.pimiwidget.ui.LocationSearchActivity;

import java.util.List;

/**
 * Row clicks of the widget settings. Kind 0: the weather row opens the location screen. Kind 1: the widget
 * style screen. Kind 2: the weather icon screen. Kind 3: the choice of the calendar app the date opens.
 */
public final class FragmentActionListener implements Preference.OnPreferenceClickListener {
   /**
    * Set by whoever creates the listener; a click with it unset fails.
    */
   public WidgetSettingsFragment fragment;
   public final int kind;

   /**
    * The byte kind is widened to an int; only 0 to 3 are handled.
    */
   public FragmentActionListener(byte kind) {
      this.kind = kind;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      WidgetSettingsFragment fragment = this.fragment;
      Context context = fragment.requireContext();
      switch (this.kind) {
         case 0:
            fragment.startActivity(new Intent(context, LocationSearchActivity.class));
            return true;
         case 1:
            openScreen(fragment, new SettingsFragment());
            return true;
         case 2:
            openScreen(fragment, new IconStyleFragment());
            return true;
         // If several apps share a package, the last matching one is checked; if none matches the
         // stored package, checked stays −1 and no item starts selected.
         case 3: {
            List<ActivityInfo> apps = CalendarApps.queryCalendarActivities(context);
            PackageManager packageManager = context.getPackageManager();
            String chosen = WidgetPreferences.getCalendarPackage(context);
            CharSequence[] labels = new CharSequence[apps.size()];
            int checked = -1;
            for (int i = 0; i < apps.size(); i++) {
               labels[i] = apps.get(i).loadLabel(packageManager);
               if (apps.get(i).packageName.equals(chosen)) {
                  checked = i;
               }
            }
            // A choice is written under "calendar_app" before the summary and the widgets are
            // refreshed. Cancel changes nothing.
            new AlertDialog.Builder(context)
                  .setTitle(preference.getTitle())
                  .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                     context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).edit()
                           .putString("calendar_app", apps.get(which).packageName).apply();
                     dialog.dismiss();
                     fragment.updateCalendarAppSummary();
                     PreviewUpdater.redrawWidgets(context);
                  })
                  .setNegativeButton(com.zalvavan.pimiwidget.R.string.config_alert_button_cancel, null)
                  .show();
            return true;
         }
         // Any other kind goes to Errors.noWhenBranch, and its result is returned.
         default:
            return Errors.noWhenBranch();
      }
   }

   /** Shows a sub-screen in the settings' container; back returns to the settings. */
   public static void openScreen(Fragment fragment, Fragment screen) {
      // Replaces whatever is in the container holding the settings fragment, using that fragment's
      // own id. The transaction goes on the back stack, so back returns to the settings.
      fragment.getParentFragmentManager().beginTransaction()
            .replace(fragment.getId(), screen)
            .addToBackStack(null)
            .commit();
   }
}
