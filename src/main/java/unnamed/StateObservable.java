package unnamed;

import java.util.ArrayList;

/**
 * The sub-screens open in a settings host, one entry per fragment back-stack entry, and the listeners told when
 * that list changes. Both lists are created on first use.
 */
public final class StateObservable {
   public ArrayList listeners;
   public ArrayList states;

   public void setStates(ArrayList states) {
      this.states = states;
      if (this.listeners != null) {
         for (Object listener : this.listeners) {
            ((ConfigListener) listener).onStatesChanged(this);
         }
      }
   }
}
