package unnamed;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of the hourly_details include: the four metric buttons, the data bar and its caption, unit and value.
 * WeatherCollector reads the buttons in the order of the metrics (rain, snow, humidity, UV index).
 */
public final class HourlyDetailsBinding {

    public MaterialButton a;
    public MaterialButton b;
    public MaterialButton c;
    public MaterialButton d;
    public RecyclerView e;
    public TextView f;
    public TextView g;
    public TextView h;

    public MaterialButton getFirstButton() {
        return b;
    }

    public MaterialButton getSecondButton() {
        return c;
    }

    public MaterialButton getThirdButton() {
        return a;
    }

    public MaterialButton getFourthButton() {
        return d;
    }
}
