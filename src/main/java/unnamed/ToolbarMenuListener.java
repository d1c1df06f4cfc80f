package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.ui.WeatherActivity;

/**
 * The weather screen's place bar menu (its settings item opens the app settings, WeatherClickListener's other
 * action) and the window insets of its edge-to-edge root, which it pads by the system bars.
 */
public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener, OnApplyWindowInsetsListener {

    public WeatherActivity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_settings) {
            return false;
        }
        WeatherClickListener settings = new WeatherClickListener(1);
        settings.activity = activity;
        settings.onClick(null);
        return true;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
