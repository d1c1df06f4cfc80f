package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zalvavan.pimiwidget.R;

/**
 * The views of a weather card (the weather_card layout, included as current_wind, current_humidity, current_uv
 * and current_pressure): its gauge, the scale's low and high labels, the title, the now, today and detail texts.
 */
public final class CardBinding {

    public SunImageBinding a;
    public TextView b;
    public TextView c;
    public TextView d;
    public TextView e;
    public TextView f;
    public TextView g;

    public static CardBinding a(View root) {
        CardBinding binding = new CardBinding();
        binding.a = SunImageBinding.d(require(root, R.id.sun_image));
        binding.b = (TextView) require(root, R.id.card_low);
        binding.c = (TextView) require(root, R.id.card_high);
        binding.d = (TextView) require(root, R.id.card_title);
        binding.e = (TextView) require(root, R.id.card_now);
        binding.f = (TextView) require(root, R.id.card_today);
        binding.g = (TextView) require(root, R.id.card_detail);
        return binding;
    }

    /** A view below root; a missing one fails with its name, as in WeatherActivity. */
    static View require(View root, int id) {
        View view = ViewFinder.findView(root, id);
        if (view == null) {
            ErrorHandler.g("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
