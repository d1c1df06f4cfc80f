/*
 * Builds the widget settings screen from an XML preference resource, wires a listener or summary
 * provider to each row in onCreatePreferences, and on every resume recomputes the weather summary
 * from the stored location source, the calendar app row and the settingsRefresher state. The
 * birthday and weather switches are gated behind runtime permissions: a missing permission goes
 * through permissionHelper, while a granted one checks the switch and schedules background work
 * through PimiWidgetUtils.scheduleUpdate with a RefreshMode. Turning birthdays off launches a
 * coroutine in the fragment's lifecycle scope and unchecks the switch at once. The rows and the
 * helpers share state through the preferences file named by PreferenceNames and through the
 * switches' checked state.
 */
package com.zalvavan.pimiwidget.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;
import androidx.work.ExistingWorkPolicy;

import com.zalvavan.pimiwidget.R;

import java.lang.invoke.VarHandle;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.BasePreferenceFragment;
import unnamed.CalendarApps;
import unnamed.ClickHandler;
import unnamed.ContextListener;
import unnamed.CoroutineLauncher;
import unnamed.Coroutines;
import unnamed.DisableBirthdaysCoroutine;
import unnamed.FragmentActionListener;
import unnamed.LocationSource;
import unnamed.PermissionCallback;
import unnamed.PermissionHelper;
import unnamed.PimiWidgetUtils;
import unnamed.PreferenceChangeHandler;
import unnamed.PreferenceNames;
import unnamed.RefreshMode;
import unnamed.SettingsRefresher;
import unnamed.TapCount;
import unnamed.TapCounter;
import unnamed.Errors;
import unnamed.WidgetPreferences;
import unnamed.WeatherSummaryCoroutine;

public final class WidgetSettingsFragment extends BasePreferenceFragment {

