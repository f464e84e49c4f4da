/*
 * Checks the scramble command. A world with many region files needs confirmation, a confirmed run
 * writes every world's structure keys and Paper's feature seed flag while keeping the other keys,
 * and a failed write is reported and frees the command.
 */
package net.syletec.seedveil.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.syletec.seedveil.ServerTest;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigScramblerTest extends ServerTest {

  @Test
  void scrambleAsksForConfirmAboveTheThresholdThenWritesEveryWorld() throws Exception {
    // Nine .mca files in each of two region folders give 18, enough to make the command ask for
    // confirmation first.
    for (String region : new String[] {"world/region", "world_nether/DIM-1/region"}) {
      Files.createDirectories(Path.of(region));
      for (int i = 0; i < 9; i++) {
        Files.createFile(Path.of(region, "r." + i + ".0.mca"));
      }
    }
    Files.writeString(Path.of("spigot.yml"), "settings:\n  debug: true\n");
    Files.createDirectories(Path.of("config"));
    Files.writeString(Path.of("config/paper-world-defaults.yml"), "chunks:\n  max-auto-save-chunks-per-tick: 24\n");

    run("seedveil scramble");
    assertTrue(last().contains("18 region files exist"), last());
    // An unconfirmed run leaves spigot.yml untouched.
    assertEquals("settings:\n  debug: true\n", Files.readString(Path.of("spigot.yml")));

    run("seedveil scramble confirm");
    // 63 is 21 structure keys times the three worlds world, world_nether and world_the_end.
    assertEquals("[SeedVeil] Scrambled 63 structure seed keys. Restart the server to apply them.", last());
    final YamlConfiguration spigot = YamlConfiguration.loadConfiguration(new File("spigot.yml"));
    assertTrue(spigot.getBoolean("settings.debug", false));
    for (String world : new String[] {"world", "world_nether", "world_the_end"}) {
      assertEquals(ConfigScrambler.STRUCTURE_KEYS.size(), spigot.getConfigurationSection("world-settings." + world).getKeys(false).size());
    }
    final YamlConfiguration paper = YamlConfiguration.loadConfiguration(new File("config/paper-world-defaults.yml"));
    assertTrue(paper.getBoolean("feature-seeds.generate-random-seeds-for-all", false));
    // Keys already present in both files stay after the write.
    assertEquals(24, paper.getInt("chunks.max-auto-save-chunks-per-tick", 0));

    // A second confirmed run draws fresh random values instead of keeping the earlier ones.
    run("seedveil scramble confirm");
    assertNotEquals(spigot.get("world-settings.world.seed-stronghold"),
        YamlConfiguration.loadConfiguration(new File("spigot.yml")).get("world-settings.world.seed-stronghold"));
  }

  @Test
  void aFailedWriteAnswersFailedAndFreesTheCommand() throws Exception {
    // A directory named spigot.yml makes the save fail, which must produce the failure reply.
    Files.createDirectories(Path.of("spigot.yml"));
    run("seedveil scramble");
    assertEquals("[SeedVeil] Could not write the server config files; see the server log.", last());
    Files.delete(Path.of("spigot.yml"));
    // Without region files no confirmation is asked, and the freed command now succeeds.
    run("seedveil scramble");
    assertTrue(last().startsWith("[SeedVeil] Scrambled 63"), last());
    // A missing Paper defaults file is not created.
    assertTrue(Files.notExists(Path.of("config/paper-world-defaults.yml")));
  }
}
