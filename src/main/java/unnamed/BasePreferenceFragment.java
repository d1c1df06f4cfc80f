package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

/**
 * A settings screen: it names its title and fills its preferences from the root key. While it is resumed its
 * title shows in the host's toolbar, and the host's list of open sub-screens follows the fragment back stack.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

   public abstract int getTitleResId();

   public abstract void onCreatePreferences(String rootKey);

   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      onCreatePreferences(rootKey);
   }

   @Override
   public void onResume() {
      super.onResume();
      FragmentActivity activity = requireActivity();
      activity.setTitle(getTitleResId());
      if (activity instanceof BaseActivity) {
         FragmentManager manager = getParentFragmentManager();
         ArrayList states = new ArrayList();
         for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            states.add(manager.getBackStackEntryAt(i).getName());
         }
         ((BaseActivity) activity).componentHolder.component.observable.setStates(states);
      }
   }
}
