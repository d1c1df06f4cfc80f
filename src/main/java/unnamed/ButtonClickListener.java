/*
 * Turns a click on a status-dialog button into a web link: it reads the stored location, asks the
 * settings fragment to open the link, then dismisses the dialog. Mode 0 builds an OpenStreetMap
 * link, and every other mode opens the forecast request built for the location's place in
 * "iso8601" form. The one-argument constructor leaves fragment, dialog and location null, so they
 * must be assigned before a click.
 */
package unnamed;

import android.view.View;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

public final class ButtonClickListener implements View.OnClickListener {

    public AlertDialogHolder dialog;
    public WidgetSettingsFragment fragment;
    public WidgetTarget location;
    /**
     * Fixed at construction; 0 picks the map link and any other value picks the forecast link.
     */
    public final int mode;

    public ButtonClickListener(int mode) {
        this.mode = mode;
    }

    /** A button of the status dialog: the fragment opens the link for the stored location, then the dialog closes. */
    public ButtonClickListener(int mode, WidgetSettingsFragment fragment, AlertDialogHolder dialog, LocationData location) {
        this(mode);
        this.fragment = fragment;
        this.dialog = dialog;
        this.location = new WidgetTarget(location);
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
            case 0: {
                final WidgetSettingsFragment settingsFragment = this.fragment;
                final AlertDialogHolder alertDialog = this.dialog;
                final WidgetTarget target = this.location;

                UrlBuilder url = new UrlBuilder("https://www.openstreetmap.org");
                url.query.append("mlat", String.valueOf(target.lat));
                url.query.append("mlon", String.valueOf(target.lon));
                // For lat 59.9 and lon 10.7 the query carries mlat=59.9 and mlon=10.7, and the
                // fragment becomes map=13/59.9/10.7, centring the map at zoom 13 on the marker.
                url.fragment = Fragments.of("map=13/" + target.lat + "/" + target.lon);
                settingsFragment.openUrl(url.toString());
                // The dialog closes only after the link was handed to the fragment.
                alertDialog.dismiss();
                return;
            }
            default: {
                final WidgetSettingsFragment settingsFragment = this.fragment;
                final AlertDialogHolder alertDialog = this.dialog;
                settingsFragment.openUrl(PimiWidgetUtils.buildForecastRequest(this.location.place, "iso8601").toString());
                alertDialog.dismiss();
                return;
            }
        }
    }
}
