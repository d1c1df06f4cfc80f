package unnamed;

/** What a settings host shares with the screens it shows. */
public final class AppComponent {
   public final StateObservable observable = new StateObservable();
}
