package unnamed;

/**
 * The same failure helpers as {@link Errors}, under the names the screens and preferences call.
 */
public final class ErrorHandler {
   private ErrorHandler() {
   }

   public static <T> T fail(String message) {
      return Errors.fail(message);
   }

   public static <T> T g(String message) {
      return Errors.fail(message);
   }

   public static <T> T illegalState(String message) {
      return Errors.illegalState(message);
   }

   public static <T> T p() {
      return Errors.noWhenBranch();
   }

   public static <T> T throwNoWhenBranchMatched() {
      return Errors.noWhenBranch();
   }

   /** Not generic: the weather screen's Kotlin code calls it as a statement, where no type could be inferred. */
   public static Void unexpectedBranch() {
      return Errors.noWhenBranch();
   }

   public static <T> T unexpectedCase() {
      return Errors.noWhenBranch();
   }
}
