package com.zalvavan.pimiwidget.settings;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's own wallpaper shadow, which names a class this SDK's jar lacks: a wallpaper whose
 * main colour is blue.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
   public static final int PRIMARY = 0xFF3366CC;

   @Implementation
   protected WallpaperColors getWallpaperColors(int which) {
      return new WallpaperColors(Color.valueOf(PRIMARY), null, null);
   }
}
