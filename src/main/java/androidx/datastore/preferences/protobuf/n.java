package androidx.datastore.preferences.protobuf;

import unnamed.UrlBuilder;

/** The URL builder's factory under the name the status dialog's map button calls. */
public final class n {
   private n() {
   }

   public static UrlBuilder a(String url) {
      return new UrlBuilder(url);
   }
}
