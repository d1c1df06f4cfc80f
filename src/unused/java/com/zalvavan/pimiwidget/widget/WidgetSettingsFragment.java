/*
 * Builds the widget's settings screen from the pimi_widget_prefs XML resource and links its
 * weather entries to the app's location permissions. The constructor creates permissionLauncher,
 * and onCreatePreferences inflates and installs the screen. If background location is denied while
 * the switch's O flag is set, onCreatePreferences cancels the named weather work and clears
 * WeatherCache, then attaches handlers to three preferences found by key.
 * requestLocationPermissions asks for coarse location first, then background location, through a
 * rationale dialog or the launcher. Once both are granted, it schedules the weather work.
 */
package com.zalvavan.pimiwidget.widget;

import alert.AlertParams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import androidx.activity.h;
import androidx.fragment.app.g0;
import androidx.fragment.app.n_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.zalvavan.pimiwidget.R;

import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;

import prefs.BasePreferenceFragment;
import prefs.PreferenceInflater;
import prefs.PreferenceManager;

import registry.RegistryProvider;

import scheduling.WeatherWorkScheduler;

import settings.DismissListener;
import settings.FragmentCallbacks;
import settings.PermissionRequestListener;
import settings.PreferenceClickHandler;
import settings.WeatherSwitchListener;

import support.AlertDialogBuilder;
import support.SerialExecutor;

import weather.WeatherCache;

import workapi.ExistingWorkPolicy;
import workapi.Tracer;

import workimpl.WorkManagerImpl;

import workops.CancelWorkBlock;

public final class WidgetSettingsFragment extends BasePreferenceFragment {
    /**
     * requestLocationPermissions tests this permission before backgroundLocationPermission, so
     * background location is only requested once coarse location is granted.
     */
    public final String coarseLocationPermission = "android.permission.ACCESS_COARSE_LOCATION";
    public final String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";

    /**
     * Built once in the constructor; requestLocationPermissions hands it a single permission name
     * at a time.
     */
    public final n_2 permissionLauncher;

