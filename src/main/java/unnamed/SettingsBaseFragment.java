package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the app's settings fragments: it titles its screen and hands its list to the subclass.
 */
public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {

   /** The fragment's list of preferences, set once its view exists. */
   public RecyclerView listView;

   /** The string resource shown as the screen's title. */
   public abstract int getTitleRes();

   public abstract void onCreatePreferences(String rootKey);

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      onCreatePreferences(rootKey);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      listView = getListView();
      requireActivity().setTitle(getTitleRes());
   }
}
