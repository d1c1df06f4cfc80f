package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the program's four screens: an AppCompatActivity that holds what a settings host shares with the
 * screens it shows.
 */
public class BaseActivity extends AppCompatActivity {

   /** What a settings host shares with the screens it shows. */
   public final ComponentHolder componentHolder = new ComponentHolder();
}
