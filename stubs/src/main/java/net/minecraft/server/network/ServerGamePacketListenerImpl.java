// Paper server stand-in (stubs/, see README): a player's game packet listener.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {

  public final Connection connection;

  public ServerGamePacketListenerImpl(Connection connection) {
    this.connection = connection;
  }
}
