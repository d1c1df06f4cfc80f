package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.search.SearchBar;

/**
 * The views of activity_weather, as WeatherActivity binds them (fields a to q). WeatherCollector reads the same
 * views under the readable names below.
 */
public final class ActivityBinding {

    public NestedScrollView a;
    public CardBinding b;
    public CardBinding c;
    public SunTimesBinding d;
    public CardBinding e;
    /** The current-weather holder. */
    public LazyState f;
    public CardBinding g;
    public RecyclerView h;
    public HourlyDetailsBinding i;
    public RecyclerView j;
    public LinearLayout k;
    public MaterialButton l;
    public TextView m;
    public TextView n;
    public SearchBar o;
    public CoordinatorLayout p;
    public TextView q;

    public NestedScrollView getContent() {
        return a;
    }

    public CardBinding getHumidityCard() {
        return b;
    }

    public CardBinding getPressureCard() {
        return c;
    }

    public SunTimesBinding getSunCard() {
        return d;
    }

    public CardBinding getUvCard() {
        return e;
    }

    public LazyState getCurrentView() {
        return f;
    }

    public CardBinding getWindCard() {
        return g;
    }

    public HourlyDetailsBinding getMetricButtons() {
        return i;
    }

    /** The no-data panel, shown in place of the content. */
    public LinearLayout getProgress() {
        return k;
    }

    public MaterialButton getRetryButton() {
        return l;
    }

    public TextView getEmptyBody() {
        return m;
    }

    public TextView getEmptyTitle() {
        return n;
    }

    public SearchBar getLocationView() {
        return o;
    }
}
