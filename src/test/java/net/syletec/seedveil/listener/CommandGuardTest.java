/*
 * Checks command blocking. This covers how typed commands are normalized and matched, the bypass
 * and notify permissions, the alert after repeated attempts, and the removal of blocked labels
 * from a player's command list.
 */
package net.syletec.seedveil.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.syletec.seedveil.ServerTest;
import net.syletec.seedveil.Settings;

import org.junit.jupiter.api.Test;

class CommandGuardTest extends ServerTest {

  private static final String BLOCKED = "[SeedVeil] This command is disabled on this server.";

  @Test
  void blockedCommandsAreCancelledUnlessBypassed() {
    run("join Alex", "join Op en_US seedveil.bypass");
    // The namespace prefix and letter case are ignored, and a multi-word command is blocked by a
    // matching default pattern; seedx is only unknown, because matching works on whole words.
    run("chat Alex /seed", "chat Alex /minecraft:seed", "chat Alex /SEED", "chat Alex /locate structure village",
        "chat Alex /seedx", "chat Op /seed");
    assertEquals(List.of(BLOCKED, BLOCKED, BLOCKED, BLOCKED, "Unknown or incomplete command: seedx"), player("Alex").messages);
    // The bypass permission lets /seed through to the server, which then answers with its own
    // unknown-command reply.
    assertEquals(List.of("Unknown or incomplete command: seed"), player("Op").messages);
  }

  @Test
  void probesAlertNotifyOncePerWindowAndQuitResets() {
    run("join Alex", "join Mod en_US seedveil.notify");
    for (int i = 0; i < 6; i++) {
      run("chat Alex /seed");
    }
    // Five attempts within 30 seconds send one alert; the sixth stays inside the same window and
    // sends no second one.
    final String alert = "[SeedVeil] Alex tried 5 blocked commands within 30 seconds, last: /seed";
    assertEquals(List.of(alert), player("Mod").messages);
    // Quitting clears the count, so five more attempts after rejoining raise a second alert.
    run("quit Alex", "join Alex");
    for (int i = 0; i < 5; i++) {
      run("chat Alex /seed");
    }
    assertEquals(List.of(alert, alert), player("Mod").messages);
  }

  @Test
  void theCommandListLosesOnlySingleWordBlockedLabels() throws Exception {
    // A single-word pattern removes its label, namespaced form included, while "tp a" only blocks
    // that argument, so tp stays in the list.
    reload("commands:\n  blocked: [seed, \"tp a\"]\n");
    run("join Alex", "join Op en_US seedveil.bypass");
    assertFalse(player("Alex").commands.contains("seed"));
    assertFalse(player("Alex").commands.contains("minecraft:seed"));
    assertTrue(player("Alex").commands.containsAll(List.of("tp", "minecraft:tp", "locate")));
    assertTrue(player("Op").commands.containsAll(List.of("seed", "minecraft:seed")));
  }

  @Test
  void normalizeAndMatchRules() {
    // Normalizing trims the text, drops the slash and the minecraft: namespace, lowercases it and
    // collapses runs of spaces.
    assertEquals("tp a", Settings.normalizeCommand(" /Minecraft:TP   a "));
    // A bare namespace with nothing after it is kept as it is.
    assertEquals("minecraft:", Settings.normalizeCommand("/minecraft:"));
    assertEquals("", Settings.normalizeCommand("/ "));
    final Settings settings = new Settings(true, true, List.of("seed", "tp a"), 5, 30, true, 5, 30, Collections.emptySet(), 16);
    // A pattern matches a command that starts with the same whole words: "tp a b" matches "tp a",
    // but "tp ab" does not.
    assertEquals("tp a", settings.matchBlocked("tp a b"));
    assertNull(settings.matchBlocked("tp ab"));
    assertNull(settings.matchBlocked("seedx"));
  }
}
