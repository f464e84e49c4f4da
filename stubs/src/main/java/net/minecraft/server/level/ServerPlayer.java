// Paper server stand-in (stubs/, see README): the Minecraft side of a player.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {

  public final ServerGamePacketListenerImpl connection;

  public ServerPlayer(ServerGamePacketListenerImpl connection) {
    this.connection = connection;
  }
}
