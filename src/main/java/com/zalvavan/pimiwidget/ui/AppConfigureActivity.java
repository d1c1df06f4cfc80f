/*
 * Hosts the app settings screen: after applying the theme it inflates the layout, makes sure the
 * settings fragment container and the toolbar both exist, then sets the content and installs the
 * toolbar as the action bar with an up arrow whose clicks go to NavigationClickListener. A missing
 * view stops creation through Errors.fail, naming the missing resource.
 */
package com.zalvavan.pimiwidget.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvavan.pimiwidget.R;

import java.lang.invoke.VarHandle;

import unnamed.BaseActivity;
import unnamed.NavigationClickListener;
import unnamed.Errors;
import unnamed.ThemeApplier;
import unnamed.ViewFinder;

public final class AppConfigureActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeApplier.applyTheme(this);
        FragmentContainerView settingsFragment;
        MaterialToolbar toolbar;
        View root = getLayoutInflater().inflate(R.layout.pimi_app_configure, null, false);
        // id always holds the ID currently being looked up, so the failure message names the first
        // required view that is missing.
        int id = R.id.app_settings_fragment;
        settingsFragment = (FragmentContainerView) ViewFinder.findView(root, R.id.app_settings_fragment);
        if (settingsFragment != null) {
            id = R.id.toolbar;
            toolbar = (MaterialToolbar) ViewFinder.findView(root, R.id.toolbar);
            if (toolbar != null) {
                // The cast requires the layout's root to be a CoordinatorLayout; any other root
                // type throws ClassCastException.
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) root;
                setContentView(coordinatorLayout);
                setSupportActionBar(toolbar);
                ActionBar appBar = this.getSupportActionBar();
                if (appBar != null) {
                    appBar.setDisplayHomeAsUpEnabled(true);
                }

                NavigationClickListener navigationClickListener = new NavigationClickListener((byte) 0);
                navigationClickListener.activity = this;
                VarHandle.storeStoreFence();
                toolbar.setNavigationOnClickListener(navigationClickListener);
                return;
            }
        }
        // Reached only when a lookup returned null; id still holds the ID that failed.
        Errors.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
