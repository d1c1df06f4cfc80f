package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalvavan.pimiwidget.R;

/**
 * Asks for one runtime permission at a time for a fragment. When the system asks for a rationale, a dialog
 * explains the request first. When the permission is refused for good, a dialog with the settings message (if
 * any) leads to the app's system settings. The result goes to the request's callback, or else to the one given
 * here.
 */
public final class PermissionHelper {
   public final Fragment fragment;
   public final PermissionCallback defaultCallback;
   public final ActivityResultLauncher<String> launcher;
   public PermissionCallback callback;
   public String permission;
   public String title;
   public String settingsMessage;

   public PermissionHelper(Fragment fragment, PermissionCallback defaultCallback) {
      this.fragment = fragment;
      this.defaultCallback = defaultCallback;
      this.callback = defaultCallback;
      // Registered while the fragment is constructed: the result API refuses it once the fragment is created.
      this.launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onResult);
   }

   public void requestPermission(String permission, String title, String message, String settingsMessage, PermissionCallback callback) {
      this.permission = permission;
      this.title = title;
      this.settingsMessage = settingsMessage;
      this.callback = callback != null ? callback : this.defaultCallback;
      if (this.fragment.shouldShowRequestPermissionRationale(permission)) {
         // Not cancelable: OK asks for the permission, cancel leaves it.
         new AlertDialog.Builder(this.fragment.requireContext())
               .setTitle(title)
               .setMessage(message)
               .setCancelable(false)
               .setPositiveButton(R.string.config_alert_button_ok, (dialog, which) -> this.launcher.launch(permission))
               .setNegativeButton(R.string.config_alert_button_cancel, null)
               .show();
         return;
      }
      this.launcher.launch(permission);
   }

   public void onResult(boolean granted) {
      // Refused with no rationale to show: the system will not ask again.
      if (!granted && this.settingsMessage != null && !this.fragment.shouldShowRequestPermissionRationale(this.permission)) {
         new AlertDialog.Builder(this.fragment.requireContext())
               .setTitle(this.title)
               .setMessage(this.settingsMessage)
               .setPositiveButton(R.string.config_alert_button_ok, (dialog, which) -> this.fragment.startActivity(
                     new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                           Uri.fromParts("package", this.fragment.requireContext().getPackageName(), null))))
               .setNegativeButton(R.string.config_alert_button_cancel, null)
               .show();
      }
      // Handed on once the launcher is done with this result: a request made while it is being delivered
      // would not get its own result.
      PermissionCallback callback = this.callback;
      new Handler(Looper.getMainLooper()).post(() -> callback.onResult(granted));
   }
}
