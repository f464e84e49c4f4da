/*
 * Watches player movement and counts the distinct tracked structure instances each player stands
 * inside within a time window. onMove returns at once unless the player crossed into another chunk
 * or world. It resolves configured structure keys through the registry, caching the result per
 * Settings instance. It asks the world which tracked structures touch the new chunk and records a
 * visit for each whose bounding box holds the player. record prunes old visits, ignores repeats,
 * and raises at most one alert per window per player. onQuit drops the per-player history.
 */
package net.syletec.seedveil.listener;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.syletec.seedveil.Messages;
import net.syletec.seedveil.SeedVeilPlugin;
import net.syletec.seedveil.Settings;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Counts how many distinct tracked structures one player enters within a window and alerts the
 * operator team when the threshold is reached.
 *
 * <p>Checks run on {@link PlayerMoveEvent} chunk crossings only, and only when the target chunk is
 * loaded, via {@code World#getStructures(cx, cz, structure)} for that chunk.</p>
 */
public final class StructureMonitor implements Listener {

    /**
     * id identifies one structure instance, type is the configured key, and time is in epoch
     * milliseconds.
     */
    private record Visit(String id, String type, long time) {}

    private record Tracked(Structure structure, String type) {}

    private final SeedVeilPlugin plugin;
    private final Map<UUID, Deque<Visit>> visits = new HashMap<>();
    private final Map<UUID, Long> lastAlert = new HashMap<>();

    /**
     * resolved is rebuilt whenever plugin.settings() returns an object other than resolvedFor. The
     * compare is by identity, so the same instance reuses the cached list.
     */
    private Settings resolvedFor;
    private List<Tracked> resolved = List.of();

    public StructureMonitor(SeedVeilPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Movement inside a chunk pays nothing beyond this compare.
        if (from.getWorld() == to.getWorld()
                && (from.getBlockX() >> 4) == (to.getBlockX() >> 4)
                && (from.getBlockZ() >> 4) == (to.getBlockZ() >> 4)) {
            return;
        }
        Settings settings = plugin.settings();
        if (!settings.monitorEnabled() || settings.trackedStructures().isEmpty()) {
            return;
        }
        Player player = event.getPlayer();
        if (player.hasPermission(SeedVeilPlugin.PERM_BYPASS)) {
            return;
        }
        World world = to.getWorld();
        int cx = to.getBlockX() >> 4;
        int cz = to.getBlockZ() >> 4;
        // Only loaded chunks are looked up.
        if (!world.isChunkLoaded(cx, cz)) {
            return;
        }
        // The position vector is built lazily, only once some tracked structure is found in the
        // chunk.
        Vector position = null;
        for (Tracked tracked : tracked(settings)) {
            for (GeneratedStructure structure : world.getStructures(cx, cz, tracked.structure())) {
                if (position == null) {
                    position = to.toVector();
                }
                BoundingBox box = structure.getBoundingBox();
                // The chunk query returns structures that touch the chunk. Only those whose
                // bounding box contains the player count as a visit.
                if (!box.contains(position)) {
                    continue;
                }
                // Visits are counted per structure, not per chunk.
                String id = world.getKey().asString() + "|" + tracked.type()
                        + "@" + (int) box.getMinX() + "," + (int) box.getMinZ();
                record(player, id, tracked.type(), settings);
            }
        }
    }

    /** Resolves the configured structure keys once per settings instance; unknown keys are skipped with a warning. */
    private List<Tracked> tracked(Settings settings) {
        if (settings != resolvedFor) {
            Registry<Structure> registry =
                    RegistryAccess.registryAccess().getRegistry(RegistryKey.STRUCTURE);
            List<Tracked> list = new ArrayList<>();
            for (String type : settings.trackedStructures()) {
                NamespacedKey key = NamespacedKey.fromString(type);
                // fromString yields null for a malformed key, and registry.get yields null for an
                // unknown one. Both cases are logged and skipped.
                Structure structure = key == null ? null : registry.get(key);
                if (structure != null) {
                    list.add(new Tracked(structure, type));
                } else {
                    plugin.getSLF4JLogger().warn("Unknown structure type in structure-monitor.structures: {}", type);
                }
            }
            resolved = List.copyOf(list);
            resolvedFor = settings;
        }
        return resolved;
    }

    private void record(Player player, String id, String type, Settings settings) {
        long now = System.currentTimeMillis();
        long windowMs = settings.monitorWindowMinutes() * 60_000L;
        Deque<Visit> deque = visits.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());
        // Pruning runs before the duplicate check, so a structure revisited after its earlier
        // visit left the window counts again.
        while (!deque.isEmpty() && deque.peekFirst().time() < now - windowMs) {
            deque.pollFirst();
        }
        for (Visit visit : deque) {
            if (visit.id().equals(id)) {
                return; // already counted inside the window
            }
        }
        deque.addLast(new Visit(id, type, now));
        // Example: with threshold 3, entering a third distinct structure inside the window reaches
        // the alert check.
        if (deque.size() < settings.monitorThreshold()) {
            return;
        }
        Long last = lastAlert.get(player.getUniqueId());
        // As in the command guard, a new alert needs a full window since the last one for this
        // player.
        if (last != null && last > now - windowMs) {
            return;
        }
        lastAlert.put(player.getUniqueId(), now);
        Set<String> types = new LinkedHashSet<>();
        for (Visit visit : deque) {
            // The namespace is stripped, so "minecraft:village_plains" becomes "village_plains". A
            // type without a colon stays whole, since indexOf gives -1 and the substring starts at
            // 0. The LinkedHashSet drops repeated types and keeps first-seen order.
            types.add(visit.type().substring(visit.type().indexOf(':') + 1));
        }
        Component alert = Messages.msg("alert.structure-visits",
                Component.text(player.getName()),
                Component.text(settings.monitorWindowMinutes()),
                Component.text(deque.size()),
                Component.text(String.join(", ", types)));
        Bukkit.broadcast(alert, SeedVeilPlugin.PERM_NOTIFY);
        plugin.getSLF4JLogger().warn(Messages.plain(alert));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clearing both maps stops them growing with departed players, and a rejoining player
        // starts with no visits.
        visits.remove(event.getPlayer().getUniqueId());
        lastAlert.remove(event.getPlayer().getUniqueId());
    }
}
