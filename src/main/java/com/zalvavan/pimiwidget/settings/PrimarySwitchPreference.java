/*
 * Two-state preference with the preference_primary_switch layout, where only the switch changes
 * state. Row clicks are ignored. Each bind syncs the switch to isChecked and attaches a
 * CheckedChangeListener that holds this preference and the switch. A missing switch, summary or
 * title view is reported by ID through Errors.fail.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.lang.invoke.VarHandle;

import unnamed.CheckedChangeListener;
import unnamed.Errors;
import unnamed.ViewFinder;

public final class PrimarySwitchPreference extends TwoStatePreference {
   public PrimarySwitchPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(com.zalvavan.pimiwidget.R.layout.preference_primary_switch);
   }

   @Override
   public final void onClick() {
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      View it = holder.itemView;
      int id = com.zalvavan.pimiwidget.R.id.primary_switch;
      MaterialSwitch switch_ = (MaterialSwitch)ViewFinder.findView(it, com.zalvavan.pimiwidget.R.id.primary_switch);
      if (switch_ != null) {
         id = android.R.id.summary;
         TextView summary = (TextView)ViewFinder.findView(it, android.R.id.summary);
         if (summary != null) {
            id = android.R.id.title;
            TextView title = (TextView)ViewFinder.findView(it, android.R.id.title);
            if (title != null) {
               LinearLayout layout = (LinearLayout)it;
               // Removing the old listener first stops setChecked on a recycled view from firing a
               // listener bound to an earlier preference, or reporting a change the user did not
               // make.
               switch_.setOnCheckedChangeListener(null);
               switch_.setChecked(this.isChecked());
               final CheckedChangeListener listener = new CheckedChangeListener();
               listener.owner = this;
               listener.switch_ = switch_;
               // Orders the writes of owner and switch_ before the listener is attached.
               VarHandle.storeStoreFence();
               switch_.setOnCheckedChangeListener(listener);
               return;
            }
         }
      }

      String name = it.getResources().getResourceName(id);
      Errors.fail("Missing required view with ID: ".concat(name));
   }
}
