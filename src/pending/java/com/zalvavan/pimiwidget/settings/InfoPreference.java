package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import com.zalvavan.pimiwidget.R;

import unnamed.InfoBinding;
import unnamed.PreferenceHolder;

public final class InfoPreference extends Preference {
   public InfoPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(R.layout.footer_info);
      if (this.s) {
         this.s = false;
         this.i();
      }
   }

   @Override
   public final void onBindViewHolder(PreferenceHolder holder) {
      super.onBindViewHolder(holder);
      InfoBinding binding = InfoBinding.bind(holder.itemView);
      ((TextView)binding.summary).setText(this.g());
   }
}
