package net.syletec.seedveil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Snapshot of the values of {@code config.yml} that are needed at runtime, exchanged
 * atomically as a whole on reload. */
public record Settings(
    boolean hashedSeed,
    boolean commandsEnabled,
    List<String> blockedCommands,
    int probeThreshold,
    int probeWindowSeconds,
    boolean monitorEnabled,
    int monitorThreshold,
    int monitorWindowMinutes,
    Set<String> trackedStructures,
    int maxRegionFilesWithoutConfirm) {

  public static Settings from(FileConfiguration c) {
    final List<String> blocked = new ArrayList<>();
    for (String raw : c.getStringList("commands.blocked")) {
      final String normalized = normalizeCommand(raw);
      if (!normalized.isEmpty()) {
        blocked.add(normalized);
      }
    }
    final Set<String> tracked = new HashSet<>();
    for (String raw : c.getStringList("structure-monitor.structures")) {
      final String key = raw.trim().toLowerCase(Locale.ROOT);
      if (!key.isEmpty()) {
        // Bare names get the minecraft namespace, e.g. "Village" becomes "minecraft:village".
        tracked.add(key.contains(":") ? key : "minecraft:" + key);
      }
    }
    final ConfigurationSection probe = c.getConfigurationSection("commands.probe-alert");
    return new Settings(
        c.getBoolean("hashed-seed.enabled", true),
        c.getBoolean("commands.enabled", true),
        List.copyOf(blocked),
        Math.max(1, probe == null ? 5 : probe.getInt("threshold", 5)),
        Math.max(1, probe == null ? 30 : probe.getInt("window-seconds", 30)),
        c.getBoolean("structure-monitor.enabled", true),
        Math.max(1, c.getInt("structure-monitor.threshold", 5)),
        Math.max(1, c.getInt("structure-monitor.window-minutes", 30)),
        Set.copyOf(tracked),
        Math.max(0, c.getInt("scramble.max-region-files-without-confirm", 16)));
  }

  private static final Pattern WHITESPACE = Pattern.compile("\\s+");

  /** Normalization: lowercase, without leading slash, collapsed spaces and namespace prefix on the command root. */
  public static String normalizeCommand(String input) {
    String s = input.trim();
    if (s.startsWith("/")) {
      s = s.substring(1);
    }
    String[] parts = WHITESPACE.split(s.trim().toLowerCase(Locale.ROOT));
    // An empty input splits into a single empty part.
    if (parts.length == 0 || parts[0].isEmpty()) {
      return "";
    }
    final int colon = parts[0].indexOf(':');
    // Without the `colon < length - 1` check, input like "minecraft:" or ":" would be
    // truncated to an empty root, producing a command that starts with a single space.
    if (colon >= 0 && colon < parts[0].length() - 1) {
      // Only the command root loses its namespace, e.g. "/Minecraft:TP  a" becomes "tp a".
      parts[0] = parts[0].substring(colon + 1);
    }
    return String.join(" ", parts);
  }

  /** Returns the matching blocklist pattern for a normalized command, or {@code null}. */
  public String matchBlocked(String normalized) {
    for (final String pattern : blockedCommands) {
      // The space keeps "tp" from matching "tpa" while still matching "tp x".
      if (normalized.equals(pattern) || normalized.startsWith(pattern + " ")) {
        return pattern;
      }
    }
    return null;
  }
}
