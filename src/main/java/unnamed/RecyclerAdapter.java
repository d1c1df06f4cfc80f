/*
 * Shows the weather screen's three lists with one adapter class, whose row layout and binding are
 * chosen by the kind given at construction. ListAdapter holds the submitted items and uses the
 * DiffCallback to work out which rows changed. onCreateViewHolder inflates the same layout for
 * every row of one adapter, since viewType is not consulted. onBindViewHolder casts each item to
 * the kind's type and copies its fields into the row's views, so an item of another type throws
 * ClassCastException when bound.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavan.pimiwidget.R;


/**
 * The rows of the weather screen's lists, by kind: 0 the daily list (DailyForecast), 1 the hourly data bar
 * (HourlyEntry), 2 the hourly list (HourlyForecast).
 */
public final class RecyclerAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Any value other than 0 or 1 takes the hourly list's layout and binding, not just 2.
     */
    public final int kind;

    public RecyclerAdapter(DiffCallback diffCallback, byte kind) {
        super(diffCallback);
        this.kind = kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = kind == 0 ? R.layout.item_daily : kind == 1 ? R.layout.item_data_bar : R.layout.item_hourly;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty subclass. It keeps no view
        // references, so each bind finds its views by id.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        Object item = getItem(position);
        switch (kind) {
            case 0: {
                DailyForecast day = (DailyForecast) item;
                ((ImageView) row.findViewById(R.id.daily_icon)).setImageResource(day.getIconRes());
                ((TextView) row.findViewById(R.id.daily_day)).setText(day.getDay());
                ((TextView) row.findViewById(R.id.daily_high)).setText(day.getHigh());
                ((TextView) row.findViewById(R.id.daily_low)).setText(day.getLow());
                ((TextView) row.findViewById(R.id.daily_probability)).setText(day.getProbability());
                return;
            }
            case 1: {
                HourlyEntry entry = (HourlyEntry) item;
                ((TextView) row.findViewById(R.id.bar_time)).setText(entry.getTime());
                ((TextView) row.findViewById(R.id.bar_value)).setText(entry.getValue());
                ((ImageView) row.findViewById(R.id.bar_icon)).setImageResource(entry.getIconRes());
                // The bar is as high as its share of the tallest, and keeps a sliver when empty.
                View bar = row.findViewById(R.id.bar);
                int full = row.getResources().getDimensionPixelSize(R.dimen.app_data_bar_height);
                // For example, level 0.5 with a full height of 120 px gives 60 px. Level 0.004
                // gives 0.48, which is cut to 0 and raised to 1.
                bar.getLayoutParams().height = Math.max(1, (int) (entry.getLevel() * full));
                // A colour of 0 leaves the bar's background as it is.
                if (entry.getColor() != 0) {
                    bar.setBackgroundColor(entry.getColor());
                }
                // Set on the whole row, so accessibility services read the entry as one item.
                row.setContentDescription(entry.getDescription());
                return;
            }
            default: {
                HourlyForecast hour = (HourlyForecast) item;
                ((ImageView) row.findViewById(R.id.hourly_icon)).setImageResource(hour.getIconRes());
                ((TextView) row.findViewById(R.id.hourly_time)).setText(hour.getTime());
                ((TextView) row.findViewById(R.id.hourly_temp)).setText(hour.getTemperature());
                ((TextView) row.findViewById(R.id.hourly_probability)).setText(hour.getProbability());
                ((TextView) row.findViewById(R.id.hourly_amount)).setText(hour.getAmount());
            }
        }
    }
}
