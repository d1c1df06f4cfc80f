package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The base of the program's four screens: an AppCompatActivity, with the names its subclasses use for the
 * action bar and the back dispatcher.
 */
public class BaseActivity extends AppCompatActivity {

   public ActionBar getAppBar() {
      return getSupportActionBar();
   }

   public void setToolbar(Toolbar toolbar) {
      setSupportActionBar(toolbar);
   }

   public OnBackPressedDispatcher getBackDispatcher() {
      return getOnBackPressedDispatcher();
   }

   /** What a settings host shares with the screens it shows. */
   public final ComponentHolder componentHolder = new ComponentHolder();
}
