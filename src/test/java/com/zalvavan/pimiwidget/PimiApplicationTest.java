/*
 * Checks under Robolectric that the running application is PimiApplication and that a plain
 * AppCompat activity created through it ends up with Material 3 dynamic colour: the theme flag
 * resolves as set and colorPrimary equals the system's light primary.
 */
package com.zalvavan.pimiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PimiApplicationTest {
   @Test
   public void activitiesStartWithDynamicColours() {
      assertTrue(RuntimeEnvironment.getApplication() instanceof PimiApplication);

      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();

      // The application's callbacks put Material's dynamic colour overlay on the activity's theme
      TypedValue applied = new TypedValue();
      assertTrue(activity.getTheme().resolveAttribute(R.attr.isMaterial3DynamicColorApplied, applied, true));
      // resolveAttribute can succeed for a boolean that is false, so the data is checked as well;
      // a true boolean has nonzero data.
      assertTrue(applied.data != 0);
      assertEquals(activity.getColor(android.R.color.system_primary_light),
            MaterialColors.getColor(activity, R.attr.colorPrimary, 0));
   }
}
