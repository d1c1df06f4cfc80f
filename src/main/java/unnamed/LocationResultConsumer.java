package unnamed;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationResultConsumer implements Consumer<Location> {
    public ResultContinuation continuation;

    @Override
    public final void accept(Location location) {
        // A null location (none could be found) resumes with null.
        continuation.resume(location, null);
    }
}
