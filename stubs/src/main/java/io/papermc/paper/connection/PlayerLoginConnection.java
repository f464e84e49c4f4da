// Paper server stand-in (stubs/, see README): the connection of a client that logs in.
package io.papermc.paper.connection;

import java.net.InetSocketAddress;

public final class PlayerLoginConnection {

  private final InetSocketAddress address;

  public PlayerLoginConnection(InetSocketAddress address) {
    this.address = address;
  }

  public InetSocketAddress getClientAddress() {
    return address;
  }
}
