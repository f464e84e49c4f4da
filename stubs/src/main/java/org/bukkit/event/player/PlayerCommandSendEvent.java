// Paper server stand-in (stubs/, see README): fired before the command labels are sent to a client.
package org.bukkit.event.player;

import java.util.Collection;
import org.bukkit.entity.Player;

public final class PlayerCommandSendEvent extends PlayerEvent {

  private final Collection<String> commands;

  public PlayerCommandSendEvent(Player player, Collection<String> commands) {
    super(player);
    this.commands = commands;
  }

  /** Mutable: what is removed is not sent. */
  public Collection<String> getCommands() {
    return commands;
  }
}
