/*
 * Checks the status command's five lines, with every layer on by default and with every layer off.
 * It also checks that only admins see the command, in their own language.
 */
package net.syletec.seedveil.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.syletec.seedveil.ServerTest;

import org.junit.jupiter.api.Test;

class StatusServiceTest extends ServerTest {

  private List<String> lastLines() {
    final List<String> messages = server.getConsoleSender().messages;
    // Takes the last five console lines: the header and one line for each of the four layers.
    return messages.subList(messages.size() - 5, messages.size());
  }

  @Test
  void statusReportsEachLayer() {
    run("seedveil status");
    assertEquals(List.of("[SeedVeil] Seed protection status:", "Hashed seed: hidden from login and respawn packets",
        "Command blocking: on, 2 blocked patterns", "Structure monitor: on, 10 tracked structures",
        "Bedrock data pack: format 88.0, 2 files"), lastLines());
  }

  @Test
  void statusShowsTheLayersThatAreOff() throws Exception {
    restart("hashed-seed:\n  enabled: false\ncommands:\n  enabled: false\nstructure-monitor:\n  enabled: false\n"
        + "bedrock-datapack:\n  enabled: false\n");
    // Removing the manifest makes readManifest return null, so the none line is shown.
    Files.delete(data("manifest.json"));
    // The bare command also gives the status report.
    run("seedveil");
    assertEquals(List.of("[SeedVeil] Seed protection status:", "Hashed seed: sent unchanged", "Command blocking: off",
        "Structure monitor: off", "Bedrock data pack: none generated"), lastLines());
  }

  @Test
  void onlyAdminsGetTheCommandInTheirOwnLanguage() {
    run("join Alex", "join Ayse tr_TR seedveil.admin", "chat Alex /seedveil", "chat Ayse /seedveil status");
    // Without seedveil.admin the command is missing from the player's list and answered as
    // unknown.
    assertFalse(player("Alex").commands.contains("seedveil"));
    assertEquals(List.of("Unknown or incomplete command: seedveil"), player("Alex").messages);
    assertTrue(player("Ayse").commands.contains("seedveil"));
    // The header reaches the Turkish admin in Turkish.
    assertEquals("[SeedVeil] Tohum koruma durumu:", player("Ayse").messages.get(0));
  }
}
