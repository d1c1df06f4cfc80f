/*
 * Drives a weather screen: onCreate asks WidgetDataHelper to refresh stale data, applies the
 * theme, inflates activity_weather and binds each required view into an ActivityBinding, stopping
 * with a "Missing required view with ID" message that names the first view it cannot find. Once
 * everything is bound, it attaches the three list adapters, wires the place bar's menu and click
 * handlers, the attribution link and a window-insets listener, and then launches a
 * WeatherCollector coroutine in the lifecycle scope. onResume repeats the staleness fetch, and
 * onStop pushes the view model's state to WidgetUpdater. bindWeatherCard, setMetricButtonSelected
 * and showMetricDetails fill parts of the bound layout, so they depend on binding having been set
 * by onCreate. showMetricDetails also records the chosen metric in selectedMetric.
 */
package com.zalvavan.pimiwidget.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.search.SearchBar;
import com.zalvavan.pimiwidget.R;

import java.util.Collections;
import java.util.List;

import unnamed.ToolbarMenuListener;
import unnamed.ActivityClickListener;
import unnamed.ActivityBinding;
import unnamed.WeatherMetric;
import unnamed.WidgetUpdater;
import unnamed.WeatherCollector;
import unnamed.ViewModelInitializer;
import unnamed.ViewFinder;
import unnamed.WidgetDataHelper;
import unnamed.CardBinding;
import unnamed.DiffCallback;
import unnamed.ThemeApplier;
import unnamed.RecyclerAdapter;
import unnamed.WeatherIconSet;
import unnamed.CoroutineLauncher;
import unnamed.SunImageBinding;
import unnamed.Coroutines;
import unnamed.HourlyDetailsBinding;
import unnamed.MetricSummary;
import unnamed.ForecastDetails;
import unnamed.Errors;
import unnamed.DailyWeather;
import unnamed.HourlyEntry;
import unnamed.Reflection;
import unnamed.SunTimesBinding;
import unnamed.ViewCompatHelper;
import unnamed.LazyState;
import unnamed.CurrentWeatherBinding;
import unnamed.WidgetPreferences;
import unnamed.WeatherViewModel;
import unnamed.KClassRef;
import unnamed.BaseActivity;

/**
 * State is built in two phases. The constructor creates the view-model holder, the three adapters
 * and the default metric, while binding stays null until onCreate has found every view. Methods
 * that touch the layout read binding again each time and test it for null. selectedMetric is
 * rewritten only at the end of a complete showMetricDetails call.
 */
public final class WeatherActivity extends BaseActivity {

    /**
     * Assigned once in onCreate, just before setContentView, and only when every lookup succeeded;
     * on any missing view it stays null. Each read in this class copies the field into a local,
     * checks it, and on null calls throwUninitializedPropertyAccessException with the name
     * "binding". Because the field is public, code outside this class can replace it, and every
     * later re-read here would then see the new value.
     */
    public ActivityBinding binding;
    /**
     * Filled in the constructor with the WeatherViewModel class reference and three producers.
     * This class reads it only in onStop, through getValue, and casts the result to
     * WeatherViewModel.
     */
    public final LazyState viewModelHolder;

    /**
     * Attached to the hourly_forecast list in onCreate. Like the other two adapters, it is built
     * with a DiffCallback that receives the same byte value as the adapter itself.
     */
    public final RecyclerAdapter hourlyAdapter;
    /**
     * Attached to the daily_forecast list in onCreate. Being final, the same instance backs that
     * list for the activity's whole lifetime.
     */
    public final RecyclerAdapter dailyAdapter;
    /**
     * Attached to hourly_data_bar inside hourly_details. showMetricDetails submits its lists here,
     * replacing the bar's items each time a metric is shown.
     */
    public final RecyclerAdapter dataBarAdapter;

    /**
     * Starts as RAIN from the constructor. It is overwritten only on the last step of
     * showMetricDetails, after the bar, the texts and all four buttons have been updated, so it
     * names the metric the panel last finished showing.
     */
    public WeatherMetric selectedMetric;

    /**
     * Runs before the activity has a window or layout, so it only builds objects: the producers
     * capture this activity but look nothing up, and no view exists yet for the adapters. The
     * three final adapters and viewModelHolder must all be assigned here, because Java requires
     * every final field to be set by the end of the constructor.
     */
    public WeatherActivity() {
        // Three producers are built from this activity with byte values 0, 1 and 2, and are then
        // stored as factoryProducer, storeProducer and extrasProducer. The byte is the only
        // constructor argument that differs among them.
        ViewModelInitializer factoryProducer = new ViewModelInitializer(this, (byte) 0);
        KClassRef viewModelClass = Reflection.kotlinClass(WeatherViewModel.class);
        ViewModelInitializer storeProducer = new ViewModelInitializer(this, (byte) 1);
        ViewModelInitializer extrasProducer = new ViewModelInitializer(this, (byte) 2);
        // The holder is created first and its four fields are then assigned one by one. It is
        // published to viewModelHolder only after all four are set, so anything that reads the
        // field sees a fully populated holder.
        LazyState lazyViewModel = new LazyState(0);
        lazyViewModel.viewModelClass = viewModelClass;
        lazyViewModel.storeProducer = storeProducer;
        lazyViewModel.factoryProducer = factoryProducer;
        lazyViewModel.extrasProducer = extrasProducer;
        viewModelHolder = lazyViewModel;
        // Each line passes the same byte to the adapter and to its DiffCallback: 2 for hourly, 0
        // for daily and 1 for the data bar. Keep the two bytes on a line equal when editing.
        hourlyAdapter = new RecyclerAdapter(new DiffCallback((byte) 2), (byte) 2);
        dailyAdapter = new RecyclerAdapter(new DiffCallback((byte) 0), (byte) 0);
        dataBarAdapter = new RecyclerAdapter(new DiffCallback((byte) 1), (byte) 1);
        // Initial value of selectedMetric. It changes only when a showMetricDetails call
        // completes.
        selectedMetric = WeatherMetric.RAIN;
    }

