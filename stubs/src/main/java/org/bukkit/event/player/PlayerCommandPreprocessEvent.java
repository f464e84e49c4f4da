// Paper server stand-in (stubs/, see README): fired before a player's command runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerCommandPreprocessEvent extends PlayerEvent {

  private final String message;

  public PlayerCommandPreprocessEvent(Player player, String message) {
    super(player);
    this.message = message;
  }

  /** The command as typed, with its slash. */
  public String getMessage() {
    return message;
  }
}
