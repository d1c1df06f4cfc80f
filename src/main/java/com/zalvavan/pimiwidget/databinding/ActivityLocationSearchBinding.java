/*
 * Binds the location search screen's layout to typed fields. inflate inflates
 * activity_location_search without attaching it, adds it to the parent on request and hands the
 * root to bind. bind looks up thirteen ids under the root. The first ten become plain views by
 * position. The last three are nested layouts, bound by ItemLocationResultBinding.bind and
 * InfoBinding.bind. A missing id throws a NullPointerException naming that resource, through
 * Errors.fail.
 */
package com.zalvavan.pimiwidget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvavan.pimiwidget.R;

import unnamed.Errors;
import unnamed.InfoBinding;
import unnamed.ViewFinder;

/** The views of layout activity_location_search, as a generated view binding holds them. */
public final class ActivityLocationSearchBinding {
   public final LinearLayout root;
   public final ItemLocationResultBinding deviceLocation;
   public final LinearLayout emptyState;
   public final TextView emptyStateTip;
   public final ItemLocationResultBinding fixedLocation;
   public final InfoBinding footerInfo;
   public final TextView footerLink;
   public final LinearLayout locationFooter;
   public final LinearLayout resultsContainer;
   public final NestedScrollView resultsScroll;
   public final ImageButton searchClear;
   public final EditText searchInput;
   public final ProgressBar searchProgress;
   public final MaterialToolbar toolbar;

   /**
    * views must follow the order of bind's ids array, so indexes 0 to 9 match the casts below one
    * by one. Indexes 10 to 12 are not read here, because their bindings arrive as separate
    * arguments.
    */
   private ActivityLocationSearchBinding(LinearLayout root, View[] views, ItemLocationResultBinding deviceLocation,
         ItemLocationResultBinding fixedLocation, InfoBinding footerInfo) {
      this.root = root;
      this.deviceLocation = deviceLocation;
      this.fixedLocation = fixedLocation;
      this.footerInfo = footerInfo;
      this.emptyState = (LinearLayout) views[0];
      this.emptyStateTip = (TextView) views[1];
      this.footerLink = (TextView) views[2];
      this.locationFooter = (LinearLayout) views[3];
      this.resultsContainer = (LinearLayout) views[4];
      this.resultsScroll = (NestedScrollView) views[5];
      this.searchClear = (ImageButton) views[6];
      this.searchInput = (EditText) views[7];
      this.searchProgress = (ProgressBar) views[8];
      this.toolbar = (MaterialToolbar) views[9];
   }

   public static ActivityLocationSearchBinding inflate(LayoutInflater inflater) {
      // With a null parent the root tag's layout params have no parent to resolve against.
      return inflate(inflater, null, false);
   }

   public static ActivityLocationSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The layout is inflated unattached and added by hand, so the returned root is the layout's
      // own root and not the parent. attachToParent true needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_location_search, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   public static ActivityLocationSearchBinding bind(View root) {
      // This order fixes the constructor's indexes. For example, search_input sits at index 7 and
      // is cast to EditText. The three nested layouts must stay last, at 10, 11 and 12.
      int[] ids = {R.id.empty_state, R.id.empty_state_tip, R.id.footer_link, R.id.location_footer, R.id.results_container,
            R.id.results_scroll, R.id.search_clear, R.id.search_input, R.id.search_progress, R.id.toolbar,
            R.id.device_location, R.id.fixed_location, R.id.footer_info};
      View[] views = new View[ids.length];
      for (int i = 0; i < ids.length; i++) {
         views[i] = ViewFinder.findView(root, ids[i]);
         // The loop stops at the first missing id, and later ids are not looked up. Errors.fail
         // always throws, so this return never yields a value.
         if (views[i] == null) {
            return Errors.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
         }
      }
      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException.
      return new ActivityLocationSearchBinding((LinearLayout) root, views, ItemLocationResultBinding.bind(views[10]),
            ItemLocationResultBinding.bind(views[11]), InfoBinding.bind(views[12]));
   }
}