    /**
     * Order matters here. super.onCreate runs first, then the data fetch and the theme, then
     * inflation and binding. Only after binding is set come the adapters, the listeners and the
     * collector coroutine. Each lookup sits inside the success branch of the one before it, so the
     * first missing view stops the chain and later views are never searched.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        // super.onCreate must be called in this override, or the platform throws
        // SuperNotCalledException. Everything below assumes it has already run.
        super.onCreate(bundle);
        // The application context is passed rather than the activity, so the helper's context
        // argument does not hold this activity; the scope is obtained for this activity. The call
        // runs before the layout exists, so it cannot depend on any view. onResume makes the same
        // call, so a normal first start calls it twice.
        WidgetDataHelper.fetchIfStale(getApplicationContext(), CoroutineLauncher.lifecycleScope(this));
        // Runs before the layout is inflated. Anything it sets on the activity's theme is
        // therefore in effect when the views below are created, which would not hold if the call
        // moved after inflate.
        ThemeApplier.applyTheme(this);

        // Inflate the layout and bind each required view; a missing view is reported by its resource name
        View inflatedRoot = getLayoutInflater().inflate(R.layout.activity_weather, null, false);
        // viewId holds the ID of the top-level view being looked up in the inflated root, and childId holds
        // the ID of a child being looked up inside a nested container. Each failure path formats
        // one of them with getResourceName, so the reported name is whichever one is set when a
        // lookup fails. Most IDs are assigned just before their lookup. current_pressure,
        // current_uv, current_wind, text_sunset and text_sunset_value are assigned only on their
        // failure paths.
        int viewId = R.id.content;
        // The cast to NestedScrollView happens before the null test. A null result passes the cast
        // and takes the missing-view path, while a view of another type throws ClassCastException
        // instead of being reported by name. The same holds for every typed lookup below.
        NestedScrollView nestedScrollView = (NestedScrollView) ViewFinder.findView(inflatedRoot, R.id.content);
        if (nestedScrollView != null) {
            viewId = R.id.current_humidity;
            // viewId is set to current_humidity first, so a null result here leaves it naming that
            // view when control falls through to the shared report at the bottom.
            View cardHumidity = ViewFinder.findView(inflatedRoot, R.id.current_humidity);
            if (cardHumidity != null) {
                // CardBinding.bind wraps a whole card view. The same helper builds the pressure,
                // UV and wind card bindings, and bindWeatherCard takes a CardBinding of this kind
                // and reads its title, gauge and text fields.
                CardBinding cardHumidityBinding = CardBinding.bind(cardHumidity);
                // Unlike most lookups, this one does not update viewId first. On a null result,
                // the else branch near the end sets viewId to current_pressure, and the shared
                // report then names that view. On that path the humidity card binding made just
                // above is dropped.
                View pressure = ViewFinder.findView(inflatedRoot, R.id.current_pressure);
                if (pressure != null) {
                    CardBinding cardPressureBinding = CardBinding.bind(pressure);
                    viewId = R.id.current_sun;
                    View sun = ViewFinder.findView(inflatedRoot, R.id.current_sun);
                    // This label marks the current_sun block so that a break from deep inside can
                    // reach the shared report. Without that break, leaving the current_uv block
                    // would run into the current_uv report and name the wrong view.
                    sunCheck:
                    if (sun != null) {
                        // childId is declared inside the current_sun block. It is reused later for
                        // the children of current_weather and hourly_details, and it is reassigned
                        // before each lookup that can fail.
                        int childId = R.id.sun_image;
                        View sunImage = ViewFinder.findView(sun, R.id.sun_image);
                        if (sunImage != null) {
                            // sun_image is looked up under current_sun rather than under the root,
                            // and its binding becomes the gauge of the sun card. A missing
                            // sun_image is reported through childId, which already names it.
                            SunImageBinding sunImageBinding = SunImageBinding.bind(sunImage);
                            childId = R.id.text_dawn;
                            TextView dawn = (TextView) ViewFinder.findView(sun, R.id.text_dawn);
                            if (dawn != null) {
                                childId = R.id.text_dusk;
                                TextView dusk = (TextView) ViewFinder.findView(sun, R.id.text_dusk);
                                if (dusk != null) {
                                    childId = R.id.text_sun_title;
                                    TextView sunTitle = (TextView) ViewFinder.findView(sun, R.id.text_sun_title);
                                    if (sunTitle != null) {
                                        childId = R.id.text_sunrise;
                                        TextView sunrise = (TextView) ViewFinder.findView(sun, R.id.text_sunrise);
                                        if (sunrise != null) {
                                            childId = R.id.text_sunrise_value;
                                            TextView sunriseValue = (TextView) ViewFinder.findView(sun, R.id.text_sunrise_value);
                                            if (sunriseValue != null) {
                                                // At this point childId still holds
                                                // text_sunrise_value, until a failure branch below
                                                // overwrites it. If those branch assignments were
                                                // removed, a missing sunset view would be reported
                                                // as text_sunrise_value, a view that was in fact
                                                // found.
                                                TextView sunset = (TextView) ViewFinder.findView(sun, R.id.text_sunset);
                                                if (sunset != null) {
                                                    TextView sunsetValue = (TextView) ViewFinder.findView(sun, R.id.text_sunset_value);
                                                    if (sunsetValue != null) {
                                                        // current_sun itself must be a LinearLayout. It is
                                                        // cast only after all of its children have been
                                                        // found, and it becomes the container of the sun
                                                        // binding.
                                                        LinearLayout sunLayout = (LinearLayout) sun;
                                                        // The sun card's binding collects the container, the
                                                        // gauge and seven text views. It is stored nowhere
                                                        // until activityBinding.sunCard is set, so if a
                                                        // later lookup fails it is dropped along with
                                                        // everything else.
                                                        SunTimesBinding sunTimesBinding = new SunTimesBinding();
                                                        sunTimesBinding.container = sunLayout;
                                                        sunTimesBinding.gauge = sunImageBinding;
                                                        sunTimesBinding.morningLabel = dawn;
                                                        sunTimesBinding.eveningLabel = dusk;
                                                        sunTimesBinding.title = sunTitle;
                                                        sunTimesBinding.sunriseLabel = sunrise;
                                                        sunTimesBinding.sunriseValue = sunriseValue;
                                                        sunTimesBinding.sunsetLabel = sunset;
                                                        sunTimesBinding.sunsetValue = sunsetValue;
                                                        // current_uv is looked up while viewId still names
                                                        // current_sun. A null result is handled after this
                                                        // block, where viewId is set to current_uv before
                                                        // the report.
                                                        View uv = ViewFinder.findView(inflatedRoot, R.id.current_uv);
                                                        if (uv != null) {
                                                            CardBinding currentUvBinding = CardBinding.bind(uv);
                                                            viewId = R.id.current_weather;
                                                            // current_weather is looked up in the root, but its
                                                            // five children are then looked up by passing
                                                            // weather as the first argument instead of
                                                            // inflatedRoot, as was done for the children of
                                                            // current_sun.
                                                            View weather = ViewFinder.findView(inflatedRoot, R.id.current_weather);
                                                            if (weather != null) {
                                                                // childId still holds text_sunrise_value from the
                                                                // sun checks, all of which passed. It is overwritten
                                                                // here before the first current_weather child is
                                                                // looked up, so a failure below never reports a sun
                                                                // view.
                                                                childId = R.id.current_feels_like;
                                                                TextView currentFeelsLike = (TextView) ViewFinder.findView(weather, R.id.current_feels_like);
                                                                if (currentFeelsLike != null) {
                                                                    childId = R.id.current_icon;
                                                                    ImageView currentIcon = (ImageView) ViewFinder.findView(weather, R.id.current_icon);
                                                                    if (currentIcon != null) {
                                                                        childId = R.id.current_string;
                                                                        TextView currentString = (TextView) ViewFinder.findView(weather, R.id.current_string);
                                                                        if (currentString != null) {
                                                                            childId = R.id.current_temp;
                                                                            TextView currentTemp = (TextView) ViewFinder.findView(weather, R.id.current_temp);
                                                                            if (currentTemp != null) {
                                                                                childId = R.id.daily_high_low;
                                                                                TextView dailyHighLow = (TextView) ViewFinder.findView(weather, R.id.daily_high_low);
                                                                                if (dailyHighLow != null) {
                                                                                    LinearLayout currentWeatherLayout = (LinearLayout) weather;
                                                                                    // The current weather views: feels like, icon,
                                                                                    // description, temperature, daily high and low.
                                                                                    CurrentWeatherBinding currentWeatherBinding = new CurrentWeatherBinding();
                                                                                    currentWeatherBinding.feelsLikeText = currentFeelsLike;
                                                                                    currentWeatherBinding.conditionIcon = currentIcon;
                                                                                    currentWeatherBinding.conditionText = currentString;
                                                                                    currentWeatherBinding.temperatureText = currentTemp;
                                                                                    currentWeatherBinding.rangeText = dailyHighLow;
                                                                                    // viewId still names current_weather here. The
                                                                                    // current_wind case is handled by setting viewId
                                                                                    // after this block, in the same way as
                                                                                    // current_pressure and current_uv.
                                                                                    View wind = ViewFinder.findView(inflatedRoot, R.id.current_wind);
                                                                                    if (wind != null) {
                                                                                        CardBinding currentWindBinding = CardBinding.bind(wind);
                                                                                        viewId = R.id.daily_forecast;
                                                                                        // daily_forecast must be a RecyclerView.
                                                                                        // dailyAdapter is attached to it only once the whole
                                                                                        // binding has been built.
                                                                                        RecyclerView dailyForecast = (RecyclerView) ViewFinder.findView(inflatedRoot, R.id.daily_forecast);
                                                                                        if (dailyForecast != null) {
                                                                                            viewId = R.id.data_refresh_time;
                                                                                            TextView dataRefreshTime = (TextView) ViewFinder.findView(inflatedRoot, R.id.data_refresh_time);
                                                                                            if (dataRefreshTime != null) {
                                                                                                viewId = R.id.hourly_details;
                                                                                                View hourlyDetails = ViewFinder.findView(inflatedRoot, R.id.hourly_details);
                                                                                                if (hourlyDetails != null) {
                                                                                                    childId = R.id.button_humidity;
                                                                                                    // The children of hourly_details are looked up under
                                                                                                    // that view. The four metric buttons found here are
                                                                                                    // the ones showMetricDetails later toggles through
                                                                                                    // setMetricButtonSelected.
                                                                                                    MaterialButton buttonHumidity = (MaterialButton) ViewFinder.findView(hourlyDetails, R.id.button_humidity);
                                                                                                    if (buttonHumidity != null) {
                                                                                                        childId = R.id.button_rain;
                                                                                                        MaterialButton buttonRain = (MaterialButton) ViewFinder.findView(hourlyDetails, R.id.button_rain);
                                                                                                        if (buttonRain != null) {
                                                                                                            childId = R.id.button_snow;
                                                                                                            MaterialButton buttonSnow = (MaterialButton) ViewFinder.findView(hourlyDetails, R.id.button_snow);
                                                                                                            if (buttonSnow != null) {
                                                                                                                childId = R.id.button_uv_index;
                                                                                                                MaterialButton buttonUvIndex = (MaterialButton) ViewFinder.findView(hourlyDetails, R.id.button_uv_index);
                                                                                                                if (buttonUvIndex != null) {
                                                                                                                    childId = R.id.hourly_data_bar;
                                                                                                                    // hourly_data_bar is stored as the binding's
                                                                                                                    // dataBar, and onCreate attaches dataBarAdapter to
                                                                                                                    // it after setContentView.
                                                                                                                    RecyclerView hourlyDetailsDataBar = (RecyclerView) ViewFinder.findView(hourlyDetails, R.id.hourly_data_bar);
                                                                                                                    if (hourlyDetailsDataBar != null) {
                                                                                                                        childId = R.id.hourly_details_descr;
                                                                                                                        TextView hourlyDetailsDescr = (TextView) ViewFinder.findView(hourlyDetails, R.id.hourly_details_descr);
                                                                                                                        if (hourlyDetailsDescr != null) {
                                                                                                                            childId = R.id.hourly_details_unit;
                                                                                                                            TextView hourlyDetailsUnit = (TextView) ViewFinder.findView(hourlyDetails, R.id.hourly_details_unit);
                                                                                                                            if (hourlyDetailsUnit != null) {
                                                                                                                                childId = R.id.hourly_details_value;
                                                                                                                                TextView hourlyDetailsValue = (TextView) ViewFinder.findView(hourlyDetails, R.id.hourly_details_value);
                                                                                                                                if (hourlyDetailsValue != null) {
                                                                                                                                    LinearLayout hourlyDetailsLayout = (LinearLayout) hourlyDetails;
                                                                                                                                    // showMetricDetails reads this binding as
                                                                                                                                    // binding.hourlyDetails. captionText, unitText and
                                                                                                                                    // valueText receive the caption, the unit and
                                                                                                                                    // today's value, and the four buttons show which
                                                                                                                                    // metric is selected.
                                                                                                                                    HourlyDetailsBinding hourlyDetailsBinding = new HourlyDetailsBinding();
                                                                                                                                    hourlyDetailsBinding.humidityButton = buttonHumidity;
                                                                                                                                    hourlyDetailsBinding.rainButton = buttonRain;
                                                                                                                                    hourlyDetailsBinding.snowButton = buttonSnow;
                                                                                                                                    hourlyDetailsBinding.uvIndexButton = buttonUvIndex;
                                                                                                                                    hourlyDetailsBinding.dataBar = hourlyDetailsDataBar;
                                                                                                                                    hourlyDetailsBinding.captionText = hourlyDetailsDescr;
                                                                                                                                    hourlyDetailsBinding.unitText = hourlyDetailsUnit;
                                                                                                                                    hourlyDetailsBinding.valueText = hourlyDetailsValue;
                                                                                                                                    viewId = R.id.hourly_forecast;
                                                                                                                                    // From hourly_forecast through weather_attribution,
                                                                                                                                    // the lookups are again made in the root, and each
                                                                                                                                    // one sets viewId first. Any failure in this stretch
                                                                                                                                    // falls to the report that follows these nested
                                                                                                                                    // blocks.
                                                                                                                                    RecyclerView hourlyForecast = (RecyclerView) ViewFinder.findView(inflatedRoot, R.id.hourly_forecast);
                                                                                                                                    if (hourlyForecast != null) {
                                                                                                                                        viewId = R.id.no_data;
                                                                                                                                        // no_data, no_data_button, no_data_info and
                                                                                                                                        // no_data_title are only stored in the binding, as
                                                                                                                                        // noDataPanel, retryButton, noDataInfo and
                                                                                                                                        // noDataTitle. onCreate sets no listener or text on
                                                                                                                                        // them.
                                                                                                                                        LinearLayout noData = (LinearLayout) ViewFinder.findView(inflatedRoot, R.id.no_data);
                                                                                                                                        if (noData != null) {
                                                                                                                                            viewId = R.id.no_data_button;
                                                                                                                                            MaterialButton noDataButton = (MaterialButton) ViewFinder.findView(inflatedRoot, R.id.no_data_button);
                                                                                                                                            if (noDataButton != null) {
                                                                                                                                                viewId = R.id.no_data_info;
                                                                                                                                                TextView noDataInfo = (TextView) ViewFinder.findView(inflatedRoot, R.id.no_data_info);
                                                                                                                                                if (noDataInfo != null) {
                                                                                                                                                    viewId = R.id.no_data_title;
                                                                                                                                                    TextView noDataTitle = (TextView) ViewFinder.findView(inflatedRoot, R.id.no_data_title);
                                                                                                                                                    if (noDataTitle != null) {
                                                                                                                                                        viewId = R.id.place_bar;
                                                                                                                                                        // Typed as SearchBar here. It is later read back
                                                                                                                                                        // from the binding both as a Toolbar, for the menu
                                                                                                                                                        // listener, and as a View, for the click listener.
                                                                                                                                                        SearchBar placeBar = (SearchBar) ViewFinder.findView(inflatedRoot, R.id.place_bar);
                                                                                                                                                        if (placeBar != null) {
                                                                                                                                                            // The inflated root itself must be a
                                                                                                                                                            // CoordinatorLayout. It becomes the content view and
                                                                                                                                                            // the binding's root.
                                                                                                                                                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflatedRoot;
                                                                                                                                                            viewId = R.id.weather_attribution;
                                                                                                                                                            // The root cast comes just before this lookup. A
                                                                                                                                                            // root that is not a CoordinatorLayout therefore
                                                                                                                                                            // throws ClassCastException even if
                                                                                                                                                            // weather_attribution exists, and a missing
                                                                                                                                                            // attribution view is reported only when the cast
                                                                                                                                                            // succeeded.
                                                                                                                                                            TextView weatherAttribution = (TextView) ViewFinder.findView(inflatedRoot, R.id.weather_attribution);
                                                                                                                                                            if (weatherAttribution != null) {
                                                                                                                                                                // Seventeen fields of the activity binding are
                                                                                                                                                                // filled from the views and sub-bindings found
                                                                                                                                                                // above. Nothing is assigned to this.binding until
                                                                                                                                                                // all of them are set, so the field is never seen
                                                                                                                                                                // half populated.
                                                                                                                                                                ActivityBinding activityBinding = new ActivityBinding();
                                                                                                                                                                activityBinding.content = nestedScrollView;
                                                                                                                                                                activityBinding.humidityCard = cardHumidityBinding;
                                                                                                                                                                activityBinding.pressureCard = cardPressureBinding;
                                                                                                                                                                activityBinding.sunCard = sunTimesBinding;
                                                                                                                                                                activityBinding.uvCard = currentUvBinding;
                                                                                                                                                                activityBinding.currentWeather = currentWeatherBinding;
                                                                                                                                                                activityBinding.windCard = currentWindBinding;
                                                                                                                                                                activityBinding.dailyForecast = dailyForecast;
                                                                                                                                                                activityBinding.hourlyDetails = hourlyDetailsBinding;
                                                                                                                                                                activityBinding.hourlyForecast = hourlyForecast;
                                                                                                                                                                activityBinding.noDataPanel = noData;
                                                                                                                                                                activityBinding.retryButton = noDataButton;
                                                                                                                                                                activityBinding.noDataInfo = noDataInfo;
                                                                                                                                                                activityBinding.noDataTitle = noDataTitle;
                                                                                                                                                                activityBinding.placeBar = placeBar;
                                                                                                                                                                activityBinding.root = coordinatorLayout;
                                                                                                                                                                activityBinding.attribution = weatherAttribution;
                                                                                                                                                                // binding is set before setContentView. Every step
                                                                                                                                                                // after this reads this.binding again rather than
                                                                                                                                                                // the local activityBinding, and each of those reads
                                                                                                                                                                // has its own null check.
                                                                                                                                                                this.binding = activityBinding;
                                                                                                                                                                // The inflated CoordinatorLayout becomes the window
                                                                                                                                                                // content. Inflation used a null parent with attach
                                                                                                                                                                // set to false, so the root is attached to the
                                                                                                                                                                // window here rather than during inflate.
                                                                                                                                                                setContentView(coordinatorLayout);
                                                                                                                                                                ActivityBinding activityBinding0 = this.binding;
                                                                                                                                                                // If binding is null, the lateinit failure gets the field name, and
                                                                                                                                                                // throw null raises a NullPointerException should it
                                                                                                                                                                // return. Every later check in this method follows
                                                                                                                                                                // the same pattern.
                                                                                                                                                                if (activityBinding0 == null) {
                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                else {
                                                                                                                                                                    // The three adapters are attached only after
                                                                                                                                                                    // setContentView. hourly_forecast gets hourlyAdapter
                                                                                                                                                                    // and daily_forecast gets dailyAdapter, both created
                                                                                                                                                                    // in the constructor.
                                                                                                                                                                    activityBinding0.hourlyForecast.setAdapter(hourlyAdapter);
                                                                                                                                                                    ActivityBinding activityBinding1 = this.binding;
                                                                                                                                                                    if (activityBinding1 == null) {
                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                        throw null;
                                                                                                                                                                    }
                                                                                                                                                                    else {
                                                                                                                                                                        activityBinding1.dailyForecast.setAdapter(dailyAdapter);
                                                                                                                                                                        ActivityBinding activityBinding2 = this.binding;
                                                                                                                                                                        if (activityBinding2 == null) {
                                                                                                                                                                            Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                            throw null;
                                                                                                                                                                        }
                                                                                                                                                                        else {
                                                                                                                                                                            // binding.hourlyDetails.dataBar is the hourly_data_bar list inside
                                                                                                                                                                            // hourly_details.
                                                                                                                                                                            activityBinding2.hourlyDetails.dataBar.setAdapter(dataBarAdapter);
                                                                                                                                                                            ActivityBinding activityBinding3 = this.binding;
                                                                                                                                                                            if (activityBinding3 == null) {
                                                                                                                                                                                Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                throw null;
                                                                                                                                                                            }
                                                                                                                                                                            else {
                                                                                                                                                                                activityBinding3.placeBar.setClickable(false);
                                                                                                                                                                                ActivityBinding activityBinding4 = this.binding;
                                                                                                                                                                                if (activityBinding4 == null) {
                                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                    throw null;
                                                                                                                                                                                }
                                                                                                                                                                                else {
                                                                                                                                                                                    // With focusable turned off, the bar cannot take
                                                                                                                                                                                    // input focus. Interaction goes through the menu
                                                                                                                                                                                    // item listener and the click listener that are set
                                                                                                                                                                                    // below.
                                                                                                                                                                                    activityBinding4.placeBar.setFocusable(false);
                                                                                                                                                                                    ActivityBinding activityBinding5 = this.binding;
                                                                                                                                                                                    if (activityBinding5 == null) {
                                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                        throw null;
                                                                                                                                                                                    }
                                                                                                                                                                                    else {
                                                                                                                                                                                        // The SearchBar is used through its Toolbar type to
                                                                                                                                                                                        // receive menu item clicks. Another instance of the
                                                                                                                                                                                        // same listener class is handed to
                                                                                                                                                                                        // ViewCompatHelper.setInsetsListener for the root below. Each
                                                                                                                                                                                        // instance points back to this activity.
                                                                                                                                                                                        Toolbar toolbar = activityBinding5.placeBar;
                                                                                                                                                                                        // The listener's activity field is assigned before
                                                                                                                                                                                        // the listener is registered, so a menu click that
                                                                                                                                                                                        // arrives right away already finds it set.
                                                                                                                                                                                        ToolbarMenuListener toolbarMenuListener = new ToolbarMenuListener();
                                                                                                                                                                                        toolbarMenuListener.activity = this;
                                                                                                                                                                                        toolbar.setOnMenuItemClickListener(toolbarMenuListener);
                                                                                                                                                                                        ActivityBinding activityBinding6 = this.binding;
                                                                                                                                                                                        if (activityBinding6 == null) {
                                                                                                                                                                                            Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                            throw null;
                                                                                                                                                                                        }
                                                                                                                                                                                        else {
                                                                                                                                                                                            View placeBarView = activityBinding6.placeBar;
                                                                                                                                                                                            // The place bar's click listener is an
                                                                                                                                                                                            // ActivityClickListener built with byte 0. The
                                                                                                                                                                                            // attribution link below uses a separate instance
                                                                                                                                                                                            // built with byte 1, and both receive this activity
                                                                                                                                                                                            // before registration.
                                                                                                                                                                                            ActivityClickListener placeBarListener = new ActivityClickListener((byte) 0);
                                                                                                                                                                                            placeBarListener.activity = this;
                                                                                                                                                                                            placeBarView.setOnClickListener(placeBarListener);
                                                                                                                                                                                            ActivityBinding activityBinding7 = this.binding;
                                                                                                                                                                                            if (activityBinding7 == null) {
                                                                                                                                                                                                Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                throw null;
                                                                                                                                                                                            }
                                                                                                                                                                                            else {
                                                                                                                                                                                                View attributionView = activityBinding7.attribution;
                                                                                                                                                                                                ActivityClickListener attributionListener = new ActivityClickListener((byte) 1);
                                                                                                                                                                                                attributionListener.activity = this;
                                                                                                                                                                                                attributionView.setOnClickListener(attributionListener);
                                                                                                                                                                                                ActivityBinding activityBinding8 = this.binding;
                                                                                                                                                                                                if (activityBinding8 == null) {
                                                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                    throw null;
                                                                                                                                                                                                }
                                                                                                                                                                                                else {
                                                                                                                                                                                                    TextView textView = activityBinding8.attribution;
                                                                                                                                                                                                    // OR-ing Paint.UNDERLINE_TEXT_FLAG (8) keeps the
                                                                                                                                                                                                    // flags already set and adds the underline. For
                                                                                                                                                                                                    // example, flags 1 (anti-alias) become 9, whereas
                                                                                                                                                                                                    // assigning 8 alone would drop the other flags.
                                                                                                                                                                                                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                                                                                                                                                                                    ActivityBinding activityBinding9 = this.binding;
                                                                                                                                                                                                    if (activityBinding9 == null) {
                                                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                        throw null;
                                                                                                                                                                                                    }
                                                                                                                                                                                                    else {
                                                                                                                                                                                                        // The root passed to the insets listener is the same
                                                                                                                                                                                                        // CoordinatorLayout that was given to setContentView
                                                                                                                                                                                                        // above.
                                                                                                                                                                                                        CoordinatorLayout rootLayout = activityBinding9.root;
                                                                                                                                                                                                        ToolbarMenuListener insetsListener = new ToolbarMenuListener();
                                                                                                                                                                                                        insetsListener.activity = this;
                                                                                                                                                                                                        ViewCompatHelper.setInsetsListener(rootLayout, insetsListener);
                                                                                                                                                                                                        // Launched last, after binding, the adapters and the
                                                                                                                                                                                                        // listeners are in place, so anything the collector
                                                                                                                                                                                                        // does through this activity finds them set. The
                                                                                                                                                                                                        // scope comes from CoroutineLauncher.lifecycleScope,
                                                                                                                                                                                                        // as in the fetch at the top of this method.
                                                                                                                                                                                                        Coroutines.launch(CoroutineLauncher.lifecycleScope(this), null, null, new WeatherCollector(this, null, (byte) 1), 3);
                                                                                                                                                                                                        // This is the only successful exit from onCreate.
                                                                                                                                                                                                        // Every other path ends at an Errors.fail call.
                                                                                                                                                                                                        return;
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                    // Reached when hourly_forecast, no_data,
                                                                                                                                    // no_data_button, no_data_info, no_data_title,
                                                                                                                                    // place_bar or weather_attribution is missing;
                                                                                                                                    // viewId was set to that view just before its
                                                                                                                                    // lookup. The return ends onCreate with binding
                                                                                                                                    // still null and no adapter attached.
                                                                                                                                    Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(inflatedRoot.getResources().getResourceName(viewId)).toString());
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                    // A child of hourly_details is missing. The name
                                                                                                    // comes from childId, resolved through the hourly_details
                                                                                                    // view.
                                                                                                    Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(hourlyDetails.getResources().getResourceName(childId)).toString());
                                                                                                    // Like every failure path, this return leaves
                                                                                                    // binding null. Any later call that checks binding
                                                                                                    // then goes through
                                                                                                    // throwUninitializedPropertyAccessException.
                                                                                                    return;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // Covers a missing daily_forecast, data_refresh_time
                                                                                        // or hourly_details view, named from viewId.
                                                                                        Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(inflatedRoot.getResources().getResourceName(viewId)).toString());
                                                                                        return;
                                                                                    }

                                                                                    // current_wind's ID is assigned only here, because
                                                                                    // viewId still named current_weather during that
                                                                                    // lookup. Without this line, the report would name
                                                                                    // current_weather, a view that was found.
                                                                                    viewId = R.id.current_wind;
                                                                                    Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(inflatedRoot.getResources().getResourceName(viewId)).toString());
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // A child of current_weather is missing. The name
                                                                // comes from childId, resolved through the current_weather
                                                                // view.
                                                                Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(weather.getResources().getResourceName(childId)).toString());
                                                                return;
                                                            }
                                                            // Reached only when current_weather is missing.
                                                            // Leaving the labeled block drops to the shared
                                                            // report at the end, with viewId still set to
                                                            // current_weather.
                                                            break sunCheck;
                                                        }

                                                        // Same pattern as current_wind: viewId still named
                                                        // current_sun when current_uv was looked up, so it
                                                        // is corrected here before the report.
                                                        viewId = R.id.current_uv;
                                                        Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(inflatedRoot.getResources().getResourceName(viewId)).toString());
                                                        return;
                                                    }

                                                    // Set when text_sunset was found but
                                                    // text_sunset_value was not. Control then leaves the
                                                    // sunset test and reaches the sun-child report
                                                    // below.
                                                    childId = R.id.text_sunset_value;
                                                }

                                                else {
                                                    // Set when text_sunset itself is missing. In that
                                                    // case text_sunset_value is never looked up.
                                                    childId = R.id.text_sunset;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A child of current_sun is missing. This includes text_sunset and
                        // text_sunset_value, whose IDs are put into childId just above.
                        Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(sun.getResources().getResourceName(childId)).toString());
                        return;
                    }
                }
                else {
                    // current_pressure is missing. After this assignment, control leaves the
                    // humidity and content blocks and reaches the shared report at the end.
                    viewId = R.id.current_pressure;
                }
            }
        }

        // Shared report for a missing content, current_humidity, current_pressure, current_sun or
        // current_weather view. viewId holds whichever of those failed.
        Errors.fail(new StringBuilder().append("Missing required view with ID: ").append(inflatedRoot.getResources().getResourceName(viewId)).toString());
    }

    /**
     * Runs on every return to the foreground, including right after onCreate on the first start,
     * so fetchIfStale receives a call from both places. Whether the second call does any work is
     * decided inside that helper.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Context appContext = getApplicationContext();
        WidgetDataHelper.fetchIfStale(appContext, CoroutineLauncher.lifecycleScope(this));
    }

    /**
     * super.onStop runs before the widget update. onStop is the only place where this class reads
     * viewModelHolder. Both data arguments are computed at call time: the widget state from
     * preferences, and the view model's current state value.
     */
    @Override
    public final void onStop() {
        super.onStop();
        // Runs on every stop and passes the view model's current state together with the value
        // from WidgetPreferences.buildWidgetState. The cast throws ClassCastException if the holder's value is not a
        // WeatherViewModel.
        WidgetUpdater.updateWidgets(this, WidgetPreferences.buildWidgetState(this), ((WeatherViewModel) viewModelHolder.getValue()).getState().getValue());
    }

