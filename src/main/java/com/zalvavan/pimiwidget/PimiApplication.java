package com.zalvavan.pimiwidget;

import android.app.Application;

import java.lang.invoke.VarHandle;

import unnamed.ActivityTracker;

public final class PimiApplication extends Application {
   @Override
   public final void onCreate() {
      super.onCreate();
      ActivityTracker tracker = new ActivityTracker();
      // Orders the tracker's construction writes before the tracker is handed to the framework
      // below.
      VarHandle.storeStoreFence();
      this.registerActivityLifecycleCallbacks(tracker);
   }
}
