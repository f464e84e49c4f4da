// Paper server stand-in (stubs/, see README): lists the open client connections.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.Connection;

public final class ServerConnectionListener {

  private final List<Connection> connections = Collections.synchronizedList(new ArrayList<>());

  public List<Connection> getConnections() {
    return connections;
  }
}
