// Paper server stand-in (stubs/, see README): a loaded world; it generates no terrain, only holds the structures placed from the console.
package org.bukkit;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.BoundingBox;

public final class World {

  /** Chunks this far from an online player, in chunks, are loaded. */
  private static final int VIEW_DISTANCE = 8;

  private final Server server;
  private final String name;
  private final File folder;
  private final long hashedSeed;
  /** Host side: the structures that generation placed. */
  public final List<GeneratedStructure> structures = new ArrayList<>();

  World(Server server, String name) throws GeneralSecurityException {
    this.server = server;
    this.name = name;
    this.folder = new File(name);
    folder.mkdirs();
    final long seed = new SecureRandom().nextLong();
    // What a client is sent instead of the seed: the first 8 bytes of its SHA-256.
    hashedSeed = ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(8).putLong(seed).array())).getLong();
  }

  public long hashedSeed() {
    return hashedSeed;
  }

  public File getWorldFolder() {
    return folder;
  }

  public NamespacedKey getKey() {
    return new NamespacedKey(NamespacedKey.MINECRAFT, name);
  }

  /**
   * Counts a chunk loaded only while an online player here is within 8 chunks on both axes; Paper
   * reports the chunk's actual load state.
   */
  public boolean isChunkLoaded(int cx, int cz) {
    for (Player player : server.getOnlinePlayers()) {
      final Location at = player.getLocation();
      if (at.getWorld() == this && Math.abs((at.getBlockX() >> 4) - cx) <= VIEW_DISTANCE
          && Math.abs((at.getBlockZ() >> 4) - cz) <= VIEW_DISTANCE) {
        return true;
      }
    }
    return false;
  }

  public Collection<GeneratedStructure> getStructures(int cx, int cz, Structure structure) {
    final BoundingBox chunk = new BoundingBox(cx << 4, -64, cz << 4, (cx << 4) + 16, 320, (cz << 4) + 16);
    return structures.stream().filter(s -> s.getStructure() == structure && s.getBoundingBox().overlaps(chunk)).toList();
  }
}
