package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * A settings screen shown in a settings host: while it is resumed, the host's list of open sub-screens follows
 * the fragment back stack.
 */
public abstract class BasePreferenceFragment extends SettingsBaseFragment {

   @Override
   public void onResume() {
      super.onResume();
      FragmentActivity activity = requireActivity();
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
