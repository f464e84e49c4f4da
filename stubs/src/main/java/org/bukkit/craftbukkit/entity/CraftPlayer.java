// Paper server stand-in (stubs/, see README): the player as the server runs it, with its Minecraft side.
package org.bukkit.craftbukkit.entity;

import java.util.Locale;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class CraftPlayer extends Player {

  private final ServerPlayer handle;

  public CraftPlayer(String name, Locale locale, Set<String> permissions, ServerPlayer handle, Location location) {
    super(name, locale, permissions, location);
    this.handle = handle;
  }

  public ServerPlayer getHandle() {
    return handle;
  }
}