    /**
     * Built once per fragment with a PermissionCallback that points back here;
     * handleBirthdaySwitch and requestLocationPermissions both route their permission requests
     * through it.
     */
    public final PermissionHelper permissionHelper;
    public final int appNameResId;
    /**
     * refresh() runs from both onViewCreated and onResume, so on first display it runs twice,
     * because onViewCreated precedes onResume.
     */
    public final SettingsRefresher settingsRefresher;
    /**
     * Together with the next field, this is checked in order by requestLocationPermissions: coarse
     * first, then background.
     */
    public final String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
    public final String backgroundLocationPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    public WidgetSettingsFragment() {
        this.appNameResId = R.string.app_name;
        PermissionCallback permissionCallback = new PermissionCallback((byte) 0);
        permissionCallback.fragment = this;
        // The store-store fence makes the write of the callback's fragment field visible before
        // any later store publishes the callback, here into the new PermissionHelper; the same
        // pattern follows every handler set-up below.
        VarHandle.storeStoreFence();
        this.permissionHelper = new PermissionHelper(this, permissionCallback);
        this.settingsRefresher = new SettingsRefresher(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Preference weatherPref = (TwoStatePreference) findPreference("weather_switch");
        Context ctx = requireContext();
        String key = LocationSource.PREF_KEY;
        SharedPreferences prefs = ctx.getSharedPreferences(PreferenceNames.getPreferencesName(ctx), Context.MODE_PRIVATE);
        // These getClass() calls act only as null checks: a null value throws NullPointerException
        // before anything is read.
        prefs.getClass();
        key.getClass();
        // The stored value is null when nothing was saved; the loop below then finds no match and
        // LocationSource.DEFAULT is used.
        String storedKey = prefs.getString("location_source_list", null);
        // Look up the location source whose key matches the stored value
        List entries = LocationSource.ENTRIES;
        Iterator iterator = entries.iterator();
        LocationSource locationSource = null;
        while (iterator.hasNext()) {
            LocationSource next = (LocationSource) iterator.next();
            if (next.key.equals(storedKey)) {
                locationSource = next;
                break;
            }
        }
        // Ordinal 0 sets the device summary only; ordinal 1 sets the fixed-location summary and
        // also launches WeatherSummaryCoroutine with the context and the possibly null preference.
        switch (((locationSource != null) ? locationSource : LocationSource.DEFAULT).ordinal()) {
            case 0:
                if (weatherPref != null) {
                    weatherPref.setSummary(getString(R.string.config_weather_summary_device));
                }
                break;
            case 1:
                if (weatherPref != null) {
                    weatherPref.setSummary(getString(R.string.config_weather_summary_fixed));
                }
                // The coroutine runs in this fragment's lifecycle scope, so it is tied to the
                // fragment's lifecycle rather than to the app.
                Coroutines.launch(CoroutineLauncher.lifecycleScope(this), null, null, new WeatherSummaryCoroutine(ctx, weatherPref, this, null, (byte) 12), 3);
                break;
            default:
                // An unexpected ordinal throws, so the calendar summary and the settings refresh
                // are never reached.
                Errors.noWhenBranch();
                return;
        }
        // Runs for both handled location sources, after the weather summary is set.
        updateCalendarAppSummary();
        settingsRefresher.refresh();
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        // Null check on the view before the superclass uses it.
        view.getClass();
        super.onViewCreated(view, state);
        settingsRefresher.refresh();
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        WidgetSettingsFragment widgetSettingsFragment = this;
        // The resource must be inflated first; until then every findPreference lookup below would
        // return null, and no handler would be attached.
        widgetSettingsFragment.setPreferencesFromResource(R.xml.pimi_widget_prefs, rootKey);
        Context ctx = widgetSettingsFragment.requireContext();
        // Any lookup returns null when the XML has no such key, which is why each wiring block
        // below is guarded.
        Preference weatherPref = (TwoStatePreference) widgetSettingsFragment.findPreference("weather_switch");
        Preference birthdaySwitch = (SwitchPreferenceCompat) widgetSettingsFragment.findPreference("birthday_switch");
        Preference alarmSwitch = (SwitchPreferenceCompat) widgetSettingsFragment.findPreference("alarm_switch");
        LongPressPreference longPressPreference = widgetSettingsFragment.findPreference("field_build_number");
        Preference sourceCodePref = widgetSettingsFragment.findPreference("field_source_code");
        Preference widgetStylePref = widgetSettingsFragment.findPreference("field_widget_style");
        Preference iconStylePref = widgetSettingsFragment.findPreference("field_icon_style");
        Preference calendarPref = widgetSettingsFragment.findPreference("field_calendar_app");
        // A new counter is created on each call, so taps counted before the preferences were
        // recreated do not carry over.
        TapCount tapCount = new TapCount();
        // A stored "on" without READ_CONTACTS granted is reset. This
        // keeps the switch consistent with what can actually be read.
        if (ctx.getSharedPreferences(PreferenceNames.getPreferencesName(ctx), Context.MODE_PRIVATE).getBoolean("birthday_switch", false) && ContextCompat.checkSelfPermission(widgetSettingsFragment.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            widgetSettingsFragment.disableBirthdays();
        }
        if (widgetStylePref != null) {
            // FragmentActionListener is built with a different byte per row (0 weather, 1 widget
            // style, 2 icon style, 3 calendar); keep each value paired with its row when moving
            // this wiring.
            FragmentActionListener widgetStyleClick = new FragmentActionListener((byte) 1);
            widgetStyleClick.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            widgetStylePref.setOnPreferenceClickListener(widgetStyleClick);
        }
        if (iconStylePref != null) {
            // A summary provider is asked for the text each time the row's summary is shown, so it
            // gets both the fragment and the context rather than a fixed string.
            PreferenceChangeHandler iconStyleSummary = new PreferenceChangeHandler((byte) 2);
            iconStyleSummary.fragment = widgetSettingsFragment;
            iconStyleSummary.context = ctx;
            VarHandle.storeStoreFence();
            iconStylePref.setSummaryProvider(iconStyleSummary);
        }
        if (widgetStylePref != null) {
            PreferenceChangeHandler widgetStyleSummary = new PreferenceChangeHandler((byte) 3);
            widgetStyleSummary.fragment = widgetSettingsFragment;
            widgetStyleSummary.context = ctx;
            VarHandle.storeStoreFence();
            widgetStylePref.setSummaryProvider(widgetStyleSummary);
        }
        if (iconStylePref != null) {
            FragmentActionListener iconStyleClick = new FragmentActionListener((byte) 2);
            iconStyleClick.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            iconStylePref.setOnPreferenceClickListener(iconStyleClick);
        }
        if (calendarPref != null) {
            FragmentActionListener calendarClick = new FragmentActionListener((byte) 3);
            calendarClick.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            calendarPref.setOnPreferenceClickListener(calendarClick);
        }
        // The build number row has a normal click handler and a separate long-press listener. Only
        // the click handler receives the TapCount created above.
        if (longPressPreference != null) {
            TapCounter tapCounter = new TapCounter((byte) 1);
            tapCounter.state = tapCount;
            tapCounter.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            longPressPreference.setOnPreferenceClickListener(tapCounter);
            // Unlike the click listener, the long-press action is stored directly in a field of
            // LongPressPreference.
            ClickHandler clickHandler = new ClickHandler((byte) 20);
            clickHandler.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            longPressPreference.longPressAction = clickHandler;
            longPressPreference.setSummary("26");
        }
        if (sourceCodePref != null) {
            // ContextListener needs only a context and serves here as a click listener, and below
            // as the alarm switch's change listener.
            ContextListener sourceCodeClick = new ContextListener();
            sourceCodeClick.context = ctx;
            VarHandle.storeStoreFence();
            sourceCodePref.setOnPreferenceClickListener(sourceCodeClick);
        }
        if (weatherPref != null) {
            PreferenceChangeHandler weatherChange = new PreferenceChangeHandler((byte) 0);
            weatherChange.context = ctx;
            weatherChange.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            // The weather row gets both a change listener for toggles and a separate click
            // listener.
            weatherPref.setOnPreferenceChangeListener(weatherChange);
            FragmentActionListener weatherClick = new FragmentActionListener((byte) 0);
            weatherClick.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            weatherPref.setOnPreferenceClickListener(weatherClick);
        }
        if (birthdaySwitch != null) {
            PreferenceChangeHandler birthdayChange = new PreferenceChangeHandler((byte) 1);
            birthdayChange.context = ctx;
            birthdayChange.fragment = widgetSettingsFragment;
            VarHandle.storeStoreFence();
            birthdaySwitch.setOnPreferenceChangeListener(birthdayChange);
        }
        if (alarmSwitch != null) {
            ContextListener alarmChange = new ContextListener();
            alarmChange.context = ctx;
            VarHandle.storeStoreFence();
            alarmSwitch.setOnPreferenceChangeListener(alarmChange);
        }
    }

    @Override
    public final int getTitleRes() {
        return this.appNameResId;
    }

    /**
     * Returns false only when a READ_CONTACTS request was started instead of applying the change.
     * Off calls disableBirthdays; on without the permission shows a request with title, message
     * and settings text; on with the permission schedules a birthday fetch and checks the switch.
     */
    public final boolean handleBirthdaySwitch(boolean enabled) {
        if (!enabled) {
            disableBirthdays();
            return true;
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            String title = getString(R.string.config_contact_perm_alert_title);
            title.getClass();
            String message = getString(R.string.config_contact_perm_alert_message);
            message.getClass();
            String settingsMessage = getString(R.string.config_contacts_perm_settings_message);
            settingsMessage.getClass();
            // Byte 1 here, while the constructor's callback uses byte 0.
            PermissionCallback permissionCallback = new PermissionCallback((byte) 1);
            permissionCallback.fragment = this;
            VarHandle.storeStoreFence();
            permissionHelper.requestPermission(Manifest.permission.READ_CONTACTS, title, message, settingsMessage, permissionCallback);
            return false;
        } else {
            // REPLACE makes WorkManager cancel any pending work under the same unique name and
            // enqueue this one, unlike the KEEP used for weather.
            PimiWidgetUtils.scheduleUpdate(requireContext(), RefreshMode.BIRTHDAY_FETCH_THEN_REFRESH, ExistingWorkPolicy.REPLACE);
            TwoStatePreference birthdaySwitch = (SwitchPreferenceCompat) findPreference("birthday_switch");
            if (birthdaySwitch != null) {
                birthdaySwitch.setChecked(true);
            }
            return true;
        }
    }

    /**
     * Joins four localized headings, each followed by its value, with a blank line between
     * sections, a leading newline and no trailing one. For inputs "a","b","c","d": "\n<bg
     * heading>\na\n\n<work heading>\nb\n\n<location heading>\nc\n\n<age heading>\nd".
     */
    public final String buildDebugInfo(String bgInfo, String workInfo, String locInfo, String cacheInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(getString(R.string.config_debug_background_service));
        sb.append("\n");
        sb.append(bgInfo);
        sb.append("\n\n");
        sb.append(getString(R.string.config_debug_last_work_status));
        sb.append("\n");
        sb.append(workInfo);
        sb.append("\n\n");
        sb.append(getString(R.string.config_debug_last_valid_location));
        sb.append("\n");
        sb.append(locInfo);
        sb.append("\n\n");
        sb.append(getString(R.string.config_debug_weather_data_age));
        sb.append("\n");
        sb.append(cacheInfo);
        return sb.toString();
    }

    public final void disableBirthdays() {
        // The switch is unchecked right after the launch, without waiting for the coroutine to
        // finish.
        Coroutines.launch(CoroutineLauncher.lifecycleScope(this), null, null, new DisableBirthdaysCoroutine(this, null, (byte) 8), 3);
        TwoStatePreference birthdaySwitch = (SwitchPreferenceCompat) findPreference("birthday_switch");
        if (birthdaySwitch != null) {
            birthdaySwitch.setChecked(false);
        }
    }

    /**
     * Compares the stored calendar package with the packageName of each activity returned by
     * CalendarApps.queryCalendarActivities, and the first match wins. Example: with a stored
     * package that none of those activities has, the row is disabled and shows the "none" text.
     */
    public final void updateCalendarAppSummary() {
        Context ctx = requireContext();
        Preference pref = findPreference("field_calendar_app");
        if (pref != null) {
            String text = WidgetPreferences.getCalendarPackage(ctx);
            Object chosenApp = null;
            Iterator it = CalendarApps.queryCalendarActivities(ctx).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (Objects.equals(((ActivityInfo) next).packageName, text)) {
                    chosenApp = next;
                    break;
                }
            }
            // Only enabled when the chosen calendar app is still installed
            pref.setEnabled(chosenApp != null);
            // text is reused here: it now holds the summary instead of the package name.
            text = (chosenApp != null) ? getString(R.string.config_calendar_app_summary) : null;
            // Null only when no installed activity matched.
            if (text == null) {
                text = getString(R.string.config_calendar_app_none);
                text.getClass();
            }
            pref.setSummary(text);
        }
    }

    /**
     * The weather switch's permission flow. Coarse location is asked for
     * first, because Android grants background location only after foreground location is held. Each call
     * requests a single permission; its result comes back to the PermissionCallback given to permissionHelper,
     * which calls this again for the next step. Once both are granted the switch goes on and the weather work
     * is scheduled.
     */
    public final void requestLocationPermissions(Context context) {
        final String perm, alertTitle, alertMessage;

        // Coarse location is checked before background location, so each call makes at most one
        // request.
        if (context.checkSelfPermission(coarseLocationPermission) == PackageManager.PERMISSION_DENIED) {
            alertTitle = getString(R.string.config_loc_perm_alert_title);
            alertMessage = getString(R.string.config_loc_perm_alert);
            perm = coarseLocationPermission;

        } else if (context.checkSelfPermission(backgroundLocationPermission) == PackageManager.PERMISSION_DENIED) {
            alertTitle = getString(R.string.config_bg_perm_alert_title);
            // This platform call returns the label of the settings option that grants background
            // location, which is inserted into the alert text as a format argument.
            CharSequence accessBackgroundLocation = context.getPackageManager().getBackgroundPermissionOptionLabel();
            alertMessage = getResources().getString(R.string.config_bg_perm_alert, accessBackgroundLocation);
            perm = backgroundLocationPermission;

        } else {
            //Permission is granted
            if (context.checkSelfPermission(backgroundLocationPermission) == PackageManager.PERMISSION_GRANTED) {
                // Ensure the weather switch is activated ...
                TwoStatePreference weatherSwitch = findPreference("weather_switch");
                if (weatherSwitch != null) {
                    weatherSwitch.setChecked(true);
                    // ... and start the scheduled work
                    PimiWidgetUtils.scheduleUpdate(context, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.KEEP);
                }
            }
            // When both permissions are held, no request is made.
            return;
        }

        // The explanation dialog comes first when the system asks for a rationale.
        permissionHelper.requestPermission(perm, alertTitle, alertMessage, null, null);
    }

    /** Opens the link in the app that shows it, e.g. the browser. */
    public final void openUrl(String url) {
        // With no app able to handle the intent, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
