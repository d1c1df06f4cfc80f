/*
 * Passes geocoder results to the stored callback as the locality of the address
 * ListUtils.firstOrNull picks, or null when there is none.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

public final class GeocodeCallbackAdapter implements Geocoder.GeocodeListener {
    public ResultContinuation callback;

    @Override
    public final void onGeocode(List<Address> addresses) {
        Address address = (Address) ListUtils.firstOrNull(addresses);
        callback.resume(address != null ? address.getLocality(): null, null);
    }
}
