// Paper server stand-in (stubs/, see README): the plugin's base class.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.slf4j.Logger;

public abstract class JavaPlugin implements Plugin {

  private Server server;
  private File dataFolder;
  private Logger logger;
  private LifecycleEventManager lifecycle;
  private FileConfiguration config;

  /** Called by the server before {@link #onEnable()}. */
  public final void init(Server server, File dataFolder, Logger logger, LifecycleEventManager lifecycle) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.logger = logger;
    this.lifecycle = lifecycle;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getSLF4JLogger() {
    return logger;
  }

  public LifecycleEventManager getLifecycleManager() {
    return lifecycle;
  }

  /** The data folder's config.yml, read on first use. */
  public FileConfiguration getConfig() {
    if (config == null) {
      // Unlike Bukkit, this sets no defaults from the jar's config.yml, so a key missing from the
      // file gives the caller's default.
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
    return config;
  }

  public void saveDefaultConfig() {
    saveResource("config.yml", false);
  }

  /** A file of the plugin's own jar or classes, or null. */
  public InputStream getResource(String name) {
    return getClass().getClassLoader().getResourceAsStream(name);
  }

  /** Copies a file of the plugin's jar to the data folder; an existing one is kept unless {@code replace}. */
  public void saveResource(String name, boolean replace) {
    final Path target = dataFolder.toPath().resolve(name);
    if (!replace && Files.exists(target)) {
      return;
    }
    try (InputStream in = getResource(name)) {
      if (in == null) {
        throw new IllegalArgumentException("The plugin has no file " + name);
      }
      Files.createDirectories(target.getParent());
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
