package unnamed;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of the hourly_details include: the four metric buttons, the data bar and its caption, unit and value.
 */
public final class HourlyDetailsBinding {

    public MaterialButton humidityButton;
    public MaterialButton rainButton;
    public MaterialButton snowButton;
    public MaterialButton uvIndexButton;
    public RecyclerView dataBar;
    public TextView captionText;
    public TextView unitText;
    public TextView valueText;
}
