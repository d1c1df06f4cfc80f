package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zalvavan.pimiwidget.R;

/**
 * The views of a weather card (the weather_card layout, included as current_wind, current_humidity, current_uv
 * and current_pressure): its gauge, the scale's low and high labels, the title, the value, its unit and the detail text.
 */
public final class CardBinding {

    public SunImageBinding gauge;
    public TextView lowLabel;
    public TextView highLabel;
    public TextView title;
    public TextView unitText;
    public TextView todayText;
    public TextView detailText;

    public static CardBinding bind(View root) {
        CardBinding binding = new CardBinding();
        binding.gauge = SunImageBinding.bind(require(root, R.id.sun_image));
        binding.lowLabel = (TextView) require(root, R.id.card_low);
        binding.highLabel = (TextView) require(root, R.id.card_high);
        binding.title = (TextView) require(root, R.id.card_title);
        binding.unitText = (TextView) require(root, R.id.card_now);
        binding.todayText = (TextView) require(root, R.id.card_today);
        binding.detailText = (TextView) require(root, R.id.card_detail);
        return binding;
    }

    /** A view below root; a missing one fails with its name, as in WeatherActivity. */
    static View require(View root, int id) {
        View view = ViewFinder.findView(root, id);
        if (view == null) {
            Errors.fail("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
