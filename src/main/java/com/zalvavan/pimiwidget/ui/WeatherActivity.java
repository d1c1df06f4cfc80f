package com.zalvavan.pimiwidget.ui;

import android.content.Context;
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

import java.util.List;
import java.util.WeakHashMap;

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
import unnamed.WeatherState;
import unnamed.HourlyDetailsBinding;
import unnamed.MetricSummary;
import unnamed.ForecastDetails;
import unnamed.ErrorHandler;
import unnamed.DailyWeather;
import unnamed.HourlyEntry;
import unnamed.Reflection;
import unnamed.SunTimesBinding;
import unnamed.ViewCompatHelper;
import unnamed.LazyState;
import unnamed.WidgetPreferences;
import unnamed.WeatherViewModel;
import unnamed.KClassRef;
import unnamed.BaseActivity;
import unnamed.ViewStateStore;

public final class WeatherActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public ActivityBinding binding;
    public final LazyState viewModelHolder;

    public final RecyclerAdapter hourlyAdapter;
    public final RecyclerAdapter dailyAdapter;
    public final RecyclerAdapter dataBarAdapter;

    public WeatherMetric selectedMetric;

    public WeatherActivity() {
        ViewModelInitializer factoryProducer = new ViewModelInitializer(this, (byte) 0);
        KClassRef viewModelClass = Reflection.kotlinClass(WeatherViewModel.class);
        ViewModelInitializer storeProducer = new ViewModelInitializer(this, (byte) 1);
        ViewModelInitializer extrasProducer = new ViewModelInitializer(this, (byte) 2);
        // The holder keeps the view model class reference and the store, factory and extras
        // producers, which use tags 1, 0 and 2. onStop reads the view model through
        // viewModelHolder.getValue.
        LazyState lazyViewModel = new LazyState(0);
        lazyViewModel.c = viewModelClass;
        lazyViewModel.d = storeProducer;
        lazyViewModel.e = factoryProducer;
        lazyViewModel.f = extrasProducer;
        viewModelHolder = lazyViewModel;
        // Each adapter gets the same byte tag as its DiffCallback: the hourly list uses 2, the
        // daily list 0, and the data bar 1.
        hourlyAdapter = new RecyclerAdapter(new DiffCallback((byte) 2), (byte) 2);
        dailyAdapter = new RecyclerAdapter(new DiffCallback((byte) 0), (byte) 0);
        dataBarAdapter = new RecyclerAdapter(new DiffCallback((byte) 1), (byte) 1);
        // The metric treated as selected before any call to showMetricDetails.
        selectedMetric = WeatherMetric.RAIN;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses the application context rather than the activity, together with this activity's
        // lifecycle scope. Called before the layout is inflated.
        WidgetDataHelper.e(getApplicationContext(), CoroutineLauncher.lifecycleScope(this));
        ThemeApplier.applyTheme(this);

        // Inflate the layout and bind each required view; a missing view is reported by its resource name
        View viewById = getLayoutInflater().inflate(R.layout.activity_weather, null, false);
        // i holds the ID of the top-level view being looked up in the inflated root, and j holds
        // the ID of a child being looked up inside a nested container. Each failure path formats
        // one of them with getResourceName, so the reported name is whichever one is set when a
        // lookup fails. Most IDs are assigned just before their lookup. current_pressure,
        // current_uv, current_wind, text_sunset and text_sunset_value are assigned only on their
        // failure paths.
        int i = R.id.content;
        NestedScrollView nestedScrollView = (NestedScrollView) ViewFinder.f(viewById, R.id.content);
        if (nestedScrollView != null) {
            i = R.id.current_humidity;
            View cardHumidity = ViewFinder.f(viewById, R.id.current_humidity);
            if (cardHumidity != null) {
                CardBinding cardHumiditySuinds = CardBinding.a(cardHumidity);
                View pressure = ViewFinder.f(viewById, R.id.current_pressure);
                if (pressure != null) {
                    CardBinding cardPressureBinding = CardBinding.a(pressure);
                    i = R.id.current_sun;
                    View sun = ViewFinder.f(viewById, R.id.current_sun);
                    sunCheck:
                    if (sun != null) {
                        int j = R.id.sun_image;
                        View sunImage = ViewFinder.f(sun, R.id.sun_image);
                        if (sunImage != null) {
                            SunImageBinding sunImageBinding = SunImageBinding.d(sunImage);
                            j = R.id.text_dawn;
                            TextView dawn = (TextView) ViewFinder.f(sun, R.id.text_dawn);
                            if (dawn != null) {
                                j = R.id.text_dusk;
                                TextView dusk = (TextView) ViewFinder.f(sun, R.id.text_dusk);
                                if (dusk != null) {
                                    j = R.id.text_sun_title;
                                    TextView sunTitle = (TextView) ViewFinder.f(sun, R.id.text_sun_title);
                                    if (sunTitle != null) {
                                        j = R.id.text_sunrise;
                                        TextView sunrise = (TextView) ViewFinder.f(sun, R.id.text_sunrise);
                                        if (sunrise != null) {
                                            j = R.id.text_sunrise_value;
                                            TextView sunriseValue = (TextView) ViewFinder.f(sun, R.id.text_sunrise_value);
                                            if (sunriseValue != null) {
                                                TextView sunset = (TextView) ViewFinder.f(sun, R.id.text_sunset);
                                                if (sunset != null) {
                                                    TextView sunsetValue = (TextView) ViewFinder.f(sun, R.id.text_sunset_value);
                                                    if (sunsetValue != null) {
                                                        // The cast throws ClassCastException if the root of
                                                        // current_sun is not a LinearLayout. The same holds
                                                        // for current_weather and hourly_details below.
                                                        LinearLayout sunBinding = (LinearLayout) sun;
                                                        SunTimesBinding sunTimesBinding = new SunTimesBinding();
                                                        sunTimesBinding.a = sunBinding;
                                                        sunTimesBinding.b = sunImageBinding;
                                                        sunTimesBinding.c = dawn;
                                                        sunTimesBinding.d = dusk;
                                                        sunTimesBinding.e = sunTitle;
                                                        sunTimesBinding.f = sunrise;
                                                        sunTimesBinding.g = sunriseValue;
                                                        sunTimesBinding.h = sunset;
                                                        sunTimesBinding.i = sunsetValue;
                                                        View uv = ViewFinder.f(viewById, R.id.current_uv);
                                                        if (uv != null) {
                                                            CardBinding currentUvbinding = CardBinding.a(uv);
                                                            i = R.id.current_weather;
                                                            View weather = ViewFinder.f(viewById, R.id.current_weather);
                                                            if (weather != null) {
                                                                j = R.id.current_feels_like;
                                                                TextView currentFeelsLike = (TextView) ViewFinder.f(weather, R.id.current_feels_like);
                                                                if (currentFeelsLike != null) {
                                                                    j = R.id.current_icon;
                                                                    ImageView currentIcon = (ImageView) ViewFinder.f(weather, R.id.current_icon);
                                                                    if (currentIcon != null) {
                                                                        j = R.id.current_string;
                                                                        TextView currentString = (TextView) ViewFinder.f(weather, R.id.current_string);
                                                                        if (currentString != null) {
                                                                            j = R.id.current_temp;
                                                                            TextView currentTemp = (TextView) ViewFinder.f(weather, R.id.current_temp);
                                                                            if (currentTemp != null) {
                                                                                j = R.id.daily_high_low;
                                                                                TextView dailyHighLow = (TextView) ViewFinder.f(weather, R.id.daily_high_low);
                                                                                if (dailyHighLow != null) {
                                                                                    LinearLayout currentWeatherBinding = (LinearLayout) weather;
                                                                                    // Fields c to g hold the current weather views in
                                                                                    // the order feels like, icon, description,
                                                                                    // temperature, daily high and low.
                                                                                    LazyState currentWeatherBinding0 = new LazyState(0);
                                                                                    currentWeatherBinding0.c = currentFeelsLike;
                                                                                    currentWeatherBinding0.d = currentIcon;
                                                                                    currentWeatherBinding0.e = currentString;
                                                                                    currentWeatherBinding0.f = currentTemp;
                                                                                    currentWeatherBinding0.g = dailyHighLow;
                                                                                    View wind = ViewFinder.f(viewById, R.id.current_wind);
                                                                                    if (wind != null) {
                                                                                        CardBinding currentWindBinding = CardBinding.a(wind);
                                                                                        i = R.id.daily_forecast;
                                                                                        RecyclerView dailyForecast = (RecyclerView) ViewFinder.f(viewById, R.id.daily_forecast);
                                                                                        if (dailyForecast != null) {
                                                                                            i = R.id.data_refresh_time;
                                                                                            TextView dataRefreshTime = (TextView) ViewFinder.f(viewById, R.id.data_refresh_time);
                                                                                            if (dataRefreshTime != null) {
                                                                                                i = R.id.hourly_details;
                                                                                                View hourlyDetails = ViewFinder.f(viewById, R.id.hourly_details);
                                                                                                if (hourlyDetails != null) {
                                                                                                    j = R.id.button_humidity;
                                                                                                    MaterialButton buttonHumidity = (MaterialButton) ViewFinder.f(hourlyDetails, R.id.button_humidity);
                                                                                                    if (buttonHumidity != null) {
                                                                                                        j = R.id.button_rain;
                                                                                                        MaterialButton buttonRain = (MaterialButton) ViewFinder.f(hourlyDetails, R.id.button_rain);
                                                                                                        if (buttonRain != null) {
                                                                                                            j = R.id.button_snow;
                                                                                                            MaterialButton buttonSnow = (MaterialButton) ViewFinder.f(hourlyDetails, R.id.button_snow);
                                                                                                            if (buttonSnow != null) {
                                                                                                                j = R.id.button_uv_index;
                                                                                                                MaterialButton buttonUvIndex = (MaterialButton) ViewFinder.f(hourlyDetails, R.id.button_uv_index);
                                                                                                                if (buttonUvIndex != null) {
                                                                                                                    j = R.id.hourly_data_bar;
                                                                                                                    RecyclerView hourlyDetailsDataBar = (RecyclerView) ViewFinder.f(hourlyDetails, R.id.hourly_data_bar);
                                                                                                                    if (hourlyDetailsDataBar != null) {
                                                                                                                        j = R.id.hourly_details_descr;
                                                                                                                        TextView hourlyDetailsDescr = (TextView) ViewFinder.f(hourlyDetails, R.id.hourly_details_descr);
                                                                                                                        if (hourlyDetailsDescr != null) {
                                                                                                                            j = R.id.hourly_details_unit;
                                                                                                                            TextView hourlyDetailsUnit = (TextView) ViewFinder.f(hourlyDetails, R.id.hourly_details_unit);
                                                                                                                            if (hourlyDetailsUnit != null) {
                                                                                                                                j = R.id.hourly_details_value;
                                                                                                                                TextView hourlyDetailsValue = (TextView) ViewFinder.f(hourlyDetails, R.id.hourly_details_value);
                                                                                                                                if (hourlyDetailsValue != null) {
                                                                                                                                    LinearLayout hourlyDetailsBinding = (LinearLayout) hourlyDetails;
                                                                                                                                    HourlyDetailsBinding hourlyDetailsBinding0 = new HourlyDetailsBinding();
                                                                                                                                    hourlyDetailsBinding0.a = buttonHumidity;
                                                                                                                                    hourlyDetailsBinding0.b = buttonRain;
                                                                                                                                    hourlyDetailsBinding0.c = buttonSnow;
                                                                                                                                    hourlyDetailsBinding0.d = buttonUvIndex;
                                                                                                                                    hourlyDetailsBinding0.e = hourlyDetailsDataBar;
                                                                                                                                    hourlyDetailsBinding0.f = hourlyDetailsDescr;
                                                                                                                                    hourlyDetailsBinding0.g = hourlyDetailsUnit;
                                                                                                                                    hourlyDetailsBinding0.h = hourlyDetailsValue;
                                                                                                                                    i = R.id.hourly_forecast;
                                                                                                                                    RecyclerView hourlyForecast = (RecyclerView) ViewFinder.f(viewById, R.id.hourly_forecast);
                                                                                                                                    if (hourlyForecast != null) {
                                                                                                                                        i = R.id.no_data;
                                                                                                                                        LinearLayout noData = (LinearLayout) ViewFinder.f(viewById, R.id.no_data);
                                                                                                                                        if (noData != null) {
                                                                                                                                            i = R.id.no_data_button;
                                                                                                                                            MaterialButton noDataButton = (MaterialButton) ViewFinder.f(viewById, R.id.no_data_button);
                                                                                                                                            if (noDataButton != null) {
                                                                                                                                                i = R.id.no_data_info;
                                                                                                                                                TextView noDataInfo = (TextView) ViewFinder.f(viewById, R.id.no_data_info);
                                                                                                                                                if (noDataInfo != null) {
                                                                                                                                                    i = R.id.no_data_title;
                                                                                                                                                    TextView noDataTitle = (TextView) ViewFinder.f(viewById, R.id.no_data_title);
                                                                                                                                                    if (noDataTitle != null) {
                                                                                                                                                        i = R.id.place_bar;
                                                                                                                                                        SearchBar placeBar = (SearchBar) ViewFinder.f(viewById, R.id.place_bar);
                                                                                                                                                        if (placeBar != null) {
                                                                                                                                                            // The inflated root itself must be a
                                                                                                                                                            // CoordinatorLayout. It becomes the content view and
                                                                                                                                                            // binding field p.
                                                                                                                                                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) viewById;
                                                                                                                                                            i = R.id.weather_attribution;
                                                                                                                                                            TextView weatherAttribution = (TextView) ViewFinder.f(viewById, R.id.weather_attribution);
                                                                                                                                                            if (weatherAttribution != null) {
                                                                                                                                                                ActivityBinding activityBinding = new ActivityBinding();
                                                                                                                                                                activityBinding.a = nestedScrollView;
                                                                                                                                                                activityBinding.b = cardHumiditySuinds;
                                                                                                                                                                activityBinding.c = cardPressureBinding;
                                                                                                                                                                activityBinding.d = sunTimesBinding;
                                                                                                                                                                activityBinding.e = currentUvbinding;
                                                                                                                                                                activityBinding.f = currentWeatherBinding0;
                                                                                                                                                                activityBinding.g = currentWindBinding;
                                                                                                                                                                activityBinding.h = dailyForecast;
                                                                                                                                                                activityBinding.i = hourlyDetailsBinding0;
                                                                                                                                                                activityBinding.j = hourlyForecast;
                                                                                                                                                                activityBinding.k = noData;
                                                                                                                                                                activityBinding.l = noDataButton;
                                                                                                                                                                activityBinding.m = noDataInfo;
                                                                                                                                                                activityBinding.n = noDataTitle;
                                                                                                                                                                activityBinding.o = placeBar;
                                                                                                                                                                activityBinding.p = coordinatorLayout;
                                                                                                                                                                activityBinding.q = weatherAttribution;
                                                                                                                                                                this.binding = activityBinding;
                                                                                                                                                                // Set only after every view was found and binding
                                                                                                                                                                // was assigned.
                                                                                                                                                                setContentView(coordinatorLayout);
                                                                                                                                                                ActivityBinding activityBinding0 = this.binding;
                                                                                                                                                                // If binding is null, R0 gets the field name, and
                                                                                                                                                                // throw null raises a NullPointerException should R0
                                                                                                                                                                // return. Every later check in this method follows
                                                                                                                                                                // the same pattern.
                                                                                                                                                                if (activityBinding0 == null) {
                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                    throw null;
                                                                                                                                                                }
                                                                                                                                                                else {
                                                                                                                                                                    activityBinding0.j.setAdapter(hourlyAdapter);
                                                                                                                                                                    ActivityBinding activityBinding1 = this.binding;
                                                                                                                                                                    if (activityBinding1 == null) {
                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                        throw null;
                                                                                                                                                                    }
                                                                                                                                                                    else {
                                                                                                                                                                        activityBinding1.h.setAdapter(dailyAdapter);
                                                                                                                                                                        ActivityBinding activityBinding2 = this.binding;
                                                                                                                                                                        if (activityBinding2 == null) {
                                                                                                                                                                            Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                            throw null;
                                                                                                                                                                        }
                                                                                                                                                                        else {
                                                                                                                                                                            // binding.i.e is the hourly_data_bar list inside
                                                                                                                                                                            // hourly_details.
                                                                                                                                                                            activityBinding2.i.e.setAdapter(dataBarAdapter);
                                                                                                                                                                            ActivityBinding activityBinding3 = this.binding;
                                                                                                                                                                            if (activityBinding3 == null) {
                                                                                                                                                                                Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                throw null;
                                                                                                                                                                            }
                                                                                                                                                                            else {
                                                                                                                                                                                // The place bar takes no focus. Taps reach it
                                                                                                                                                                                // through the click listener set further down.
                                                                                                                                                                                activityBinding3.o.setClickable(false);
                                                                                                                                                                                ActivityBinding activityBinding4 = this.binding;
                                                                                                                                                                                if (activityBinding4 == null) {
                                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                    throw null;
                                                                                                                                                                                }
                                                                                                                                                                                else {
                                                                                                                                                                                    activityBinding4.o.setFocusable(false);
                                                                                                                                                                                    ActivityBinding activityBinding5 = this.binding;
                                                                                                                                                                                    if (activityBinding5 == null) {
                                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                        throw null;
                                                                                                                                                                                    }
                                                                                                                                                                                    else {
                                                                                                                                                                                        // The SearchBar is used through its Toolbar type to
                                                                                                                                                                                        // receive menu item clicks. Another instance of the
                                                                                                                                                                                        // same listener class is handed to
                                                                                                                                                                                        // ViewCompatHelper.b for the root below. Each
                                                                                                                                                                                        // instance points back to this activity.
                                                                                                                                                                                        Toolbar toolbar = activityBinding5.o;
                                                                                                                                                                                        ToolbarMenuListener toolbarMenuListener = new ToolbarMenuListener();
                                                                                                                                                                                        toolbarMenuListener.c = this;
                                                                                                                                                                                        toolbar.setOnMenuItemClickListener(toolbarMenuListener);
                                                                                                                                                                                        ActivityBinding activityBinding6 = this.binding;
                                                                                                                                                                                        if (activityBinding6 == null) {
                                                                                                                                                                                            Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                            throw null;
                                                                                                                                                                                        }
                                                                                                                                                                                        else {
                                                                                                                                                                                            View view = (View) activityBinding6.o;
                                                                                                                                                                                            // The byte tag tells the two activity listeners
                                                                                                                                                                                            // apart: 0 for the place bar, 1 for the attribution
                                                                                                                                                                                            // text.
                                                                                                                                                                                            ActivityClickListener activityClickListener = new ActivityClickListener((byte) 0);
                                                                                                                                                                                            activityClickListener.d = this;
                                                                                                                                                                                            view.setOnClickListener(activityClickListener);
                                                                                                                                                                                            ActivityBinding activityBinding7 = this.binding;
                                                                                                                                                                                            if (activityBinding7 == null) {
                                                                                                                                                                                                Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                throw null;
                                                                                                                                                                                            }
                                                                                                                                                                                            else {
                                                                                                                                                                                                View view0 = (View) activityBinding7.q;
                                                                                                                                                                                                ActivityClickListener activityClickListener0 = new ActivityClickListener((byte) 1);
                                                                                                                                                                                                activityClickListener0.d = this;
                                                                                                                                                                                                view0.setOnClickListener(activityClickListener0);
                                                                                                                                                                                                ActivityBinding activityBinding8 = this.binding;
                                                                                                                                                                                                if (activityBinding8 == null) {
                                                                                                                                                                                                    Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                    throw null;
                                                                                                                                                                                                }
                                                                                                                                                                                                else {
                                                                                                                                                                                                    TextView textView = activityBinding8.q;
                                                                                                                                                                                                    // 8 is Paint.UNDERLINE_TEXT_FLAG. OR-ing keeps the
                                                                                                                                                                                                    // flags already set and adds the underline. For
                                                                                                                                                                                                    // example, flags 1 (anti-alias) become 9, whereas
                                                                                                                                                                                                    // assigning 8 alone would drop the other flags.
                                                                                                                                                                                                    textView.setPaintFlags(textView.getPaintFlags() | 8);
                                                                                                                                                                                                    ActivityBinding activityBinding9 = this.binding;
                                                                                                                                                                                                    if (activityBinding9 == null) {
                                                                                                                                                                                                        Coroutines.throwUninitializedPropertyAccessException("binding");
                                                                                                                                                                                                        throw null;
                                                                                                                                                                                                    }
                                                                                                                                                                                                    else {
                                                                                                                                                                                                        CoordinatorLayout coordinatorLayout0 = activityBinding9.p;
                                                                                                                                                                                                        ToolbarMenuListener toolbarMenuListener0 = new ToolbarMenuListener();
                                                                                                                                                                                                        toolbarMenuListener0.c = this;
                                                                                                                                                                                                        WeakHashMap viewMap = ViewStateStore.a;
                                                                                                                                                                                                        ViewCompatHelper.b(coordinatorLayout0, toolbarMenuListener0);
                                                                                                                                                                                                        // Started last, after binding, the three adapters
                                                                                                                                                                                                        // and all listeners are in place. It is tied to this
                                                                                                                                                                                                        // activity's lifecycle scope.
                                                                                                                                                                                                        Coroutines.launch(CoroutineLauncher.lifecycleScope(this), null, null, new WeatherCollector(this, null, (byte) 1), 3);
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
                                                                                                                                    // Covers the top-level views looked up after
                                                                                                                                    // hourly_details: hourly_forecast, no_data,
                                                                                                                                    // no_data_button, no_data_info, no_data_title,
                                                                                                                                    // place_bar and weather_attribution. Every failure
                                                                                                                                    // path returns, so nothing is bound or wired unless
                                                                                                                                    // every view was found.
                                                                                                                                    ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(viewById.getResources().getResourceName(i)).toString());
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
                                                                                                    // comes from j, resolved through the hourly_details
                                                                                                    // view.
                                                                                                    ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(hourlyDetails.getResources().getResourceName(j)).toString());
                                                                                                    return;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // Covers a missing daily_forecast, data_refresh_time
                                                                                        // or hourly_details view, named from i.
                                                                                        ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(viewById.getResources().getResourceName(i)).toString());
                                                                                        return;
                                                                                    }

                                                                                    // The wind card ID is set only here, on its failure
                                                                                    // path.
                                                                                    i = R.id.current_wind;
                                                                                    ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(viewById.getResources().getResourceName(i)).toString());
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // A child of current_weather is missing. The name
                                                                // comes from j, resolved through the current_weather
                                                                // view.
                                                                ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(weather.getResources().getResourceName(j)).toString());
                                                                return;
                                                            }
                                                            // Reached only when current_weather is missing.
                                                            // Leaving the labeled block drops to the shared
                                                            // report at the end, with i still set to
                                                            // current_weather.
                                                            break sunCheck;
                                                        }

                                                        // The UV card ID is set only here, on its failure
                                                        // path.
                                                        i = R.id.current_uv;
                                                        ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(viewById.getResources().getResourceName(i)).toString());
                                                        return;
                                                    }

                                                    j = R.id.text_sunset_value;
                                                }

                                                else {
                                                    j = R.id.text_sunset;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A child of current_sun is missing. This includes text_sunset and
                        // text_sunset_value, whose IDs are put into j just above.
                        ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(sun.getResources().getResourceName(j)).toString());
                        return;
                    }
                }
                else {
                    // The pressure card ID is set only here, so the shared report at the end names
                    // it.
                    i = R.id.current_pressure;
                }
            }
        }

        // Shared report for a missing content, current_humidity, current_pressure, current_sun or
        // current_weather view. i holds whichever of those failed.
        ErrorHandler.g(new StringBuilder().append("Missing required view with ID: ").append(viewById.getResources().getResourceName(i)).toString());
    }

    @Override
    public final void onResume() {
        super.onResume();
        Context appContext = getApplicationContext();
        // Repeats the call made in onCreate. It runs on every return to the foreground and, on
        // first launch, right after the one in onCreate.
        WidgetDataHelper.e(appContext, CoroutineLauncher.lifecycleScope(this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Runs on every stop and passes the view model's current state together with the value
        // from WidgetPreferences.buildWidgetState. The cast throws ClassCastException if the held value is not a
        // WeatherState.
        WidgetUpdater.updateWidgets(this, WidgetPreferences.buildWidgetState(this), (WeatherState) ((WeatherViewModel) viewModelHolder.getValue()).getState().getValue());
    }

    /**
     * Fills one summary card from a day's data. The title is always set. The remaining views
     * depend on whether daily and its icon set are present.
     */
    public final void bindWeatherCard(CardBinding binding, String title, String currentData, String todayData, DailyWeather daily, boolean isCurrentUv) {
        TextView textDailyTitle = binding.d;
        SunImageBinding iconBinding = binding.a;
        // iconBinding fields d, f and e are read as icons 1, 2 and 3. Field g is the fourth icon,
        // set from iconSet.c below.
        ImageView imageIcon1 = (ImageView) iconBinding.d;
        ImageView imageIcon2 = (ImageView) iconBinding.f;
        ImageView imageIcon3 = (ImageView) iconBinding.e;
        TextView textToday = binding.f;
        TextView textNow = binding.e;
        TextView textDetail = binding.g;
        TextView textHigh = binding.c;
        TextView textLow = binding.b;
        textDailyTitle.setText(title);
        // With no data, every text except the title is reset and the today text shows two en
        // dashes. The icons are not touched.
        if (daily == null) {
            textToday.setText("\u2013\u2013");
            textNow.setText(null);
            textDetail.setText(null);
            textHigh.setText(null);
            textLow.setText(null);
            return;
        }

        String iconText = daily.b;
        String titleText = daily.a;
        // A missing title also falls back to two en dashes.
        textToday.setText(titleText != null ? titleText : "\u2013\u2013");
        // On the UV card, the value moves to the detail view, the now text is cleared and daily.c
        // is not shown.
        if (isCurrentUv) {
            textNow.setText(null);
            textDetail.setText(iconText);
        }

        else {
            textNow.setText(iconText);
            textDetail.setText(daily.c);
        }

        WeatherIconSet iconSet = daily.d;
        // Without an icon set, the icons and the high and low texts keep what they showed before,
        // and currentData and todayData are not displayed.
        if (iconSet != null) {
            imageIcon1.setImageResource(iconSet.a);
            imageIcon3.setImageResource(iconSet.b);
            ((ImageView) iconBinding.g).setImageResource(iconSet.c);
            imageIcon2.setImageResource(iconSet.d);
            // Offsets come in dp and are multiplied by the display density to get pixels. For
            // example, 12 at density 2.0 gives 24 px. Scale, rotation and color filters take their
            // values unconverted.
            imageIcon3.setPivotY(iconSet.i * getResources().getDisplayMetrics().density);
            imageIcon3.setScaleY(iconSet.g);
            imageIcon2.setTranslationX(iconSet.j * getResources().getDisplayMetrics().density);
            imageIcon2.setTranslationY(iconSet.k * getResources().getDisplayMetrics().density);
            imageIcon2.setRotation(iconSet.h);
            imageIcon3.setColorFilter(iconSet.f);
            imageIcon1.setColorFilter(iconSet.e);
            textHigh.setText(currentData);
            textLow.setText(todayData);
        }
    }

    /**
     * Marks one metric button as selected or not.
     */
    public final void setMetricButtonSelected(MaterialButton button, boolean isSelected) {
        button.setSelected(isSelected);
        if (isSelected) {
            // A selected button shows its content description as its label, with icon padding. An
            // unselected one is icon-only with no padding, so the content description doubles as
            // the visible label.
            button.setText(button.getContentDescription());
            button.setIconPadding(getResources().getDimensionPixelSize(R.dimen.app_button_icon_padding));
        }

        else {
            button.setText("");
            button.setIconPadding(0);
        }
    }

    /**
     * Shows the hourly details section for one metric and records it as the selected one.
     */
    public final void showMetricDetails(ForecastDetails details, WeatherMetric metric) {
        MetricSummary summary;
        String str;
        // Selected by the metric's declaration order
        switch (metric.ordinal()) {
            // Reordering the WeatherMetric constants changes which summary and caption each metric
            // gets. 0 uses g with the total caption, 1 uses h with total, 2 uses i with average,
            // and 3 uses j with maximum.
            case 0: {
                summary = details.g;
                str = getString(R.string.app_today_total);
                break;
            }
            case 1: {
                summary = details.h;
                str = getString(R.string.app_today_total);
                break;
            }
            case 2: {
                summary = details.i;
                str = getString(R.string.app_today_average);
                break;
            }
            case 3: {
                summary = details.j;
                str = getString(R.string.app_today_maximum);
                break;
            }
            // Any other ordinal calls ErrorHandler.p and returns, leaving the bar, texts, buttons
            // and selectedMetric unchanged.
            default:
                ErrorHandler.p();
                return;
        }
        List items = summary.c;
        // An empty list is replaced by a single placeholder entry with dashes and zero values, so
        // the bar always has one item.
        if (items.isEmpty()) {
            items = CoroutineLauncher.listOf(new HourlyEntry("\u2013\u2013", "\u2013\u2013", 0.0, 0, 0, "\u2013\u2013"));
        }

        // The adapter is updated before the binding checks, so it already holds the new items even
        // if binding turns out to be null.
        dataBarAdapter.f(items);

        ActivityBinding activityBinding2 = binding;
        if (activityBinding2 != null) {
            // The caption goes to hourly_details_descr, summary.b goes to hourly_details_unit, and
            // summary.a goes to hourly_details_value.
            TextView textTitle = activityBinding2.i.f;
            textTitle.setText(str);

            ActivityBinding activityBinding3 = binding;
            if (activityBinding3 != null) {
                TextView textDescription = activityBinding3.i.g;
                textDescription.setText(summary.b);

                ActivityBinding activityBinding4 = binding;
                if (activityBinding4 != null) {
                    TextView textValue = activityBinding4.i.h;
                    String value = summary.a;
                    // A null value shows two en dashes.
                    if (value == null) {
                        value = "\u2013\u2013";
                    }

                    textValue.setText(value);

                    ActivityBinding activityBinding5 = binding;
                    if (activityBinding5 != null) {
                        // Exactly one of the four buttons ends up selected: the one matching
                        // metric.
                        setMetricButtonSelected(activityBinding5.i.b, metric == WeatherMetric.RAIN);

                        ActivityBinding activityBinding6 = binding;
                        if (activityBinding6 != null) {
                            setMetricButtonSelected(activityBinding6.i.c, metric == WeatherMetric.SNOW);

                            ActivityBinding activityBinding7 = binding;
                            if (activityBinding7 != null) {
                                setMetricButtonSelected(activityBinding7.i.a, metric == WeatherMetric.HUMIDITY);

                                ActivityBinding activityBinding8 = binding;
                                if (activityBinding8 != null) {
                                    setMetricButtonSelected(activityBinding8.i.d, metric == WeatherMetric.UV_INDEX ? true : false);
                                    // Recorded only after every view has been updated.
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
        // NullPointerException should R0 return.
        Coroutines.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

}
