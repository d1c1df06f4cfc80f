package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvavan.pimiwidget.ui.LocationSearchActivity;
import com.zalvavan.pimiwidget.ui.WeatherActivity;

/**
 * The weather screen's clicks, by kind: 0 the place bar opens the location screen, 1 the attribution opens the
 * forecast provider's site, 2 the retry button queues a weather fetch (WeatherClickListener's action 0).
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final int kind;
    public WeatherActivity activity;

    public ActivityClickListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(activity, LocationSearchActivity.class));
                return;
            case 1:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://open-meteo.com/")));
                return;
            case 2:
                WeatherClickListener retry = new WeatherClickListener(0);
                retry.activity = activity;
                retry.onClick(view);
                return;
            default:
                Errors.noWhenBranch();
        }
    }
}
