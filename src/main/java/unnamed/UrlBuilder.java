package unnamed;

import io.ktor.http.ParametersBuilder;
import io.ktor.http.URLBuilder;
import io.ktor.http.URLUtilsKt;

/** ktor's URL builder with its query parameters and encoded fragment as fields, as the map button fills them. */
public final class UrlBuilder {
   private final URLBuilder builder;
   public final ParametersBuilder query;
   public String fragment = "";

   public UrlBuilder(String url) {
      this.builder = URLUtilsKt.URLBuilder(url);
      this.query = this.builder.getParameters();
   }

   @Override
   public String toString() {
      this.builder.setEncodedFragment(this.fragment);
      return this.builder.buildString();
   }
}
