/*
 * Checkbox preference shown as a radio row: it uses its own layout, has no widget and stores no
 * value.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public final class RadioPreference extends CheckBoxPreference {
   public RadioPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(com.zalvavan.pimiwidget.R.layout.preference_radio);
      this.setWidgetLayoutResource(0);
      this.setPersistent(false);
   }

   @Override
   public final void onClick() {
      // Clicks on an already checked row are dropped, so tapping can turn a row on but never off.
      if (!this.isChecked()) {
         super.onClick();
      }
   }
}
