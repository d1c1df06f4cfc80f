package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvavan.pimiwidget.settings.WidgetPreviewPreference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows a stored style choice in the preview and on the widget. Kind 0: a widget theme chosen; kind 1: the
 * transparency slider moved.
 */
public final class PreviewUpdater implements Function1<Object, Unit>, SliderValueListener {
   public WidgetPreviewPreference preview;
   public final int kind;

   public PreviewUpdater(byte kind) {
      this.kind = kind;
   }

   @Override
   public Unit invoke(Object theme) {
      switch (this.kind) {
         case 0:
            update(this.preview);
            return Unit.INSTANCE;
         default:
            return Errors.noWhenBranch();
      }
   }

   @Override
   public void onValueChange(int value) {
      switch (this.kind) {
         case 1:
            update(this.preview);
            return;
         default:
            Errors.noWhenBranch();
      }
   }

   public static void update(WidgetPreviewPreference preview) {
      if (preview != null) {
         preview.refresh();
         redrawWidgets(preview.getContext());
      }
   }

   /**
    * Redraws every widget instance once the change being made is stored: a preference's change listener runs
    * before its value is stored.
    */
   public static void redrawWidgets(Context context) {
      Context appContext = context.getApplicationContext();
      new Handler(Looper.getMainLooper()).post(() -> WidgetUpdater.updateAllWidgets(appContext));
   }
}