    /**
     * Fills one metric card from a DailyWeather. The title is written before the null check, so it
     * shows even without data. When daily is null, the value shows two en dashes, the unit, detail
     * and high/low texts are cleared, and the icons keep what they had. With data, a missing value
     * falls back to dashes and the pressure flag moves the unit into the detail view. The icon
     * set, when present, drives the gauge images and the high/low texts, and its offsets are dp
     * values scaled by the screen density.
     */
    public final void bindWeatherCard(CardBinding binding, String title, String highText, String lowText, DailyWeather daily, boolean isPressureCard) {
        TextView textDailyTitle = binding.title;
        SunImageBinding iconBinding = binding.gauge;
        // The fourth icon is set from iconSet.coverIcon below.
        ImageView imageIcon1 = iconBinding.icon1;
        ImageView imageIcon2 = iconBinding.icon2;
        ImageView imageIcon3 = iconBinding.icon3;
        TextView textToday = binding.todayText;
        TextView textUnit = binding.unitText;
        TextView textDetail = binding.detailText;
        TextView textHigh = binding.highLabel;
        TextView textLow = binding.lowLabel;
        textDailyTitle.setText(title);
        // The en-dash placeholder written here is the same one used for a missing value below and
        // for an empty summary in showMetricDetails.
        if (daily == null) {
            textToday.setText("\u2013\u2013");
            textUnit.setText(null);
            textDetail.setText(null);
            textHigh.setText(null);
            textLow.setText(null);
            return;
        }

        // daily.unit and daily.value may be null. Only value gets a placeholder; a null unit
        // simply clears whichever view receives it.
        String unitText = daily.unit;
        String valueText = daily.value;
        // A missing value also falls back to two en dashes.
        textToday.setText(valueText != null ? valueText : "\u2013\u2013");
        // On the pressure card, the unit moves to the detail view, the unit text is cleared and daily.detail
        // is not shown.
        if (isPressureCard) {
            textUnit.setText(null);
            textDetail.setText(unitText);
        }

        else {
            textUnit.setText(unitText);
            textDetail.setText(daily.detail);
        }

        WeatherIconSet iconSet = daily.gauge;
        // Without an icon set, the icons and the high and low texts keep what they showed before,
        // and highText and lowText are not displayed.
        if (iconSet != null) {
            // icon1 takes the background resource and the background tint. icon3 takes the level
            // resource with its pivot, vertical scale and tint. icon2 takes the marker with its
            // offset and rotation. icon4 gets only the cover resource, with no transform or tint.
            imageIcon1.setImageResource(iconSet.backgroundIcon);
            imageIcon3.setImageResource(iconSet.levelIcon);
            iconBinding.icon4.setImageResource(iconSet.coverIcon);
            imageIcon2.setImageResource(iconSet.markerIcon);
            // levelPivot is multiplied by the display density, turning a dp value into pixels.
            // With levelPivot 40 and density 2.5, the pivot sits 100 px below the top of icon3,
            // and setScaleY then resizes the level image around that line; for example, levelScale
            // 0.5 halves its height toward the pivot.
            imageIcon3.setPivotY(iconSet.levelPivot * getResources().getDisplayMetrics().density);
            imageIcon3.setScaleY(iconSet.levelScale);
            // The marker offsets are converted to pixels in the same way: markerOffsetX 8 at
            // density 3 moves icon2 24 px to the right, and a negative value moves it left, or up
            // for the Y offset. The display metrics are read again for each of the three
            // conversions.
            imageIcon2.setTranslationX(iconSet.markerOffsetX * getResources().getDisplayMetrics().density);
            imageIcon2.setTranslationY(iconSet.markerOffsetY * getResources().getDisplayMetrics().density);
            imageIcon2.setRotation(iconSet.markerRotation);
            // setColorFilter with an int color tints the drawable in SRC_ATOP mode. Only icon3 and
            // icon1 are tinted, each with its own color from the set.
            imageIcon3.setColorFilter(iconSet.levelColor);
            imageIcon1.setColorFilter(iconSet.backgroundColor);
            textHigh.setText(highText);
            textLow.setText(lowText);
        }
    }

