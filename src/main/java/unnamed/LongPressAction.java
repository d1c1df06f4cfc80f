package unnamed;

import com.zalvavan.pimiwidget.settings.LongPressPreference;

/** What a long press on a {@link LongPressPreference} row does; true when it was handled. */
public interface LongPressAction {
   boolean onLongPress(LongPressPreference preference);
}
