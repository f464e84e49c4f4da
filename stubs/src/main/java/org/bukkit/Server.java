// Paper server stand-in (stubs/, see README): the host, with its worlds, players and console actions.
package org.bukkit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.connection.PlayerLoginConnection;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.Translator;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.CommonPlayerSpawnInfo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.generator.structure.Structure;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BoundingBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

public final class Server {

  private static final Logger LOG = LoggerFactory.getLogger("Server");
  /** The vanilla labels that a client is sent, before plugins filter them. */
  private static final List<String> VANILLA = List.of("help", "list", "locate", "me", "msg", "seed", "tp");

  private final PluginManager pluginManager = new PluginManager();
  private final GlobalRegionScheduler globalScheduler = new GlobalRegionScheduler();
  private final AsyncScheduler asyncScheduler = new AsyncScheduler();
  private final LifecycleEventManager lifecycle = new LifecycleEventManager();
  private final Commands commands = new Commands();
  private final MinecraftServer minecraft = new MinecraftServer();
  private final Map<String, World> worlds = new LinkedHashMap<>();
  private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
  private final Console console = new Console();
  /** The data packs enabled at start: id to the "pack" object of their pack.mcmeta. */
  public final Map<String, JsonObject> datapacks = new LinkedHashMap<>();
  private JavaPlugin plugin;
  private int nextPort = 50000;

  private Server() {
    Bukkit.setServer(this);
  }

  /**
   * Starts the server in the working directory: the plugin's bootstrap, data pack discovery, the
   * worlds, the plugin's enable, then the COMMANDS lifecycle event.
   */
  public static Server start() throws Exception {
    final Server server = new Server();
    final Map<String, Object> descriptor;
    try (InputStream in = Server.class.getClassLoader().getResourceAsStream("paper-plugin.yml")) {
      descriptor = new Yaml().load(in);
    }
    final String name = (String) descriptor.get("name");
    final Path dataDir = Path.of("plugins", name);
    final Logger logger = LoggerFactory.getLogger(name);
    if (descriptor.get("bootstrapper") instanceof String bootstrapper) {
      ((PluginBootstrap) Class.forName(bootstrapper).getConstructor().newInstance())
          .bootstrap(new BootstrapContext(dataDir, logger, server.lifecycle));
    }
    final DatapackRegistrar registrar = new DatapackRegistrar();
    server.lifecycle.fire(LifecycleEvents.DATAPACK_DISCOVERY, new RegistrarEvent<>(registrar));
    for (DatapackRegistrar.Pack pack : registrar.packs) {
      server.enable(pack);
    }
    for (String world : List.of("world", "world_nether", "world_the_end")) {
      server.worlds.put(world, new World(server, world));
    }
    server.plugin = (JavaPlugin) Class.forName((String) descriptor.get("main")).getConstructor().newInstance();
    server.plugin.init(server, dataDir.toFile(), logger, server.lifecycle);
    server.plugin.onEnable();
    server.lifecycle.fire(LifecycleEvents.COMMANDS, new RegistrarEvent<>(server.commands));
    LOG.info("Done: {} is enabled. Type console lines (see the README), or stop.", name);
    return server;
  }

  private void enable(DatapackRegistrar.Pack pack) throws IOException {
    if (!pack.configurer().autoEnable) {
      return;
    }
    try (Reader reader = Files.newBufferedReader(pack.path().resolve("pack.mcmeta"))) {
      final JsonObject meta = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack");
      datapacks.put(pack.id(), meta);
      LOG.info("Enabled data pack {} \"{}\", format {}", pack.id(), render(pack.configurer().title, Locale.ROOT),
          meta.has("min_format") ? meta.get("min_format") : meta.get("pack_format"));
    }
  }

  /** One tick of the main thread: the due tasks of the global region scheduler. */
  public void tick() {
    globalScheduler.tick();
  }

  /** Ticks until the async tasks are done and no main-thread task is due. */
  public void settle() {
    do {
      asyncScheduler.await();
      tick();
    } while (asyncScheduler.busy() || globalScheduler.hasDue());
  }

  /** Runs the queued tasks, then disables the plugin. */
  public void stop() {
    settle();
    plugin.onDisable();
    LOG.info("Stopped.");
  }