    /**
     * Shows a metric toggle as selected or not. A selected button displays its content description
     * as its text, with the icon padding from app_button_icon_padding. An unselected button gets
     * empty text and zero icon padding, so only its icon, if it has one, remains visible.
     */
    public final void setMetricButtonSelected(MaterialButton button, boolean isSelected) {
        button.setSelected(isSelected);
        if (isSelected) {
            // If the content description is null, setText shows no text. getDimensionPixelSize
            // converts the dimension into a whole number of pixels for the current density.
            button.setText(button.getContentDescription());
            button.setIconPadding(getResources().getDimensionPixelSize(R.dimen.app_button_icon_padding));
        }

        else {
            button.setText("");
            button.setIconPadding(0);
        }
    }

    /**
     * Switches the hourly-details panel to one metric. The summary and caption are picked by
     * metric, and the data bar gets the summary's bars, or a single placeholder entry when there
     * are none. Then the caption, unit and today's value are written, and the button whose
     * constant equals metric is selected while the other three are cleared. details, the chosen
     * summary, its bars and metric must all be non-null, since each is dereferenced without a
     * check.
     */
    public final void showMetricDetails(ForecastDetails details, WeatherMetric metric) {
        MetricSummary summary;
        String caption;
        // Selected by the metric's declaration order
        switch (metric.ordinal()) {
            // Reordering the WeatherMetric constants changes which summary and caption each metric
            // gets. 0 uses rainSummary with the total caption, 1 uses snowSummary with total, 2 uses
            // humiditySummary with average, and 3 uses uvIndexSummary with maximum.
            case 0: {
                // Rain and snow both use the today-total caption; only the summary they read
                // differs.
                summary = details.rainSummary;
                caption = getString(R.string.app_today_total);
                break;
            }
            case 1: {
                summary = details.snowSummary;
                caption = getString(R.string.app_today_total);
                break;
            }
            case 2: {
                summary = details.humiditySummary;
                caption = getString(R.string.app_today_average);
                break;
            }
            case 3: {
                summary = details.uvIndexSummary;
                caption = getString(R.string.app_today_maximum);
                break;
            }
            // Any other ordinal makes Errors.noWhenBranch throw, leaving the bar, texts, buttons
            // and selectedMetric unchanged.
            default:
                Errors.noWhenBranch();
                return;
        }
        // bars is used as a raw List and passed to the adapter as it is. Only an empty list is
        // replaced, so a non-empty list is shown unchanged.
        List items = summary.bars;
        if (items.isEmpty()) {
            // With this fallback the bar always receives at least one item.
            // Collections.singletonList makes it an immutable list of size one, built around a
            // single HourlyEntry with en-dash texts and zero numbers.
            items = Collections.singletonList(new HourlyEntry("\u2013\u2013", "\u2013\u2013", 0.0, 0, 0, "\u2013\u2013"));
        }

        // The list is submitted before binding is checked. Even when binding is null, the data bar
        // adapter receives the new items before the method fails.
        dataBarAdapter.submitList(items);

        // binding is re-read and null-checked before each of the seven writes below. A null at any
        // check skips the rest, so the texts or buttons updated before that point stay changed
        // while selectedMetric does not.
        ActivityBinding activityBinding2 = binding;
        if (activityBinding2 != null) {
            // The caption goes to hourly_details_descr, summary.unit goes to hourly_details_unit, and
            // summary.todayValue goes to hourly_details_value.
            TextView captionView = activityBinding2.hourlyDetails.captionText;
            captionView.setText(caption);

            ActivityBinding activityBinding3 = binding;
            if (activityBinding3 != null) {
                TextView unitView = activityBinding3.hourlyDetails.unitText;
                unitView.setText(summary.unit);

                ActivityBinding activityBinding4 = binding;
                if (activityBinding4 != null) {
                    TextView valueView = activityBinding4.hourlyDetails.valueText;
                    // summary.todayValue can be null, in which case two en dashes are shown. A
                    // null summary.unit simply clears the unit view above.
                    String value = summary.todayValue;
                    if (value == null) {
                        value = "\u2013\u2013";
                    }

                    valueView.setText(value);

                    ActivityBinding activityBinding5 = binding;
                    if (activityBinding5 != null) {
                        // Each button is compared with its own constant, so for any of these four
                        // constants exactly one comparison is true. The buttons are updated in the
                        // order rain, snow, humidity, UV.
                        setMetricButtonSelected(activityBinding5.hourlyDetails.rainButton, metric == WeatherMetric.RAIN);

                        ActivityBinding activityBinding6 = binding;
                        if (activityBinding6 != null) {
                            setMetricButtonSelected(activityBinding6.hourlyDetails.snowButton, metric == WeatherMetric.SNOW);

                            ActivityBinding activityBinding7 = binding;
                            if (activityBinding7 != null) {
                                setMetricButtonSelected(activityBinding7.hourlyDetails.humidityButton, metric == WeatherMetric.HUMIDITY);

                                ActivityBinding activityBinding8 = binding;
                                if (activityBinding8 != null) {
                                    setMetricButtonSelected(activityBinding8.hourlyDetails.uvIndexButton, metric == WeatherMetric.UV_INDEX);
                                    // Recorded only after every view update has gone through, so
                                    // selectedMetric never names a metric whose panel update
                                    // stopped partway.
                                    selectedMetric = metric;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only if binding is null at one of the checks above. throw null raises a
        // NullPointerException should the failure return.
        Coroutines.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

}
