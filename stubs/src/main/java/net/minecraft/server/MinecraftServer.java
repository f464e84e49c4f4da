// Paper server stand-in (stubs/, see README): the Minecraft server; its class loader holds the vanilla data (version.json, worldgen).
package net.minecraft.server;

import net.minecraft.server.network.ServerConnectionListener;

public class MinecraftServer {

  private static MinecraftServer server;

  private final ServerConnectionListener connection = new ServerConnectionListener();

  public MinecraftServer() {
    server = this;
  }

  public static MinecraftServer getServer() {
    return server;
  }

  public ServerConnectionListener getConnection() {
    return connection;
  }
}
