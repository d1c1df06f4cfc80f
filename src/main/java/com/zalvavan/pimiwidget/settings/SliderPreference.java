/*
 * Non-selectable preference wrapping a Material Slider. sliderValue is loaded from the persisted
 * int and pushed into the slider on each bind, where a fresh SliderListener holding this
 * preference is attached. A missing slider or title view is reported by ID through Errors.fail.
 */
package com.zalvavan.pimiwidget.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.Slider;

import java.lang.invoke.VarHandle;

import unnamed.SliderValueListener;
import unnamed.Errors;
import unnamed.SliderListener;
import unnamed.ViewFinder;

public final class SliderPreference extends Preference {
   public SliderValueListener changeListener;
   /**
    * Starts at the persisted int, or 0 when nothing is stored; the slider is set from it on every
    * bind.
    */
   public int sliderValue;

   public SliderPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(com.zalvavan.pimiwidget.R.layout.preference_slider);
      this.setSelectable(false);
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      View it = holder.itemView;
      int id = com.zalvavan.pimiwidget.R.id.slider;
      Slider slider = (Slider)ViewFinder.findView(it, com.zalvavan.pimiwidget.R.id.slider);
      if (slider != null) {
         TextView title = (TextView)ViewFinder.findView(it, android.R.id.title);
         if (title != null) {
            LinearLayout layout = (LinearLayout)it;
            // Clearing first stops setValue from reaching listeners from an earlier bind of a
            // recycled view, and keeps listeners from piling up.
            slider.clearOnChangeListeners();
            slider.setValue(this.sliderValue);
            final SliderListener listener = new SliderListener();
            listener.owner = this;
            VarHandle.storeStoreFence();
            slider.addOnChangeListener(listener);
            return;
         }
         // Unlike the slider lookup, id is switched to the title ID only after that lookup has
         // failed.
         id = android.R.id.title;
      }

      String name = it.getResources().getResourceName(id);
      Errors.fail("Missing required view with ID: ".concat(name));
   }

   @Override
   public final void onSetInitialValue(Object defaultValue) {
      // defaultValue is ignored; getPersistedInt returns 0 when no value is stored or the
      // preference is not persistent.
      this.sliderValue = this.getPersistedInt(0);
   }
}
