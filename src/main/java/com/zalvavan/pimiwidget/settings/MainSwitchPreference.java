/*
 * Two-state preference drawn with the preference_main_switch layout. Each bind checks that the
 * main switch and title views exist, then sets the switch to this preference's checked state. No
 * listener is attached, so the switch only mirrors the state. Toggling goes through the inherited
 * TwoStatePreference click handling, which flips the state and rebinds the row.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.google.android.material.materialswitch.MaterialSwitch;

import unnamed.Errors;
import unnamed.ViewFinder;

public final class MainSwitchPreference extends TwoStatePreference {
   public MainSwitchPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(com.zalvavan.pimiwidget.R.layout.preference_main_switch);
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      View it = holder.itemView;
      int id = com.zalvavan.pimiwidget.R.id.main_switch;
      // The view is cast to MaterialSwitch, a SwitchCompat subclass, so a different widget type at
      // this ID throws ClassCastException.
      SwitchCompat switch_ = (MaterialSwitch)ViewFinder.findView(it, com.zalvavan.pimiwidget.R.id.main_switch);
      if (switch_ != null) {
         id = android.R.id.title;
         TextView title = (TextView)ViewFinder.findView(it, android.R.id.title);
         if (title != null) {
            LinearLayout layout = (LinearLayout)it;
            switch_.setChecked(this.isChecked());
            return;
         }
      }

      // id holds the ID of the lookup that failed: the switch ID, or the title ID once the switch
      // was found.
      String name = it.getResources().getResourceName(id);
      Errors.fail("Missing required view with ID: ".concat(name));
   }
}
