/*
 * Checks the hashed seed hook against real packets and connections. Login and respawn packets must
 * carry a seed other than the world's, a reload must switch the hook on open connections, and one
 * failing connection must not block the rest.
 */
package net.syletec.seedveil.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.syletec.seedveil.ServerTest;

import org.junit.jupiter.api.Test;

class HashedSeedHookTest extends ServerTest {

  @Test
  void loginAndRespawnCarryAnotherSeed() {
    run("join Alex", "respawn Alex");
    // One seed is recorded for each packet, the login one and the respawn one.
    assertEquals(2, player("Alex").seeds.size());
    assertFalse(player("Alex").seeds.contains(server.getWorlds().get(0).hashedSeed()));
  }

  @Test
  void reloadTurnsTheHookOffAndOnForOpenConnections() throws Exception {
    run("join Alex");
    final Connection alex = player("Alex").getHandle().connection.connection;
    reload("hashed-seed:\n  enabled: false\n");
    run("join Bob");
    // With the hook off, Bob joins and receives the world's real hashed seed.
    assertEquals(List.of(server.getWorlds().get(0).hashedSeed()), player("Bob").seeds);
    // Disabling also strips the handler from Alex's connection, which was already open.
    assertFalse(plugin().hook().isInjected(alex));

    reload("hashed-seed:\n  enabled: true\n");
    // Enabling again reattaches the handler to every open connection, Bob's included.
    assertTrue(plugin().hook().isInjected(alex));
    assertTrue(plugin().hook().isInjected(player("Bob").getHandle().connection.connection));
  }

  @Test
  void aConnectionThatFailsDoesNotStopTheOthers() {
    final Connection broken = new Connection(new InetSocketAddress(0));
    // Without packet_handler, adding before it fails for this connection only.
    broken.channel.pipeline().remove("packet_handler");
    // The connection is added straight to the server's list, so connections() returns it to the
    // hook.
    MinecraftServer.getServer().getConnection().getConnections().add(broken);
    run("join Alex");
    plugin().hook().disable();
    plugin().hook().enable();
    assertFalse(plugin().hook().isInjected(broken));
    assertTrue(plugin().hook().isInjected(player("Alex").getHandle().connection.connection));
  }
}
