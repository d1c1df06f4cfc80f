/*
 * Holds the weather screen's views in plain mutable fields that start null and are filled by
 * whoever binds the layout. Nothing here checks that they are set. The four metric cards share
 * CardBinding, while the sun card, current weather and hourly details each have their own binding
 * type.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.search.SearchBar;

/**
 * The views of activity_weather, as WeatherActivity binds them and WeatherCollector reads them.
 */
public final class ActivityBinding {

    public NestedScrollView content;
    public CardBinding humidityCard;
    public CardBinding pressureCard;
    public SunTimesBinding sunCard;
    public CardBinding uvCard;
    public CurrentWeatherBinding currentWeather;
    public CardBinding windCard;
    public RecyclerView dailyForecast;
    public HourlyDetailsBinding hourlyDetails;
    public RecyclerView hourlyForecast;
    /** The no-data panel, shown in place of the content. */
    public LinearLayout noDataPanel;
    public MaterialButton retryButton;
    public TextView noDataInfo;
    public TextView noDataTitle;
    public SearchBar placeBar;
    public CoordinatorLayout root;
    public TextView attribution;
}
