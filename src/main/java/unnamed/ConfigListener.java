package unnamed;

import androidx.appcompat.app.ActionBar;

/** Shows the up arrow of the settings host while a sub-screen is open. */
public final class ConfigListener {
   public BaseActivity activity;

   public void onStatesChanged(StateObservable observable) {
      ActionBar actionBar = this.activity.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(observable.states != null && observable.states.size() > 0);
      }
   }
}
