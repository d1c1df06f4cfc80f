package unnamed;

/** The stored location as the status dialog's buttons read it: the place, and its coordinates as lat and lon. */
public final class WidgetTarget {
   public final LocationData place;
   public final double lat;
   public final double lon;

   public WidgetTarget(LocationData place) {
      this.place = place;
      this.lat = place.getLatitude();
      this.lon = place.getLongitude();
   }
}
