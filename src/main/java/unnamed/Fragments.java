package unnamed;

import java.nio.charset.StandardCharsets;

import io.ktor.http.CodecsKt;

/** A URL fragment encoded as ktor's URL builder encodes it. */
public final class Fragments {
   private Fragments() {
   }

   public static String of(String fragment) {
      return CodecsKt.encodeURLQueryComponent(fragment, false, false, StandardCharsets.UTF_8);
   }
}
