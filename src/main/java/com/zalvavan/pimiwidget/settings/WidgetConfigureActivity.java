/*
 * Runs when a home-screen widget is added or reconfigured: it reads the widget ID from the
 * launching intent, inflates the configure layout, and wires up its toolbar, settings fragment
 * container and apply button. The activity reports cancellation until a later call sets another
 * result. A ConfigListener holding this activity is registered on the shared StateObservable, and
 * the size of that observable's states list decides whether the toolbar shows an Up arrow. The
 * apply button's label comes from a per-widget flag in shared preferences, and its clicks go to a
 * ClickHandler that also holds this activity.
 */
package com.zalvavan.pimiwidget.settings;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.zalvavan.pimiwidget.R;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.ClickHandler;
import unnamed.ConfigListener;
import unnamed.Errors;
import unnamed.PreferenceNames;
import unnamed.ViewFinder;
import unnamed.StateObservable;
import unnamed.ThemeApplier;

public final class WidgetConfigureActivity extends BaseActivity {

  /**
   * Set once in onCreate from the launch intent. The layout is only shown for a valid ID, because
   * the invalid case finishes first.
   */
  public int appWidgetId;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cancelled result is set before anything else, so finishing early or backing out reports cancellation
    // to the host.
    setResult(RESULT_CANCELED);
    appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    // A missing extra reads as the invalid widget ID, so there is nothing to configure.
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }
    ThemeApplier.applyTheme(this);
    View view = getLayoutInflater().inflate(R.layout.pimi_widget_configure, null, false);
    // id always holds the ID being looked up, so the failure message below names the first missing
    // view.
    int id = R.id.apply_button;
    // Each lookup runs only after the previous view was found, and the content view is set only
    // once all three exist.
    MaterialButton applyButton = (MaterialButton) ViewFinder.findView(view, R.id.apply_button);
    if (applyButton != null) {
      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findView(view, R.id.toolbar);
      if (toolbar != null) {
        id = R.id.widget_settings_fragment;
        FragmentContainerView containerView = (FragmentContainerView) ViewFinder.findView(view, R.id.widget_settings_fragment);
        if (containerView != null) {
          setContentView((CoordinatorLayout) view);
          // Installing the toolbar as the support action bar means getSupportActionBar below
          // returns it rather than null.
          setSupportActionBar(toolbar);
          StateObservable observable = componentHolder.component.observable;
          ConfigListener listener = new ConfigListener();
          listener.activity = this;
          // The fence keeps the store of listener.activity from being reordered after the listener
          // is published to the list, so no other thread can see it with a null activity.
          VarHandle.storeStoreFence();
          // Register the listener, creating the list on first use
          ArrayList listeners = observable.listeners;
          if (listeners == null) {
            listeners = new ArrayList<>();
            observable.listeners = listeners;
          }
          listeners.add(listener);
          ArrayList states = componentHolder.component.observable.states;
          // A null states list counts as empty. For example, a size of 2 shows the Up arrow, while
          // a size of 0 or a null list hides it.
          if ((states != null ? states.size() : 0) > 0) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
              actionBar.setDisplayHomeAsUpEnabled(true);
            }
          } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
              actionBar.setDisplayHomeAsUpEnabled(false);
            }
          }
          // The key is built per widget, so ID 42 reads widget_configured_42. A missing key
          // defaults to false, which gives a fresh widget the add label instead of the update
          // label.
          applyButton.setText(
            getSharedPreferences(PreferenceNames.getPreferencesName(this), MODE_PRIVATE).getBoolean("widget_configured_" + appWidgetId, false)
            ? R.string.config_button_update
            : R.string.config_button_add
          );
          // The handler is given this activity and fenced before it is attached, in the same way
          // as the listener above.
          ClickHandler clickHandler = new ClickHandler((byte)1);
          clickHandler.activity = this;
          VarHandle.storeStoreFence();
          applyButton.setOnClickListener(clickHandler);
          return;
        }
      }
    }
    Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public final boolean onSupportNavigateUp() {
    // Up is sent through the back dispatcher, so it behaves exactly like pressing back.
    getOnBackPressedDispatcher().onBackPressed();
    return true;
  }
}
