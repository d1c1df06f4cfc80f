package com.zalvavan.pimiwidget.settings;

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

import unnamed.AppComponent;
import unnamed.BaseActivity;
import unnamed.ClickHandler;
import unnamed.ComponentHolder;
import unnamed.ConfigListener;
import unnamed.Errors;
import unnamed.PrefsName;
import unnamed.ResultUtils;
import unnamed.StateObservable;
import unnamed.ThemeApplier;

/**
 * Configuration screen for a single widget, identified by the "appWidgetId" intent extra.
 */
public final class WidgetConfigureActivity extends BaseActivity {

  public static final int defaultAppWidgetId = 0;

  public int appWidgetId;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    ComponentHolder holder = componentHolder;
    super.onCreate(savedInstanceState);
    // Result 0 is set before anything else, so finishing early or backing out reports cancellation
    // to the host.
    setResult(0);
    appWidgetId = getIntent().getIntExtra("appWidgetId", 0);
    // A missing extra reads as 0, the invalid widget ID, so there is nothing to configure.
    if (appWidgetId == 0) {
      finish();
      return;
    }
    ThemeApplier.applyTheme(this);
    View view = getLayoutInflater().inflate(R.layout.pimi_widget_configure, null, false);
    // i always holds the ID being looked up, so the failure message below names the first missing
    // view.
    int i = R.id.apply_button;
    MaterialButton applyButton = (MaterialButton) ResultUtils.findChild(view, R.id.apply_button);
    if (applyButton != null) {
      i = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ResultUtils.findChild(view, R.id.toolbar);
      if (toolbar != null) {
        i = R.id.widget_settings_fragment;
        FragmentContainerView containerView = (FragmentContainerView) ResultUtils.findChild(view, R.id.widget_settings_fragment);
        if (containerView != null) {
          setContentView((CoordinatorLayout) view);
          setSupportActionBar(toolbar);
          StateObservable observable = ((AppComponent) holder.component).observable;
          ConfigListener listener = new ConfigListener();
          listener.activity = this;
          // The fence orders the write to the listener's field before the listener becomes
          // reachable from the shared list.
          VarHandle.storeStoreFence();
          // Register the listener, creating the list on first use
          ArrayList listeners = observable.listeners;
          if (listeners == null) {
            listeners = new ArrayList<>();
            observable.listeners = listeners;
          }
          listeners.add(listener);
          ArrayList states = ((AppComponent) holder.component).observable.states;
          // A null state list counts as empty. The up arrow shows only when at least one state is
          // present.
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
          // For widget 42 the key is "widget_configured_42". True shows the update label; absent
          // or false shows the add label.
          applyButton.setText(
            getSharedPreferences(PrefsName.getName(this), 0).getBoolean("widget_configured_" + appWidgetId, false)
            ? R.string.config_button_update
            : R.string.config_button_add
          );
          ClickHandler clickHandler = new ClickHandler((byte)1);
          clickHandler.activity = this;
          VarHandle.storeStoreFence();
          applyButton.setOnClickListener(clickHandler);
          return;
        }
      }
    }
    Errors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
  }

  @Override
  public final boolean onSupportNavigateUp() {
    // Up is handled exactly like back.
    getBackDispatcher().onBackPressed();
    return true;
  }
}
