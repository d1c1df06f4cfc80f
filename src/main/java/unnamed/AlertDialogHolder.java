package unnamed;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/** The shown status dialog: its message is the status text, which the status loader fills once it has read it. */
public final class AlertDialogHolder {
   public final AlertDialog alert;
   public final Status status;

   public AlertDialogHolder(AlertDialog alert) {
      this.alert = alert;
      this.status = new Status();
      this.status.view = alert.findViewById(android.R.id.message);
   }

   public Button getButton(int which) {
      return this.alert.getButton(which);
   }

   public void dismiss() {
      this.alert.dismiss();
   }

   /** The status text and the message view that shows it. */
   public static final class Status {
      public CharSequence text;
      public TextView view;
   }
}
