// Paper server stand-in (stubs/, see README): fired off the main thread while a client logs in.
package org.bukkit.event.player;

import io.papermc.paper.connection.PlayerLoginConnection;
import org.bukkit.event.Event;

public final class AsyncPlayerPreLoginEvent extends Event {

  private final PlayerLoginConnection connection;

  public AsyncPlayerPreLoginEvent(PlayerLoginConnection connection) {
    this.connection = connection;
  }

  public PlayerLoginConnection getConnection() {
    return connection;
  }
}
