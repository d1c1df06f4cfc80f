package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.zalvavan.pimiwidget.R;

/**
 * The four stacked images of a gauge (the layouts card_gauge and sun_image, included as sun_image), named by their
 * ids gauge_icon_1 to gauge_icon_4. Icon 1 is the background in both layouts; on a card (card_gauge) icon 3 is
 * the level, icon 2 the marker and icon 4 the cover, on the sun card (sun_image) icon 2 is the level, icon 3 the
 * cover and icon 4 the sun.
 */
public final class SunImageBinding {

    public ImageView icon1;
    public ImageView icon3;
    public ImageView icon2;
    public ImageView icon4;

    public static SunImageBinding bind(View root) {
        SunImageBinding binding = new SunImageBinding();
        binding.icon1 = (ImageView) CardBinding.require(root, R.id.gauge_icon_1);
        binding.icon3 = (ImageView) CardBinding.require(root, R.id.gauge_icon_3);
        binding.icon2 = (ImageView) CardBinding.require(root, R.id.gauge_icon_2);
        binding.icon4 = (ImageView) CardBinding.require(root, R.id.gauge_icon_4);
        return binding;
    }
}
