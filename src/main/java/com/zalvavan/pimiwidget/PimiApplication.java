package com.zalvavan.pimiwidget;

import android.app.Application;

import java.lang.invoke.VarHandle;

import unnamed.DynamicColorsCallbacks;

public final class PimiApplication extends Application {
   @Override
   public final void onCreate() {
      super.onCreate();
      DynamicColorsCallbacks callbacks = new DynamicColorsCallbacks();
      // Orders the callbacks' construction writes before they are handed to the framework
      // below.
      VarHandle.storeStoreFence();
      this.registerActivityLifecycleCallbacks(callbacks);
   }
}
