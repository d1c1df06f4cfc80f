/*
 * Preference whose row reacts to long presses: each bind installs a fresh LongPressClickListener
 * that holds a reference back to this preference.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.lang.invoke.VarHandle;

import unnamed.LongPressAction;
import unnamed.LongPressClickListener;

public final class LongPressPreference extends Preference {
   /**
    * Public and not assigned here; callers set it after construction.
    */
   public LongPressAction longPressAction;

   public LongPressPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      View view = holder.itemView;
      final LongPressClickListener listener = new LongPressClickListener();
      listener.owner = this;
      VarHandle.storeStoreFence();
      // Replaces any long-click listener left on a recycled row view.
      view.setOnLongClickListener(listener);
   }
}
