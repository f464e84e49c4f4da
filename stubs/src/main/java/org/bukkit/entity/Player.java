// Paper server stand-in (stubs/, see README): an online player; what reaches its client is printed and kept.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

  private final String name;
  private final Locale locale;
  private final Set<String> permissions;
  /** Host side: where the player stands, and what its client received. */
  public Location location;
  public final List<String> messages = new ArrayList<>();
  public final List<Long> seeds = new ArrayList<>();
  public List<String> commands = List.of();

  public Player(String name, Locale locale, Set<String> permissions, Location location) {
    this.name = name;
    this.locale = locale;
    this.permissions = permissions;
    this.location = location;
  }

  public String getName() {
    return name;
  }

  /** The offline-mode id, derived from the name. */
  public UUID getUniqueId() {
    // Always the offline-mode id here, while Paper in online mode gives the account's own id.
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  public Location getLocation() {
    return location;
  }

  @Override
  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  @Override
  public void sendMessage(Component message) {
    final String text = Server.render(message, locale);
    messages.add(text);
    System.out.println("[to " + name + "] " + text);
  }
}
