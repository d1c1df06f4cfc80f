/*
 * Robolectric tests of the weather screen. Before each test, setUp clears androidx's cached view
 * model factory and writes weather and colour preferences. Most tests fetch a forecast from a
 * local test server through FORECAST_FETCHER, which also stores it. They then open the activity
 * and wait until the content panel is visible. Shown values are checked against the returned
 * WeatherState, converted by hand to the chosen units. The other tests check the weather-off and
 * no-data panels, and that Retry queues the unique weather work. waitFor alternates main-looper
 * idles with sleeps, up to a 20 s deadline.
 */
package com.zalvavan.pimiwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.button.MaterialButton;
import com.sun.net.httpserver.HttpServer;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.TestSupport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import unnamed.ActivityBinding;
import unnamed.LocationData;
import unnamed.PimiWidgetUtils;
import unnamed.PreferenceNames;
import unnamed.WeatherState;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * Unique work name for the weather update that the no-data test watches.
     */
    private static final String WEATHER_WORK = "weather-update-jdoe-pimi-widget";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test has a new application, but androidx keeps the view model factory made with the first one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
        context = ApplicationProvider.getApplicationContext();
        prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        // The automatic text colour, which the widgets redrawn at the screen's stop ask for, asks the wallpaper,
        // which this SDK's shadow cannot load.
        prefs.edit().putBoolean("weather_switch", true).putString("text_color_list", "color_light").apply();
    }

    /** Fetches a forecast from the test forecast server as the worker does, which stores it. */
    private WeatherState storeForecast() throws Exception {
        // The server runs only for this one fetch and is stopped in finally, even when the fetch
        // fails.
        HttpServer server = TestSupport.startForecastServer();
        try {
            // A reading time of now, London's coordinates and name, and the fixed-location source
            // label.
            LocationData london = new LocationData(System.currentTimeMillis(), 51.5, -0.12, "London", "FixedLocation");
            // runBlocking lets Java call the suspend fetch: the lambda passes the continuation on,
            // and the result comes back as an Object that is cast to WeatherState.
            return (WeatherState) BuildersKt.runBlocking(Dispatchers.getIO(),
                    (scope, continuation) -> PimiWidgetUtils.FORECAST_FETCHER.fetchProviderData(context, london, continuation));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper until done holds, for at most 20 s: the stored forecast comes from DataStore's thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ActivityBinding open(boolean withData) throws InterruptedException {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // withData chooses which panel to wait for: the forecast content or the no-data panel.
        waitFor(() -> (withData ? activity.binding.content : activity.binding.noDataPanel).getVisibility() == View.VISIBLE);
        return activity.binding;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheStoredForecast() throws Exception {
        prefs.edit().putString("temp_list", "temp_unit_celsius").putString("icon_style_list", "icon_style_flat_sketch").apply();
        WeatherState state = storeForecast();
        ActivityBinding binding = open(true);
        // Index of the current entry in the minutely series, used to read the expected current
        // values.
        int now = state.currentIndex();
        assertEquals("London", binding.placeBar.getText().toString());
        assertEquals(PimiWidgetUtils.getWeatherDescription(context, state), text(binding.currentWeather.conditionText));
        // The screen writes negatives with a Unicode minus, so it is swapped for ASCII to match
        // Math.round's text. For example, −3.4 becomes "-3°".
        assertEquals(Math.round(state.minutelyTemperatures.get(now)) + "°", text(binding.currentWeather.temperatureText).replace('−', '-'));
        // The weather screen's icons follow the widget's icon style.
        assertTrue(context.getResources().getResourceEntryName(
                shadowOf(binding.currentWeather.conditionIcon.getDrawable()).getCreatedFromResId()).startsWith("ic_wx_sketch_"));
        // The hourly list holds exactly 24 items; the daily list holds at least seven.
        assertEquals(24, binding.hourlyForecast.getAdapter().getItemCount());
        assertTrue(binding.dailyForecast.getAdapter().getItemCount() >= 7);
        assertEquals(View.GONE, binding.noDataPanel.getVisibility());
        // The wind unit is on "automatic", which follows the locale (en-US here).
        assertEquals("mph", text(binding.windCard.unitText));
    }

    @Test
    public void weatherOffTellsWhereToTurnItOn() throws Exception {
        // With weather off, the no-data panel names the setting, and Retry is INVISIBLE, so it
        // keeps its space, rather than GONE.
        prefs.edit().putBoolean("weather_switch", false).apply();
        ActivityBinding binding = open(false);
        assertEquals(context.getString(R.string.app_text_weather_off), text(binding.noDataTitle));
        assertEquals(context.getString(R.string.app_text_enable_in_settings), text(binding.noDataInfo));
        assertEquals(View.INVISIBLE, binding.retryButton.getVisibility());
        assertEquals(View.GONE, binding.content.getVisibility());
    }

    @Test
    public void noDataAsksForAFetchAndRetryQueuesAnother() throws Exception {
        // A WorkManager of this test's application whose workers never run: only the queue is looked at.
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());
        ActivityBinding binding = open(false);
        assertEquals(context.getString(R.string.app_text_no_data), text(binding.noDataTitle));
        assertEquals(context.getString(R.string.app_text_button_try_again), text(binding.retryButton));
        // onCreate and onResume both ask; the screen settles before the queue is emptied.
        waitFor(() -> pending(WEATHER_WORK));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // getResult().get() blocks until the cancellation is applied, so pending is read
        // afterwards.
        WorkManager.getInstance(context).cancelUniqueWork(WEATHER_WORK).getResult().get();
        assertFalse(pending(WEATHER_WORK));
        binding.retryButton.performClick();
        // Clicking Retry must queue the unique work again.
        assertTrue(pending(WEATHER_WORK));
    }

    /**
     * True when any work under the name is not in a finished state. Checked exceptions become an
     * AssertionError so the method can be used inside waitFor's lambda.
     */
    private boolean pending(String name) {
        try {
            List<WorkInfo> work = TestSupport.uniqueWork(context, name);
            return work.stream().anyMatch(info -> !info.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void metricButtonsShowTodaysSummary() throws Exception {
        prefs.edit().putString("rain_unit_list", "rain_unit_mm").putString("snow_unit_list", "snow_unit_cm").apply();
        WeatherState state = storeForecast();
        ActivityBinding binding = open(true);
        // Buttons, captions and values share an index: rain, snow, humidity, UV index.
        MaterialButton[] buttons = {binding.hourlyDetails.rainButton, binding.hourlyDetails.snowButton, binding.hourlyDetails.humidityButton, binding.hourlyDetails.uvIndexButton};
        String[] captions = {"Today's total", "Today's total", "Today's average", "Today's maximum"};
        // Rain is today's rain sum plus showers, with one decimal; snow has one decimal; humidity
        // and UV have none. Locale.US keeps a dot as the decimal sign.
        String[] values = {
                String.format(Locale.US, "%.1f", state.dailyRainSum.get(0) + state.dailyShowersSum.get(0)),
                String.format(Locale.US, "%.1f", state.dailySnowfallSum.get(0)),
                String.format(Locale.US, "%.0f", state.dailyRelativeHumidity.get(0)),
                String.format(Locale.US, "%.0f", state.dailyUvIndexMax.get(0))};
        for (int metric = 0; metric < 4; metric++) {
            buttons[metric].performClick();
            assertEquals(captions[metric], text(binding.hourlyDetails.captionText));
            assertEquals(values[metric], text(binding.hourlyDetails.valueText));
            assertTrue(buttons[metric].isSelected());
            assertEquals(buttons[metric].getContentDescription(), buttons[metric].getText().toString());
            // Checks that the next button, wrapping from the last to the first, is not selected,
            // so selection moves with the click.
            assertFalse(buttons[(metric + 1) % 4].isSelected());
        }
    }

    @Test
    public void unitsChosenInSettingsConvertTheForecast() throws Exception {
        prefs.edit().putString("temp_list", "temp_unit_fahrenheit").putString("wind_unit_list", "wind_unit_ms")
                .putString("rain_unit_list", "rain_unit_inch").putString("snow_unit_list", "snow_unit_inch").apply();
        WeatherState state = storeForecast();
        // The controller is kept so the lifecycle can be driven again after the units change.
        ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class).setup();
        ActivityBinding binding = screen.get().binding;
        waitFor(() -> binding.content.getVisibility() == View.VISIBLE);
        int now = state.currentIndex();
        // Fahrenheit is Celsius times 9/5 plus 32, rounded; for example, 10 °C gives 50, shown as
        // "50°".
        assertEquals(Math.round(state.minutelyTemperatures.get(now) * 9 / 5 + 32) + "°",
                text(binding.currentWeather.temperatureText).replace('−', '-'));
        // Dividing by 3.6 turns km/h into m/s; for example, 18 gives "5".
        assertEquals(String.valueOf(Math.round(state.minutelyWindSpeeds.get(now) / 3.6)), text(binding.windCard.todayText));
        assertEquals("m/s", text(binding.windCard.unitText));
        // Rain is the metric shown first: today's total in inches, with two decimals.
        assertEquals(String.format(Locale.US, "%.2f", (state.dailyRainSum.get(0) + state.dailyShowersSum.get(0)) / 25.4),
                text(binding.hourlyDetails.valueText));
        assertEquals("in", text(binding.hourlyDetails.unitText));
        binding.hourlyDetails.snowButton.performClick();
        // Centimetres divided by 2.54, with one decimal; for example, 2.54 cm shows as "1.0".
        assertEquals(String.format(Locale.US, "%.1f", state.dailySnowfallSum.get(0) / 2.54), text(binding.hourlyDetails.valueText));

        // Back from the app settings with Celsius chosen: the screen is drawn again in °C.
        prefs.edit().putString("temp_list", "temp_unit_celsius").apply();
        // Stopping and restarting the screen, as when returning from settings, must make it read
        // the temperature unit again.
        screen.pause().stop().restart().start().resume();
        // Passes once the current temperature is redrawn as plain rounded Celsius.
        waitFor(() -> text(binding.currentWeather.temperatureText).replace('−', '-').equals(Math.round(state.minutelyTemperatures.get(now)) + "°"));
    }
}
