/*
 * Cancels players' commands that match the configured block list and hides single-word blocked
 * labels from the command list sent to clients. Each handler reads settings from the plugin at
 * event time. A blocked attempt appends a timestamp to a per-player deque. When the timestamps
 * inside the probe window reach the threshold, an alert goes to holders of the notify permission,
 * at most once per window. Both per-player maps are keyed by UUID and cleared when the player
 * quits.
 */
package net.syletec.seedveil.listener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.syletec.seedveil.Messages;
import net.syletec.seedveil.SeedVeilPlugin;
import net.syletec.seedveil.Settings;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Blocks seed-leaking commands: cancels them in {@link PlayerCommandPreprocessEvent} and hides
 * single-word labels from the client's command tree via {@link PlayerCommandSendEvent}. Players
 * with {@code seedveil.bypass} are exempt from both.
 * Every blocked attempt increments the probe counter; repeated hits alert the operator team.
 */
public final class CommandGuard implements Listener {

    private final SeedVeilPlugin plugin;
    /**
     * Concurrent maps plus a lock on each deque allow these to be touched from more than one
     * thread.
     */
    private final Map<UUID, Deque<Long>> attempts = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastAlert = new ConcurrentHashMap<>();

    public CommandGuard(SeedVeilPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority lets this cancel before later listeners handle the command. ignoreCancelled
     * skips commands that are already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Settings settings = plugin.settings();
        if (!settings.commandsEnabled() || settings.blockedCommands().isEmpty()) {
            return;
        }
        String normalized = Settings.normalizeCommand(event.getMessage());
        String match = settings.matchBlocked(normalized);
        if (match == null) {
            return;
        }
        Player player = event.getPlayer();
        // The bypass permission is checked only after a match, so ordinary commands never need a
        // permission lookup.
        if (player.hasPermission(SeedVeilPlugin.PERM_BYPASS)) {
            return;
        }
        event.setCancelled(true);
        Messages.send(player, "command-blocked");
        plugin.getSLF4JLogger().info("{} tried a blocked command: /{}", player.getName(), normalized);
        trackAttempt(player, normalized, settings);
    }

    private void trackAttempt(Player player, String command, Settings settings) {
        long now = System.currentTimeMillis();
        // The L makes the multiplication long, for example 30 seconds becomes 30000 ms.
        long windowMs = settings.probeWindowSeconds() * 1000L;
        int count;
        Deque<Long> deque = attempts.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());
        synchronized (deque) {
            // The new timestamp is added before pruning, so count includes this attempt. Example:
            // with a 30 s window and threshold 3, attempts at 0 s, 10 s and 20 s give a count of 3
            // and trigger an alert.
            deque.addLast(now);
            while (!deque.isEmpty() && deque.peekFirst() < now - windowMs) {
                deque.pollFirst();
            }
            count = deque.size();
        }
        if (count < settings.probeThreshold()) {
            return;
        }
        // One alert per window per player.
        Long last = lastAlert.get(player.getUniqueId());
        // A further alert for this player needs a full window to pass since the last one, however
        // many attempts follow.
        if (last != null && last > now - windowMs) {
            return;
        }
        lastAlert.put(player.getUniqueId(), now);
        Component alert = Messages.msg("alert.command-probe",
                Component.text(player.getName()),
                Component.text(settings.probeWindowSeconds()),
                Component.text(count),
                Component.text(command));
        Bukkit.broadcast(alert, SeedVeilPlugin.PERM_NOTIFY);
        plugin.getSLF4JLogger().warn(Messages.plain(alert));
    }

    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        Settings settings = plugin.settings();
        if (!settings.commandsEnabled() || event.getPlayer().hasPermission(SeedVeilPlugin.PERM_BYPASS)) {
            return;
        }
        // Only single-word patterns can be hidden from the client's command list.
        Set<String> singles = new HashSet<>();
        for (String pattern : settings.blockedCommands()) {
            if (!pattern.contains(" ")) {
                singles.add(pattern);
            }
        }
        if (singles.isEmpty()) {
            return;
        }
        event.getCommands().removeIf(command -> {
            String base = command.toLowerCase(Locale.ROOT);
            // A namespaced label such as "minecraft:seed" is compared as "seed". A label ending in
            // ':' is compared whole, because the colon check needs at least one character after
            // it.
            int colon = base.indexOf(':');
            if (colon >= 0 && colon < base.length() - 1) {
                base = base.substring(colon + 1);
            }
            return singles.contains(base);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping both entries keeps the maps from growing with departed players. Counting starts
        // over when the player rejoins.
        attempts.remove(event.getPlayer().getUniqueId());
        lastAlert.remove(event.getPlayer().getUniqueId());
    }
}
