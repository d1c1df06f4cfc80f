package unnamed;

import android.view.View;

import com.zalvavan.pimiwidget.settings.LongPressPreference;

/** Hands a long press on the row of a {@link LongPressPreference} to its long-press action. */
public final class LongPressClickListener implements View.OnLongClickListener {
   public LongPressPreference owner;

   @Override
   public boolean onLongClick(View view) {
      LongPressAction action = this.owner.longPressAction;
      return action != null && action.onLongPress(this.owner);
   }
}
