/*
 * Robolectric tests of the place search screen, run against a local search server shared by the
 * whole class. Each test types a name and waits for the progress indicator to hide. It then checks
 * the result rows, the empty state, the footer or the clear button, or picks a row or the device
 * source. Picks are checked through the stored location source, the fixed place and the queued
 * weather-update work. setUp gives each test an initialised WorkManager and turns weather on in
 * the shared preferences. waitFor polls with short sleeps and main-looper idles because search
 * answers and stores finish off the main thread.
 */
package com.zalvavan.pimiwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.TestSupport;
import com.zalvavan.pimiwidget.databinding.ActivityLocationSearchBinding;
import com.zalvavan.pimiwidget.databinding.ItemLocationResultBinding;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import unnamed.PreferenceNames;
import unnamed.SavedLocation;
import unnamed.WidgetTask;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {
    /**
     * Unique work name under which a weather update is queued; tests count its entries.
     */
    private static final String WEATHER_WORK = "weather-update-jdoe-pimi-widget";
    private static HttpServer server;
    private Context context;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startSearchServer() throws Exception {
        // Started once for all tests and stopped in stopSearchServer.
        server = TestSupport.startPlaceSearchServer();
        // The queued weather fetch may run; it must not reach the real forecast server.
        System.setProperty("pimi.forecast.url", "http://127.0.0.1:9/v1/forecast");
    }

    @AfterClass
    public static void stopSearchServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // WorkManager must exist for this test's application before the screen queues weather
        // work.
        TestSupport.initWorkManager(context);
        prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        // With weather on, picking a fixed place queues one update. The device-source test checks
        // that this switch is turned back off.
        prefs.edit().putBoolean("weather_switch", true).apply();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Sleeping gives the background work time to
        // finish, and idling runs the UI updates it posts. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Types [name] and waits for the search's answer to be shown. */
    private static void search(ActivityLocationSearchBinding binding, String name) throws InterruptedException {
        binding.searchInput.setText(name);
        // The answer counts as shown once the progress indicator is no longer visible.
        waitFor(() -> binding.searchProgress.getVisibility() != View.VISIBLE);
    }

    private static ItemLocationResultBinding row(ActivityLocationSearchBinding binding, int index) {
        // Binds the row view at that index to its item binding so its title and subtitle can be
        // read.
        return ItemLocationResultBinding.bind(binding.resultsContainer.getChildAt(index));
    }

    @Test
    public void typedNameShowsMatchingPlacesAndPickingOneStoresItAsTheFixedPlace() throws Exception {
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ActivityLocationSearchBinding binding = activity.binding;

        // The test server answers "lon" with three places; the second row's title is not checked,
        // only its subtitle.
        search(binding, "lon");

        LinearLayout rows = binding.resultsContainer;
        assertEquals(3, rows.getChildCount());
        assertEquals("London", row(binding, 0).locationTitle.getText().toString());
        assertEquals("England, United Kingdom", row(binding, 0).locationSubtitle.getText().toString());
        assertEquals("Ontario, Canada", row(binding, 1).locationSubtitle.getText().toString());
        assertEquals("Londonderry", row(binding, 2).locationTitle.getText().toString());
        assertEquals(View.GONE, binding.emptyState.getVisibility());
        assertEquals(View.VISIBLE, binding.locationFooter.getVisibility());

        // Picking a row stores the place and closes the screen. Storing is asynchronous, so the
        // test waits for isFinishing before reading preferences.
        rows.getChildAt(0).performClick();
        waitFor(activity::isFinishing);

        assertEquals("location_fixed", prefs.getString("location_source_list", null));
        // Compares the whole stored place: name, region with country, latitude and longitude.
        assertEquals(new SavedLocation("London", "England, United Kingdom", 51.50853, -0.12574),
                WidgetTask.loadFixedPlace(context));
        // Exactly one weather-update entry is queued under the unique name.
        assertEquals(1, TestSupport.uniqueWork(context, WEATHER_WORK).size());
    }

    @Test
    public void noResultsShowsTheEmptyStateAndHidesTheFooter() throws Exception {
        ActivityLocationSearchBinding binding = Robolectric.buildActivity(LocationSearchActivity.class).setup().get().binding;
        // Filling the list first shows that a search with no matches clears earlier rows instead
        // of leaving them.
        search(binding, "ber");
        assertEquals(3, binding.resultsContainer.getChildCount());

        search(binding, "berx");

        assertEquals(0, binding.resultsContainer.getChildCount());
        assertEquals(View.VISIBLE, binding.emptyState.getVisibility());
        assertEquals(View.GONE, binding.locationFooter.getVisibility());
        assertEquals("Type a place name, for example Lisbon", binding.emptyStateTip.getText().toString());

        // Offline, the server's name resolves to nothing: no results either.
        String url = System.getProperty("pimi.search.url");
        // An .invalid host name can't resolve, so the request fails. The screen must treat that
        // the same as no results. The old URL is restored in finally so later tests reach the
        // local server.
        System.setProperty("pimi.search.url", "http://search.invalid/v1/search");
        try {
            search(binding, "ber");
        } finally {
            System.setProperty("pimi.search.url", url);
        }
        assertEquals(0, binding.resultsContainer.getChildCount());
        assertEquals(View.VISIBLE, binding.emptyState.getVisibility());
    }

    @Test
    public void aSingleResultGetsTheStandaloneBackground() throws Exception {
        ActivityLocationSearchBinding binding = Robolectric.buildActivity(LocationSearchActivity.class).setup().get().binding;

        // Upper case input still matches, and the one result gets the standalone row background
        // instead of a position-based one.
        search(binding, "SING");

        assertEquals(1, binding.resultsContainer.getChildCount());
        // The Robolectric shadow records which resource id the row's background drawable was made
        // from.
        assertEquals(R.drawable.app_pref_background,
                shadowOf(binding.resultsContainer.getChildAt(0).getBackground()).getCreatedFromResId());
        // The country alone when the place has no region.
        assertEquals("Singapore", row(binding, 0).locationSubtitle.getText().toString());
    }

    @Test
    public void clearEmptiesTheFieldAndTheList() throws Exception {
        ActivityLocationSearchBinding binding = Robolectric.buildActivity(LocationSearchActivity.class).setup().get().binding;
        search(binding, "par");
        assertEquals(2, binding.resultsContainer.getChildCount());

        // Clearing must empty both the text and the rows, and show the empty state again.
        binding.searchClear.performClick();

        assertEquals("", binding.searchInput.getText().toString());
        assertEquals(0, binding.resultsContainer.getChildCount());
        assertEquals(View.VISIBLE, binding.emptyState.getVisibility());
    }

    @Test
    public void deviceSourceWithoutBackgroundLocationSwitchesWeatherOff() throws Exception {
        SavedLocation place = new SavedLocation("Oslo", "Oslo, Norway", 59.91273, 10.74609);
        // runBlocking waits for the suspend save to finish through its continuation, so the place
        // is stored before the activity reads it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> WidgetTask.STORE.saveSavedLocation(context, place, continuation));
        // Sets the fixed source so the screen shows the fixed-place row.
        prefs.edit().putString("location_source_list", "location_fixed").apply();
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ActivityLocationSearchBinding binding = activity.binding;
        // The fixed source shows its row with the stored place's name.
        waitFor(() -> binding.fixedLocation.locationSubtitle.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, binding.fixedLocation.root.getVisibility());
        assertEquals("Oslo", binding.fixedLocation.locationSubtitle.getText().toString());

        // Choosing the device source without background location permission granted must store the
        // source, turn weather off and leave no weather work queued.
        binding.deviceLocation.root.performClick();
        waitFor(activity::isFinishing);

        assertEquals("location_device", prefs.getString("location_source_list", null));
        assertFalse(prefs.getBoolean("weather_switch", true));
        assertTrue(TestSupport.uniqueWork(context, WEATHER_WORK).isEmpty());
    }
}
