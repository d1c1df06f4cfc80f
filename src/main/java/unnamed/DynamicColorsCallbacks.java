// The activity callbacks of Material's DynamicColors.applyToActivitiesIfAvailable, registered by
// PimiApplication: each activity gets the dynamic colour overlay before it is created.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.material.color.DynamicColors;

public final class DynamicColorsCallbacks implements Application.ActivityLifecycleCallbacks {
   @Override
   public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
      // This runs before the activity's onCreate, so the overlay is in the theme before any view
      // is inflated. DynamicColors applies nothing where dynamic colour is unavailable.
      DynamicColors.applyToActivityIfAvailable(activity);
   }

   /**
    * The remaining callbacks are empty. The interface requires them, and only the pre-create step
    * does any work.
    */
   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
   }

   @Override
   public void onActivityStarted(Activity activity) {
   }

   @Override
   public void onActivityResumed(Activity activity) {
   }

   @Override
   public void onActivityPaused(Activity activity) {
   }

   @Override
   public void onActivityStopped(Activity activity) {
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
   }
}
