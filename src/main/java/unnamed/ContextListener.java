package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.zalvavan.pimiwidget.R;

/**
 * Two rows of the widget settings: a click on the source code row opens the project's source address, and a
 * change of the alarm switch redraws the widget.
 */
public final class ContextListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
   public Context context;

   @Override
   public boolean onPreferenceClick(Preference preference) {
      // The address is a resource; it is empty while the project's address is not known.
      String url = this.context.getString(R.string.config_source_code_url);
      if (url.isEmpty()) {
         return false;
      }
      this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      return true;
   }

   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      PreviewUpdater.redrawWidgets(this.context);
      return true;
   }
}
