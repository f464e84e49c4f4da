/*
 * Wires the plugin together at enable: it loads config and message files, switches the hashed seed
 * hook on when the settings ask for it, builds the login injector, config scrambler and status
 * service, then registers listeners, a per-tick injector scan, the command tree and a delayed
 * status report to the console. Scramble and reload share one busy flag, so only one of them runs
 * at a time. Each does its file work on the async scheduler and hands results back through the
 * global region scheduler. Settings is swapped as a whole snapshot, and onDisable turns off the
 * hook and removes the translation store.
 */
package net.syletec.seedveil;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syletec.seedveil.command.SeedVeilCommand;
import net.syletec.seedveil.listener.CommandGuard;
import net.syletec.seedveil.listener.ConnectionListener;
import net.syletec.seedveil.listener.StructureMonitor;
import net.syletec.seedveil.packet.HashedSeedHook;
import net.syletec.seedveil.packet.LoginInjector;
import net.syletec.seedveil.service.ConfigScrambler;
import net.syletec.seedveil.service.StatusService;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.translation.Translator;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class SeedVeilPlugin extends JavaPlugin {

  public static final String PERM_ADMIN = "seedveil.admin";
  public static final String PERM_BYPASS = "seedveil.bypass";
  public static final String PERM_NOTIFY = "seedveil.notify";

  /**
   * Taken by compareAndSet before scramble or reload starts and cleared when that work ends or
   * fails; a second request meanwhile gets the busy message.
   */
  private final AtomicBoolean busy = new AtomicBoolean();

  private Messages messages;
  /**
   * Replaced whole on reload; volatile so other threads see a complete new snapshot.
   */
  private volatile Settings settings;
  private HashedSeedHook hook;
  private LoginInjector injector;
  private ConfigScrambler scrambler;
  private StatusService status;

  @Override
  public void onEnable() {
    saveDefaultConfig();
    settings = Settings.from(getConfig());

    messages = new Messages(this);
    messages.saveDefaults();
    // A failure here is only logged, and enabling carries on without a message store from this
    // plugin.
    try {
      messages.apply(messages.read(), defaultLocale(getConfig()));
    } catch (IOException | RuntimeException e) {
      getSLF4JLogger().error("Could not read the message files", e);
    }

    hook = new HashedSeedHook(getSLF4JLogger());
    // Reload later switches the hook on or off to match the setting.
    if (settings.hashedSeed()) {
      hook.enable();
    }
    injector = new LoginInjector(hook);
    scrambler = new ConfigScrambler(Path.of("").toAbsolutePath());
    status = new StatusService(this);

    getServer().getPluginManager().registerEvents(new ConnectionListener(hook, injector, getSLF4JLogger()), this);
    getServer().getPluginManager().registerEvents(new CommandGuard(this), this);
    getServer().getPluginManager().registerEvents(new StructureMonitor(this), this);

    // Runs every tick from the first tick on; LinkageError is caught as well, so a failing scan
    // only produces a debug line.
    getServer().getGlobalRegionScheduler().runAtFixedRate(this, task -> {
      try {
        injector.tick();
      } catch (LinkageError | RuntimeException e) {
        getSLF4JLogger().debug("Hashed seed scan failed: {}", e.toString());
      }
    }, 1L, 1L);

    getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> new SeedVeilCommand(this).register(event.registrar()));

    // 40 ticks is two seconds at the normal 20 ticks per second.
    getServer().getGlobalRegionScheduler().runDelayed(this, task -> status.report(getServer().getConsoleSender()), 40L);
  }

  @Override
  public void onDisable() {
    // These fields are still null if enabling stopped before they were set.
    if (hook != null) {
      hook.disable();
    }
    if (messages != null) {
      messages.unregister();
    }
  }

  private static Locale defaultLocale(ConfigurationSection config) {
    // A missing key reads as "en"; a value parseLocale cannot parse gives null and falls back to
    // English.
    final Locale locale = Translator.parseLocale(config.getString("default-language", "en"));
    return locale == null ? Locale.ENGLISH : locale;
  }

  /** The data folder of each currently loaded world. */
  public List<Path> worldFolders() {
    final List<Path> folders = new ArrayList<>();
    for (final World world : getServer().getWorlds()) {
      folders.add(world.getWorldFolder().toPath());
    }
    return folders;
  }

  /**
   * Scrambles the structure seeds of all loaded worlds asynchronously. Refuses above the configured
   * region file threshold unless {@code confirmed}; reports the outcome to {@code sender} on the main
   * thread.
   */
  public void scramble(CommandSender sender, boolean confirmed) {
    if (!busy.compareAndSet(false, true)) {
      Messages.send(sender, "busy");
      return;
    }
    // The world list and threshold are read on the calling thread before the async task starts, so
    // the task works on fixed values.
    final List<Path> worlds = worldFolders();
    final int maxRegions = settings.maxRegionFilesWithoutConfirm();
    getServer().getAsyncScheduler().runNow(this, task -> {
      Component result;
      try {
        final int regions = scrambler.countRegionFiles(worlds);
        // With the default threshold 16, 20 region files and no confirmation give the
        // confirm-required message with 20; exactly 16 files, or a confirmed call, scramble.
        if (regions > maxRegions && !confirmed) {
          result = Messages.msg("scramble.confirm-required", Component.text(regions));
        } else {
          ConfigScrambler.ScrambleResult done = scrambler.scramble(worlds);
          getSLF4JLogger()
              .warn("Structure seeds scrambled ({} keys), Paper feature seeds {}. A restart is required.",
                  done.structureKeysSet(),
                  done.featureSeedsSet() ? "turned on" : "not changed (config/paper-world-defaults.yml not found)");
          result = Messages.msg("scramble.done", Component.text(done.structureKeysSet()));
        }
      } catch (IOException | RuntimeException e) {
        getSLF4JLogger().error("Could not write the server config files.", e);
        result = Messages.msg("scramble.failed");
      } finally {
        // Released before the reply is scheduled, so a new request may start while this message is
        // still pending.
        busy.set(false);
      }
      final Component message = result;
      getServer().getGlobalRegionScheduler().run(this, t -> sender.sendMessage(message));
    });
  }

  /** Reloads config and message files; reports the outcome to {@code sender}. */
  public void reload(CommandSender sender) {
    if (!busy.compareAndSet(false, true)) {
      Messages.send(sender, "busy");
      return;
    }
    getServer().getAsyncScheduler().runNow(this, task -> {
      try {
        // Loaded off the main thread; when config.yml is absent the configuration stays empty, so
        // reloadConfigFrom clears every key and the getters fall back to their defaults.
        final YamlConfiguration config = new YamlConfiguration();
        final File configFile = new File(getDataFolder(), "config.yml");
        if (configFile.exists()) {
          config.load(configFile);
        }
        final Map<Locale, Map<String, String>> newMessages = messages.read();
        // Config is replaced first, because the default language and the new Settings are both
        // read from it.
        getServer().getGlobalRegionScheduler().run(this, t -> {
          try {
            reloadConfigFrom(config);
            messages.apply(newMessages, defaultLocale(getConfig()));
            settings = Settings.from(getConfig());
            // The hook is toggled only when its state differs from the new setting.
            if (settings.hashedSeed() && !hook.active()) {
              hook.enable();
            } else if (!settings.hashedSeed() && hook.active()) {
              hook.disable();
            }
            Messages.send(sender, "reload.done");
          } finally {
            // Cleared in finally so the flag is released even if applying throws.
            busy.set(false);
          }
        });
      } catch (IOException | InvalidConfigurationException | RuntimeException e) {
        // Read or parse failures never reach the scheduled task, so the flag must be released
        // here.
        busy.set(false);
        getSLF4JLogger().error("Reload failed.", e);
        getServer().getGlobalRegionScheduler().run(this, t -> Messages.send(sender, "reload.failed"));
      }
    });
  }

  /**
   * Replaces the content of the main thread's {@link #getConfig()} with {@code source}: all
   * top-level keys are cleared, then every value of {@code source} is copied over.
   */
  private void reloadConfigFrom(YamlConfiguration source) {
    final FileConfiguration target = getConfig();
    for (String key : target.getKeys(false)) {
      target.set(key, null);
    }
    // Sections are skipped because setting a leaf path creates its parents:
    // "commands.probe-alert.threshold" = 5 creates both sections.
    for (String key : source.getKeys(true)) {
      if (!source.isConfigurationSection(key)) {
        target.set(key, source.get(key));
      }
    }
  }

  public Settings settings() {
    return settings;
  }

  public HashedSeedHook hook() {
    return hook;
  }

  public LoginInjector injector() {
    return injector;
  }

  public ConfigScrambler scrambler() {
    return scrambler;
  }

  public StatusService status() {
    return status;
  }
}