    /**
     * Registration has to happen while the fragment is being constructed, which is why it is done
     * here and not in a later callback.
     */
    public WidgetSettingsFragment() {
        // Register the permission request launcher while the fragment is still being created
        g0 contract = new g0(2);
        FragmentCallbacks callback = new FragmentCallbacks(this);
        RegistryProvider registryProvider = new RegistryProvider(this);
        // Throws the registration-timing error when b is greater than 1.
        if (b > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        // The same AtomicReference is passed to both preAttachListener and permissionLauncher,
        // linking the two.
        AtomicReference reference = new AtomicReference<>();
        androidx.fragment.app.q_2 preAttachListener =
                new androidx.fragment.app.q_2(this, registryProvider, reference, contract, callback);
        // When b is zero or more, the listener runs at once; when b is negative, it is queued in
        // T.
        if (b >= 0) {
            preAttachListener.a();
        } else {
            T.add(preAttachListener);
        }
        permissionLauncher = new n_2(reference);
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        // A null prefManager means the base fragment's onCreate has not run yet, so the method
        // stops with an exception.
        PreferenceManager preferenceManager = prefManager;
        if (preferenceManager == null) {
            throw new RuntimeException(
                    "This should be called after super.onCreate.");
        }

        Context context = G();

        // Inflation runs with noCommit set. Any pending editor is applied once afterwards, before
        // the flag is cleared again.
        preferenceManager.noCommit = true;
        PreferenceInflater preferenceInflater = new PreferenceInflater(context, preferenceManager);
        XmlResourceParser parser = context.getResources().getXml(R.xml.pimi_widget_prefs);
        PreferenceGroup xmlRoot;
        // The finally block closes the XML parser even when inflation throws.
        try {
            xmlRoot = preferenceInflater.inflate(parser);
        } finally {
            parser.close();
        }
        PreferenceScreen rootScreen = (PreferenceScreen) xmlRoot;
        Preference root = rootScreen;
        root.k(preferenceManager);

        SharedPreferences.Editor editor = preferenceManager.editor;
        if (editor != null) {
            editor.apply();
        }
        preferenceManager.noCommit = false;

        // Bind the preferences
        if (rootKey != null) {
            // A non-null rootKey selects a nested screen by key. If that key names anything but a
            // PreferenceScreen, an IllegalArgumentException is thrown. A null rootKey keeps the
            // whole inflated tree.
            root = rootScreen.x(rootKey);
            if (!(root instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(
                        h.h("Preference object with key ", rootKey, " is not a PreferenceScreen"));
            }
        }
        final PreferenceScreen preferenceScreen = (PreferenceScreen) root;

        PreferenceManager preferenceManager2 = prefManager;
        PreferenceGroup oldScreen = preferenceManager2.preferenceScreen;
        // The screen is only swapped when it differs from the current one, and n() is called on
        // the old screen first.
        if (preferenceScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.n();
            }
            preferenceManager2.preferenceScreen = preferenceScreen;
            havePrefs = true;
            if (initDone) {
                Handler mHandler = this.handler;
                // Message 1 is posted only if none is pending, so repeated binds do not queue
                // duplicates.
                if (!mHandler.hasMessages(1)) {
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }
        }

        Context context3 = prefManager.context;
        SwitchPreferenceCompat weatherSwitch = (SwitchPreferenceCompat) findPreference("weather_switch");
        Preference weatherData = findPreference("weather_data");
        Preference sourceCode = findPreference("source_code");

        // All three must hold: background location is denied, the switch exists, and its O flag is
        // set. A missing weather_switch skips the whole cleanup.
        if (context3.checkSelfPermission(
                backgroundLocationPermission) == PackageManager.PERMISSION_DENIED
                && weatherSwitch != null && weatherSwitch.O) {
            // Background location is no longer granted: turn the weather switch off ...
            weatherSwitch.x(false);
            Object[] logArgs = new Object[0];
            Logger.debug(logArgs);
            // ... cancel the scheduled weather work ...
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context3);
            Tracer tracer = workManager.configuration.tracer;
            // The work name is built as "CancelWorkByName_update-widgetdev-pimi-widget", and
            // cancellation runs on the serial task executor.
            String operationName = "CancelWorkByName_".concat("update-widgetdev-pimi-widget");
            SerialExecutor serialExecutor = (SerialExecutor) workManager.taskExecutor.serialTaskExecutor;
            io.ktor.network.sockets.s_2.I(tracer, operationName, serialExecutor,
                    new CancelWorkBlock(workManager, 0));
            // ... and clear the cached weather state
            WeatherCache.cachedWeather = null;
            WeatherCache.cachedForecast = null;
            WeatherCache.cachedLocation = null;
            WeatherCache.cachedExtra = null;
            Logger.reset();
        }

        // Bind the weather data preference
        if (weatherData != null) {
            // Each handler is attached only when findPreference returned the preference. A null
            // weatherSwitch is passed through as is.
            weatherData.g = new PreferenceClickHandler(this,
                    context3, weatherSwitch, 0);
        }

        // Bind the source code preference
        if (sourceCode != null) {
            sourceCode.g = new FragmentCallbacks(this);
        }

        // Bind the weather switch
        if (weatherSwitch != null) {
            weatherSwitch.f = new WeatherSwitchListener(
                    context3, this);
        }

    }

    /**
     * Requests one permission per call. Coarse location comes first; background location is
     * requested only after coarse is granted. If neither is denied, the method enables the weather
     * switch and schedules the work instead.
     */
    public final void requestLocationPermissions(Context context) {
        final String perm, alertTitle, alertMessage;

        if (context.checkSelfPermission(coarseLocationPermission) == PackageManager.PERMISSION_DENIED) {
            alertTitle = getString(R.string.config_loc_perm_alert_title);
            alertMessage = getString(R.string.config_loc_perm_alert);
            perm = coarseLocationPermission;

        } else if (context.checkSelfPermission(backgroundLocationPermission) == PackageManager.PERMISSION_DENIED) {
            alertTitle = getString(R.string.config_bg_perm_alert_title);
            // The system's label for the background-location option is put into the message, so
            // the text matches the wording of the settings page.
            CharSequence accessBackgroundLocation = context.getPackageManager().getBackgroundPermissionOptionLabel();
            alertMessage = getResources().getString(R.string.config_bg_perm_alert, accessBackgroundLocation);
            perm = backgroundLocationPermission;

        } else {
            //Permission is granted
            if (context.checkSelfPermission(backgroundLocationPermission) == PackageManager.PERMISSION_GRANTED) {
                // Ensure the weather switch is activated ...
                SwitchPreferenceCompat weatherSwitch = (SwitchPreferenceCompat) findPreference("weather_switch");
                if (weatherSwitch != null) {
                    // The work is scheduled with a zero delay, and KEEP leaves any existing work
                    // of that name in place. Scheduling only happens when the weather_switch
                    // preference exists.
                    weatherSwitch.x(true);
                    // ... and start the scheduled work
                    WeatherWorkScheduler.schedule(context, 0L, ExistingWorkPolicy.KEEP);
                }
            }
            return;
        }

        // Show the explanation dialog first when the system asks for a rationale
        androidx.fragment.app.w_2 host = this.t;
        // With no host, the rationale check counts as false and the permission is requested
        // straight away.
        if (host != null ? host.f.shouldShowRequestPermissionRationale(perm) : false) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            AlertParams alert = (AlertParams) builder.params;
            alert.message = alertMessage;
            alert.title = alertTitle;
            // The dialog cannot be dismissed by tapping outside it. OK requests perm through
            // PermissionRequestListener, while Cancel uses DismissListener.
            alert.cancelable = false;
            alert.positiveButtonText = getString(R.string.config_alert_button_ok);
            alert.positiveButtonListener = new PermissionRequestListener(this, perm);
            alert.negativeButtonText = getString(R.string.config_alert_button_cancel);
            alert.negativeButtonListener = new DismissListener(1);
            builder.create().show();
            return;
        }
        // Reached when no rationale is needed: the launcher requests the chosen permission
        // directly.
        permissionLauncher.a(perm);
    }

}
