package unnamed;

import kotlin.NoWhenBranchMatchedException;

/**
 * The failure helpers of the program's code: each throws the exception its name says. They are declared to
 * return any type so that Kotlin callers can use them where a value is expected.
 */
public final class Errors {
   private Errors() {
   }

   /** A required view is missing from an inflated layout, as a view binding reports it. */
   public static <T> T fail(String message) {
      throw new NullPointerException(message);
   }

   public static <T> T illegalArgument(String message) {
      throw new IllegalArgumentException(message);
   }

   public static <T> T illegalState(String message) {
      throw new IllegalStateException(message);
   }

   public static <T> T noWhenBranch() {
      throw new NoWhenBranchMatchedException();
   }
}
