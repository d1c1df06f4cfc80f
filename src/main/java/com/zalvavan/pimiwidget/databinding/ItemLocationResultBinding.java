/*
 * Binds one location result row, the item_location_result layout, to its root, check mark, icon,
 * subtitle and title views. inflate inflates the row without attaching it, adds it to the parent
 * on request and passes the root to bind. bind looks the four views up in a fixed order.
 */
package com.zalvavan.pimiwidget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavan.pimiwidget.R;

import unnamed.Errors;
import unnamed.ViewFinder;

/** The views of layout item_location_result, as a generated view binding holds them. */
public final class ItemLocationResultBinding {
   public final LinearLayout root;
   public final ImageView locationCheck;
   public final ImageView locationIcon;
   public final TextView locationSubtitle;
   public final TextView locationTitle;

   private ItemLocationResultBinding(LinearLayout root, ImageView locationCheck, ImageView locationIcon,
         TextView locationSubtitle, TextView locationTitle) {
      this.root = root;
      this.locationCheck = locationCheck;
      this.locationIcon = locationIcon;
      this.locationSubtitle = locationSubtitle;
      this.locationTitle = locationTitle;
   }

   /**
    * attachToParent true needs a non-null parent. The row is added by hand, so the returned root
    * is the row itself and not the parent.
    */
   public static ItemLocationResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.item_location_result, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   public static ItemLocationResultBinding bind(View root) {
      // id always holds the last id looked up. When a lookup returns null, the nested ifs fall
      // through and the failure message names that id. For example, a missing location_subtitle
      // stops the chain there, and location_title is never searched.
      int id = R.id.location_check;
      ImageView locationCheck = (ImageView) ViewFinder.findView(root, id);
      if (locationCheck != null) {
         id = R.id.location_icon;
         ImageView locationIcon = (ImageView) ViewFinder.findView(root, id);
         if (locationIcon != null) {
            id = R.id.location_subtitle;
            TextView locationSubtitle = (TextView) ViewFinder.findView(root, id);
            if (locationSubtitle != null) {
               id = R.id.location_title;
               TextView locationTitle = (TextView) ViewFinder.findView(root, id);
               if (locationTitle != null) {
                  return new ItemLocationResultBinding((LinearLayout) root, locationCheck, locationIcon,
                        locationSubtitle, locationTitle);
               }
            }
         }
      }
      return Errors.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
   }
}
