// Paper server stand-in (stubs/, see README): the static access to the running server.
package org.bukkit;

import net.kyori.adventure.text.Component;

public final class Bukkit {

  private static Server server;

  private Bukkit() {
  }

  static void setServer(Server running) {
    server = running;
  }

  public static Server getServer() {
    return server;
  }

  public static int broadcast(Component message, String permission) {
    return server.broadcast(message, permission);
  }
}
