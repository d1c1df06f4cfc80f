package com.zalvavan.pimiwidget;

import android.app.Application;

import java.lang.invoke.VarHandle;

import unnamed.ActivityTracker;
import unnamed.AppIds;

public final class PimiApplication extends Application {
   @Override
   public final void onCreate() {
      super.onCreate();
      // Reading the field makes sure AppIds is initialized
      int[] ids = AppIds.ids;
      ActivityTracker tracker = new ActivityTracker();
      // Orders the tracker's construction writes before the tracker is handed to the framework
      // below.
      VarHandle.storeStoreFence();
      this.registerActivityLifecycleCallbacks(tracker);
   }
}
