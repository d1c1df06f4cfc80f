/*
 * Screen where the user picks where the widget's weather comes from: a fixed place found by
 * search, or the device location. A LocationPresenter handles search, selection, clearing, the
 * fixed and device choices and the help link, and passes each list of found places back to
 * showResults, which rebuilds the result rows. refreshLocationViews reads the stored location
 * source and redraws the two location rows. It runs on create and again on every resume, so
 * changes made while the screen was away are shown. applyLocationSource saves a source, drops
 * stored weather, then either schedules a weather refresh or switches weather off.
 */
package com.zalvavan.pimiwidget.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.databinding.ActivityLocationSearchBinding
import com.zalvavan.pimiwidget.databinding.ItemLocationResultBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.LocationPresenter
import unnamed.LocationSource
import unnamed.PimiWidgetUtils
import unnamed.PreferenceNames
import unnamed.RefreshMode
import unnamed.SavedLocation
import unnamed.SearchEditorListener
import unnamed.SearchTextWatcher
import unnamed.StoreAccess
import unnamed.StoredItem
import unnamed.ThemeApplier
import unnamed.ViewCompatHelper
import unnamed.WidgetPreferences

class LocationSearchActivity : BaseActivity() {

    /**
     * Assigned in onCreate; refreshLocationViews and showResults both read it, so neither may run
     * before the layout is inflated.
     */
    lateinit var binding: ActivityLocationSearchBinding

    /** The running place search, kept so that a newer one can cancel it. */
    var searchJob: Job? = null

    /**
     * Built with the activity itself, before onCreate, and a callback that forwards every result
     * list to showResults.
     */
    val presenter = LocationPresenter(this) { results: List<SavedLocation> -> showResults(results) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeApplier.applyTheme(this)

        binding = ActivityLocationSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        ViewCompat.setOnApplyWindowInsetsListener(binding.resultsScroll, ViewCompatHelper())

        binding.searchInput.setOnEditorActionListener(SearchEditorListener(this))
        binding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        binding.searchClear.setOnClickListener { presenter.clear() }
        binding.searchInput.requestFocus()

        // clipToOutline clips the row's content to the outline of its background, so it stays
        // inside the row's shaped background.
        binding.fixedLocation.root.clipToOutline = true
        binding.fixedLocation.root.setOnClickListener { presenter.useFixed() }
        binding.fixedLocation.locationIcon.setImageResource(R.drawable.ic_location)
        // The fixed row's check is always visible, because the row itself is only shown while the
        // fixed source is active.
        binding.fixedLocation.locationCheck.visibility = View.VISIBLE
        // When shown, the fixed row is always the top of the group; refreshLocationViews gives the
        // device row the matching bottom or standalone background.
        binding.fixedLocation.root.setBackgroundResource(R.drawable.app_pref_background_top)

        binding.deviceLocation.locationTitle.setText(R.string.config_weather_location_device)
        binding.deviceLocation.locationSubtitle.setText(R.string.config_weather_location_device_descr)
        binding.deviceLocation.locationIcon.setImageResource(R.drawable.ic_my_location)
        binding.deviceLocation.root.clipToOutline = true
        binding.deviceLocation.root.setOnClickListener { presenter.useDevice() }

        binding.footerInfo.summary.setText(R.string.config_location_search_footer)
        val footer = binding.footerInfo.root
        // Only the bottom padding is zeroed; left, top and right keep their values.
        footer.setPadding(footer.paddingLeft, footer.paddingTop, footer.paddingRight, 0)
        binding.footerLink.paintFlags = binding.footerLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.footerLink.setOnClickListener { presenter.openHelp() }

        // The example place string is inserted as the format argument of the example text.
        binding.emptyStateTip.text = getString(
            R.string.config_location_search_example,
            getString(R.string.config_location_search_example_place)
        )

        refreshLocationViews()
    }

    override fun onResume() {
        super.onResume()
        refreshLocationViews()
    }

    /**
     * Stores the chosen location source and, if weather is enabled, schedules a weather refresh.
     * Weather is switched off instead when background location access is needed but not granted.
     */
    suspend fun applyLocationSource(context: Context, source: LocationSource) {
        // core-ktx edit applies the change asynchronously by default, but the in-memory
        // preferences update at once.
        context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).edit {
            putString("location_source_list", source.key)
        }
        // Stored weather is cleared on every source change, before the weather switch is checked,
        // so this happens even when weather is off.
        StoreAccess.clearKey(context, StoredItem.WEATHER.key)

