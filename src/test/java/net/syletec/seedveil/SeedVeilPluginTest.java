/*
 * Covers the plugin's lifecycle: a reload applies a changed config and message overrides, a broken
 * config leaves the old settings in place, an overlapping reload is refused, and stopping removes
 * the translations and the packet handler.
 */
package net.syletec.seedveil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.Connection;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class SeedVeilPluginTest extends ServerTest {

  @Test
  void reloadAppliesChangedConfigAndMessages() throws Exception {
    Files.writeString(data("messages_en.properties"), "command-blocked=<prefix> Nope.\n");
    reload("commands:\n  blocked: [help]\n");
    assertEquals("[SeedVeil] Configuration and messages reloaded.", last());
    run("join Alex", "chat Alex /help", "chat Alex /seed");
    // /help is now blocked and answered with the overridden text, while /seed is no longer in the
    // list and falls through to the server's own unknown-command reply.
    assertEquals(List.of("[SeedVeil] Nope.", "Unknown or incomplete command: seed"), player("Alex").messages);
  }

  @Test
  void aBrokenConfigKeepsTheOldSettings() throws Exception {
    final Settings before = plugin().settings();
    reload("commands: [\n");
    assertEquals("[SeedVeil] Reload failed; the previous settings stay. See the server log.", last());
    // assertSame requires the identical Settings object, not an equal copy, after the failed
    // reload.
    assertSame(before, plugin().settings());
    reload("commands:\n  enabled: false\n");
    assertFalse(plugin().settings().commandsEnabled());
  }

  @Test
  void aSecondReloadWhileOneRunsIsBusy() {
    // The second reload is typed before settle, so the first is still running and the second gets
    // the busy reply; settle then lets the first finish.
    server.console("seedveil reload");
    server.console("seedveil reload");
    assertEquals("[SeedVeil] A scramble or reload is already running; try again in a moment.", last());
    server.settle();
    assertEquals("[SeedVeil] Configuration and messages reloaded.", last());
  }

  @Test
  void disableRemovesTheTranslationsAndTheHandler() throws Exception {
    run("join Alex");
    final Connection alex = player("Alex").getHandle().connection.connection;
    server.stop();
    assertFalse(plugin().hook().isInjected(alex));
    // After stop, the key renders as the bare translation key, which shows the plugin's
    // translations were unregistered.
    assertEquals("seedveil.busy", Server.render(Messages.msg("busy"), Locale.ENGLISH));
    // Starts a fresh server so the stop after each test acts on a running one.
    server = Server.start();
  }
}
