package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.zalvavan.pimiwidget.R;

/**
 * The four stacked images of a gauge (the layouts card_gauge and sun_image, included as sun_image). WeatherActivity
 * reads them as d, f, e and g; WeatherCollector as icon1 to icon4.
 */
public final class SunImageBinding {

    public ImageView d;
    public ImageView e;
    public ImageView f;
    public ImageView g;

    public static SunImageBinding d(View root) {
        SunImageBinding binding = new SunImageBinding();
        binding.d = (ImageView) CardBinding.require(root, R.id.gauge_icon_1);
        binding.e = (ImageView) CardBinding.require(root, R.id.gauge_icon_3);
        binding.f = (ImageView) CardBinding.require(root, R.id.gauge_icon_2);
        binding.g = (ImageView) CardBinding.require(root, R.id.gauge_icon_4);
        return binding;
    }

    public ImageView getIcon1() {
        return d;
    }

    public ImageView getIcon2() {
        return f;
    }

    public ImageView getIcon3() {
        return e;
    }

    public ImageView getIcon4() {
        return g;
    }
}
