package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.work.ExistingWorkPolicy;

import com.zalvavan.pimiwidget.ui.AppConfigureActivity;
import com.zalvavan.pimiwidget.ui.WeatherActivity;

/**
 * Action 0 queues a one-time weather fetch and refresh. Every other action opens the configuration
 * screen. The activity field must be set before a click, or onClick fails.
 */
public final class WeatherClickListener implements View.OnClickListener {

    public WeatherActivity activity;
    public final int action;

    public WeatherClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                {
                    PimiWidgetUtils.scheduleUpdate(activity, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.KEEP);
                    return;
                }
            default:
                {
                    activity.startActivity(new Intent(activity, AppConfigureActivity.class));
                    return;
                }
        }
    }
}
