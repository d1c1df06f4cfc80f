package unnamed;

import android.app.AlarmManager;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvavan.pimiwidget.R;

import java.time.LocalDate;
import java.util.Locale;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/**
 * Lays an activity out edge to edge before its content is set; each screen then pads its views by the window
 * insets.
 */
public final class ThemeApplier {
   private ThemeApplier() {
   }

   public static void applyTheme(ComponentActivity activity) {
      EdgeToEdge.enable(activity);
   }

    /**
     * Colours the widget's texts, icons and background from the settings, and fills the alarm
     * slot: the next alarm when permanent_alarm asks for it, or alarm_switch does and no birthday
     * is shown; else today's birthday when there is one.
     */
    public static void applyTheme(Context context, RemoteViews views, WidgetSettings data) {
        ColorPalette palette = new ColorPalette(data.widgetLayout);
        int textColor = context.getColor(palette.textColor(data.textColor, data.colorScheme));
        for (int id : new int[]{R.id.widget_date_text, R.id.widget_temp_text, R.id.widget_aux_text,
                R.id.widget_alarm_text, R.id.widget_birthday_text, R.id.widget_aux_text_sep}) {
            views.setTextColor(id, textColor);
        }
        int iconColor = context.getColor(data.iconColor == IconColor.DARK ? R.color.widget_text_dark : R.color.widget_text_light);
        views.setInt(R.id.widget_alarm_icon, "setColorFilter", iconColor);
        views.setInt(R.id.widget_birthday_icon, "setColorFilter", iconColor);
        // Only the solid layout has a background; the others sit on the wallpaper.
        Integer background = palette.backgroundColor(data.colorScheme);
        if (background != null) {
            views.setInt(R.id.widget_background, "setColorFilter", context.getColor(background));
            views.setInt(R.id.widget_background, "setImageAlpha", data.backgroundAlpha);
        }

        AlarmManager.AlarmClockInfo alarm = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        String birthday = data.birthdayEnabled ? currentBirthday(context) : null;
        boolean showAlarm = alarm != null && (data.permanentAlarm || (data.alarmEnabled && birthday == null));
        views.setViewVisibility(R.id.widget_alarm, showAlarm ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_birthday, !showAlarm && birthday != null ? View.VISIBLE : View.GONE);
        if (showAlarm) {
            String skeleton = DateFormat.is24HourFormat(context) ? "EHm" : "Ehma";
            views.setTextViewText(R.id.widget_alarm_text, DateFormat.format(
                    DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), alarm.getTriggerTime()));
        } else if (birthday != null) {
            views.setTextViewText(R.id.widget_birthday_text, birthday);
        }
    }

    /**
     * Today's birthday to show: each tap on it (PimiWidget's dismiss counter for today) moves on to
     * the next name, and after the last one none is shown.
     */
    static String currentBirthday(Context context) {
        Birthdays birthdays = WidgetTask.loadStoredBirthdays(context);
        LocalDate today = LocalDate.now();
        if (birthdays == null || birthdays.getMonth() != today.getMonthValue() || birthdays.getDay() != today.getDayOfMonth()) {
            return null;
        }
        int hash = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getInt("birthday_dismiss_hash", 0);
        int dismissed = hash / 10 == today.getDayOfMonth() ? hash % 10 : 0;
        return dismissed < birthdays.getNames().size() ? birthdays.getNames().get(dismissed) : null;
    }
}
