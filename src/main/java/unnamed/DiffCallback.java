package unnamed;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Tells the weather screen's list rows apart, by the kind of RecyclerAdapter it serves: 0 days (DailyForecast),
 * 1 data bars (HourlyEntry), 2 hours (HourlyForecast). A row stays the same row while its day or hour does.
 */
public final class DiffCallback extends DiffUtil.ItemCallback<Object> {

    public final int kind;

    public DiffCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 0:
                return ((DailyForecast) oldItem).getDay().equals(((DailyForecast) newItem).getDay());
            case 1:
                return ((HourlyEntry) oldItem).getTime().equals(((HourlyEntry) newItem).getTime());
            default:
                return ((HourlyForecast) oldItem).getTime().equals(((HourlyForecast) newItem).getTime());
        }
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return oldItem.equals(newItem);
    }
}
