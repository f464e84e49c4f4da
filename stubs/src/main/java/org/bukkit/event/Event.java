// Paper server stand-in (stubs/, see README): an event; here every event carries the cancel flag.
package org.bukkit.event;

public abstract class Event {

  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancel) {
    cancelled = cancel;
  }
}
