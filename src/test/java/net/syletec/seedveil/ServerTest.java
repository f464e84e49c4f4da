package net.syletec.seedveil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server with the plugin, fresh for each test, in the working directory that
 * the build gives the tests ({@code target/server}); lines are typed as on its console.
 */
public abstract class ServerTest {

  protected Server server;

  @BeforeEach
  void start() throws Exception {
    // Clears what earlier tests left. Reverse order deletes each folder's contents before the
    // folder.
    for (String name : List.of("plugins", "world", "world_nether", "world_the_end", "spigot.yml", "config")) {
      if (Files.exists(Path.of(name))) {
        try (Stream<Path> walk = Files.walk(Path.of(name))) {
          for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
            Files.delete(path);
          }
        }
      }
    }
    server = Server.start();
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  /** Types each line on the console and waits for the tasks that it started. */
  protected void run(String... lines) {
    for (String line : lines) {
      server.console(line);
      // Waiting after each line lets the next line see its effects.
      server.settle();
    }
  }

  /** Writes the plugin's config.yml and restarts the server. */
  protected void restart(String config) throws Exception {
    server.stop();
    // Written while stopped, so the start reads the new config.
    Files.writeString(data("config.yml"), config);
    server = Server.start();
  }

  /** Writes the plugin's config.yml and runs {@code seedveil reload}. */
  protected void reload(String config) throws IOException {
    Files.writeString(data("config.yml"), config);
    run("seedveil reload");
  }

  protected static Path data(String name) {
    return Path.of("plugins", "SeedVeil", name);
  }

  protected SeedVeilPlugin plugin() {
    return (SeedVeilPlugin) server.plugin();
  }

  protected CraftPlayer player(String name) {
    return server.player(name);
  }

  /** The last message that the console got. */
  protected String last() {
    final List<String> messages = server.getConsoleSender().messages;
    // Throws when the console has no messages yet.
    return messages.get(messages.size() - 1);
  }
}