        val prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE)
        // A missing weather_switch counts as off, and then nothing is scheduled.
        if (!prefs.getBoolean("weather_switch", false)) {
            return
        }

        // Only device location needs background access. For example, a device source without the
        // background grant turns weather_switch off and schedules no update; a fixed source skips
        // this branch.
        if (WidgetPreferences.usesDeviceLocation(context) &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).edit {
                putBoolean("weather_switch", false)
            }
            return
        }

        // REPLACE cancels any pending unique work of the same name and enqueues this one in its
        // place.
        PimiWidgetUtils.scheduleUpdate(
            context,
            RefreshMode.WEATHER_FETCH_THEN_REFRESH,
            ExistingWorkPolicy.REPLACE
        )
    }

    fun refreshLocationViews() {
        val context = applicationContext
        val source = WidgetPreferences.getLocationSource(context)
        val isFixed = source == LocationSource.FIXED
        if (isFixed) {
            binding.fixedLocation.root.visibility = View.VISIBLE
            binding.fixedLocation.locationTitle.setText(R.string.config_weather_location_fixed)
            binding.fixedLocation.locationSubtitle.visibility = View.GONE
            // With the fixed row above it, the device row becomes the bottom of a two-row group
            // and shows no check.
            binding.deviceLocation.root.setBackgroundResource(R.drawable.app_pref_background_bottom)
            binding.deviceLocation.locationCheck.visibility = View.GONE
            // The fixed place name is loaded in a coroutine tied to the activity's lifecycle, so
            // the subtitle stays hidden until the name arrives and is then shown.
            lifecycleScope.launch {
                val summary = WidgetPreferences.getFixedLocationName(context)
                binding.fixedLocation.locationSubtitle.text = summary
                binding.fixedLocation.locationSubtitle.visibility = View.VISIBLE
            }
        } else {
            binding.fixedLocation.root.visibility = View.GONE
            binding.deviceLocation.root.setBackgroundResource(R.drawable.app_pref_background)
            // True unless device location is in use and background location is not granted. If
            // usesDeviceLocation returns false, the value is true and the check stays visible.
            val hasPermission =
                !(WidgetPreferences.usesDeviceLocation(context) &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
            // The device row's check marks it as the active choice only when background access is
            // not missing.
            binding.deviceLocation.locationCheck.visibility =
                if (hasPermission) View.VISIBLE else View.GONE
        }
    }

    fun showResults(results: List<SavedLocation>) {
        // Any earlier rows are removed first, so each call fully replaces the shown results.
        binding.searchProgress.visibility = View.INVISIBLE
        binding.resultsContainer.removeAllViews()
        for ((index, result) in results.withIndex()) {
            val item = ItemLocationResultBinding.inflate(layoutInflater, binding.resultsContainer, false)
            val subtitleView = item.locationSubtitle
            val row = item.root
            val lastIndex = results.size - 1
            // The background depends on the row's place in the list. For three results, index 0
            // gets top, 1 gets mid and 2 gets bottom. A single result gets the standalone
            // background.
            row.setBackgroundResource(
                when {
                    results.size == 1 -> R.drawable.app_pref_background
                    index == 0 -> R.drawable.app_pref_background_top
                    index == lastIndex -> R.drawable.app_pref_background_bottom
                    else -> R.drawable.app_pref_background_mid
                }
            )
            row.clipToOutline = true
            item.locationIcon.setImageResource(R.drawable.ic_location)
            item.locationTitle.text = result.title
            subtitleView.text = result.subtitle
            // An empty subtitle is hidden so that the title stands alone.
            subtitleView.visibility = if (result.subtitle.length == 0) View.GONE else View.VISIBLE
            // Each row's listener captures its own result and hands it to the presenter when
            // tapped.
            row.setOnClickListener { presenter.select(result) }
            binding.resultsContainer.addView(row)
        }

        // An empty list shows the empty-state tip and hides the footer; any results do the
        // reverse.
        if (results.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.locationFooter.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.locationFooter.visibility = View.VISIBLE
        }
    }
}
