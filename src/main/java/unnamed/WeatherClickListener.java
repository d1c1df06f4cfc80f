package unnamed;

import android.content.Context;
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
        int action = this.action;
        Context activity = this.activity;
        switch (action) {
            case 0:
                {
                    int value = WeatherActivity.DEFAULT_VALUE;
                    PimiWidgetUtils.scheduleUpdate(activity, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.KEEP);
                    return;
                }
            default:
                {
                    int value = WeatherActivity.DEFAULT_VALUE;
                    activity.startActivity(new Intent(activity, AppConfigureActivity.class));
                    return;
                }
        }
    }
}
