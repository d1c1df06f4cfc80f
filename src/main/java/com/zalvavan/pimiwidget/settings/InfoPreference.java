/*
 * Non-selectable footer row that uses the footer_info layout. Each bind wraps the row view in an
 * InfoBinding and copies this preference's summary into its summary view, so a changed summary
 * shows after the next bind.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zalvavan.pimiwidget.R;

import unnamed.InfoBinding;

public final class InfoPreference extends Preference {
   public InfoPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(R.layout.footer_info);
      this.setSelectable(false);
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      InfoBinding binding = InfoBinding.bind(holder.itemView);
      binding.summary.setText(this.getSummary());
   }
}