  /** Runs one console line: a host-side line (see the README) or a command as the console. */
  public void console(String line) {
    final String[] a = line.trim().split("\\s+");
    try {
      switch (a[0]) {
        case "join" -> join(a[1], a.length > 2 ? Translator.parseLocale(a[2]) : Locale.US,
            a.length > 3 ? Set.of(a[3].split(",")) : Set.of());
        case "chat" -> chat(a[1], line.trim().split("\\s+", 3)[2]);
        case "move" -> move(a[1], a[2], Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
        case "respawn" -> receive(player(a[1]), false);
        case "quit" -> quit(a[1]);
        case "structure" -> structure(a[1], a[2], new BoundingBox(Double.parseDouble(a[3]), Double.parseDouble(a[4]),
            Double.parseDouble(a[5]), Double.parseDouble(a[6]), Double.parseDouble(a[7]), Double.parseDouble(a[8])));
        case "" -> { }
        default -> dispatch(console, line.trim());
      }
    } catch (RuntimeException e) {
      System.out.println("Could not run '" + line + "': " + e);
    }
  }

  /**
   * A player joins: a connection is listed, pre-login runs off the main thread, one tick passes,
   * the login packet goes through the connection, then the join and the command list.
   */
  public CraftPlayer join(String name, Locale locale, Set<String> permissions) {
    final Connection connection = new Connection(new InetSocketAddress(InetAddress.getLoopbackAddress(), nextPort++));
    minecraft.getConnection().getConnections().add(connection);
    final PlayerLoginConnection login = new PlayerLoginConnection((InetSocketAddress) connection.getRemoteAddress());
    CompletableFuture.runAsync(() -> pluginManager.callEvent(new AsyncPlayerPreLoginEvent(login))).join();
    tick();
    // Every player starts at 0, 64, 0 in the overworld here, unlike a real server, which uses
    // saved player data or the world spawn.
    final CraftPlayer player = new CraftPlayer(name, locale, permissions,
        new ServerPlayer(new ServerGamePacketListenerImpl(connection)), new Location(worlds.get("world"), 0, 64, 0));
    players.put(name, player);
    receive(player, true);
    pluginManager.callEvent(new PlayerJoinEvent(player));
    final Collection<String> labels = new TreeSet<>();
    for (String label : VANILLA) {
      labels.add(label);
      labels.add("minecraft:" + label);
    }
    labels.addAll(commands.visibleRoots(new CommandSourceStack(player)));
    pluginManager.callEvent(new PlayerCommandSendEvent(player, labels));
    player.commands = List.copyOf(labels);
    System.out.println("[" + name + "'s client] commands: " + labels);
    return player;
  }

  /** Writes a login or respawn packet with the world's hashed seed and records what arrives. */
  private void receive(CraftPlayer player, boolean login) {
    final World world = player.getLocation().getWorld();
    final CommonPlayerSpawnInfo info = new CommonPlayerSpawnInfo(world.getKey().asString(), world.hashedSeed());
    // The login packet's player id is the player count including this join (1 for the first
    // player), not an entity id as on a real server.
    final Object arrived = player.getHandle().connection.connection
        .send(login ? new ClientboundLoginPacket(players.size(), info) : new ClientboundRespawnPacket(info, (byte) 0));
    final long seed = arrived instanceof ClientboundLoginPacket packet
        ? packet.commonPlayerSpawnInfo().seed()
        : ((ClientboundRespawnPacket) arrived).commonPlayerSpawnInfo().seed();
    player.seeds.add(seed);
    System.out.println("[" + player.getName() + "'s client] " + arrived.getClass().getSimpleName() + " hashed seed "
        + seed + " (the world's: " + world.hashedSeed() + ")");
  }

  /**
   * Every line is taken as a command with its first character dropped, unlike a real server, where
   * a line without a leading slash goes to chat.
   */
  public void chat(String name, String message) {
    final CraftPlayer player = player(name);
    if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, message)).isCancelled()) {
      dispatch(player, message.substring(1));
    }
  }

  private void dispatch(CommandSender sender, String line) {
    if (!commands.dispatch(new CommandSourceStack(sender), line)) {
      sender.sendMessage(Component.text("Unknown or incomplete command: " + line));
    }
  }

  public void move(String name, String world, double x, double y, double z) {
    final CraftPlayer player = player(name);
    final Location to = new Location(worlds.get(world), x, y, z);
    if (!pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) {
      player.location = to;
    }
  }

  public void quit(String name) {
    final CraftPlayer player = player(name);
    pluginManager.callEvent(new PlayerQuitEvent(player));
    players.remove(name);
    minecraft.getConnection().getConnections().remove(player.getHandle().connection.connection);
    player.getHandle().connection.connection.channel.close();
  }

  /** Generation places a structure of {@code type} in {@code world}. */
  public void structure(String world, String type, BoundingBox box) {
    final Structure structure = RegistryAccess.registryAccess().getRegistry(RegistryKey.STRUCTURE).get(NamespacedKey.fromString(type));
    if (structure == null) {
      throw new IllegalArgumentException("unknown structure type " + type);
    }
    worlds.get(world).structures.add(new GeneratedStructure(structure, box));
  }

  public CraftPlayer player(String name) {
    final CraftPlayer player = players.get(name);
    if (player == null) {
      throw new IllegalArgumentException("no player " + name);
    }
    return player;
  }

  public JavaPlugin plugin() {
    return plugin;
  }

  /**
   * Gives a snapshot that later joins and quits leave unchanged, unlike Bukkit, whose
   * online-player collection is a live view.
   */
  public Collection<? extends Player> getOnlinePlayers() {
    return List.copyOf(players.values());
  }

  /** Sends to the console and to each online player that has the permission. */
  public int broadcast(Component message, String permission) {
    console.sendMessage(message);
    int count = 1;
    for (Player player : getOnlinePlayers()) {
      if (player.hasPermission(permission)) {
        player.sendMessage(message);
        count++;
      }
    }
    return count;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public GlobalRegionScheduler getGlobalRegionScheduler() {
    return globalScheduler;
  }

  public AsyncScheduler getAsyncScheduler() {
    return asyncScheduler;
  }

  public List<World> getWorlds() {
    return new ArrayList<>(worlds.values());
  }

  public Console getConsoleSender() {
    return console;
  }

  /** Renders a message as its receiver sees it, translated and without formatting. */
  public static String render(Component message, Locale locale) {
    return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, locale));
  }

  /** The console: renders in a locale that no translation store holds, so a store's default applies. */
  public static final class Console implements CommandSender {

    public final List<String> messages = new ArrayList<>();

    @Override
    public boolean hasPermission(String permission) {
      return true;
    }

    @Override
    public void sendMessage(Component message) {
      final String text = render(message, Locale.ROOT);
      messages.add(text);
      System.out.println("[Console] " + text);
    }
  }
}
