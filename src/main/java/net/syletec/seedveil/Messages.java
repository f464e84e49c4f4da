package net.syletec.seedveil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.minimessage.translation.MiniMessageTranslationStore;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.Translator;

/**
 * Translations are Adventure {@code TranslatableComponent}s under the {@code seedveil.} key
 * namespace, registered through a {@link MiniMessageTranslationStore}:
 *
 * <ul>
 * <li><b>In-game</b> ({@code Player}) — rendered into each viewer's client locale by the global
 *     translator, so plugin messages follow the player's client language.
 * <li><b>Console</b> — rendered with {@link GlobalTranslator} into the configured
 *     default language.
 * </ul>
 *
 * <p>Translation files are {@code messages_<locale>.properties} in the plugin data folder
 * (Minecraft-style keys, {@code <placeholders>}); one is shipped for every bundled locale.
 * {@code default-language} in {@code config.yml} picks the console language and the store's
 * default locale; it is matched by locale or by language, so e.g. {@code tr_TR} uses
 * {@code tr}. Missing keys are filled from the bundled jar files, and extra
 * languages become usable just by dropping in a file.
 */
public final class Messages {

  /** Translation key prefix; all plugin messages live below this namespace. */
  public static final String NS = "seedveil.";

  /** Languages shipped in the plugin jar. */
  static final List<String> BUNDLED = List.of("en", "tr");

  private static final String FILE_PREFIX = "messages_";
  private static final String FILE_SUFFIX = ".properties";
  private static final Key STORE_KEY = Key.key("seedveil", "messages");

  /** Console rendering locale; written only from {@link #apply} during enable/reload. */
  private static volatile Locale consoleLocale = Locale.ENGLISH;

  private final SeedVeilPlugin plugin;
  private MiniMessageTranslationStore store;

  public Messages(SeedVeilPlugin plugin) {
    this.plugin = plugin;
  }

  /** Writes the bundled languages to the data folder on first start. Existing files are kept. */
  public void saveDefaults() {
    for (final String language : BUNDLED) {
      final String name = FILE_PREFIX + language + FILE_SUFFIX;
      if (!Files.exists(plugin.getDataFolder().toPath().resolve(name))) {
        plugin.saveResource(name, false);
      }
    }
  }

  /**
   * Reads every {@code messages_*.properties} file in the data folder — blocking file I/O, so
   * call it off the main thread. A locale falls back to English for keys missing from its own
   * file; a data folder without a single usable translation file falls back to the bundled English.
   */
  public Map<Locale, Map<String, String>> read() throws IOException {
    // Loaded once so that every locale, including ones dropped in without a bundled file, has the
    // bundled English as its lowest layer.
    final Map<String, String> english = bundled("en");
    final Map<Locale, Map<String, String>> result = new LinkedHashMap<>();
    final Path folder = plugin.getDataFolder().toPath();
    if (Files.isDirectory(folder)) {
      try (DirectoryStream<Path> files =
          Files.newDirectoryStream(folder, FILE_PREFIX + "*" + FILE_SUFFIX)) {
        for (final Path file : files) {
          final String fileName = file.getFileName().toString();
          // Strips the fixed prefix and suffix, e.g. "messages_tr.properties" gives "tr".
          final String code =
              fileName.substring(FILE_PREFIX.length(), fileName.length() - FILE_SUFFIX.length());
          final Locale locale = Translator.parseLocale(code);
          // A null locale or one without a language cannot be matched by pickDefault or rendered,
          // so the file is skipped rather than registered.
          if (locale == null || locale.getLanguage().isEmpty()) {
            plugin.getSLF4JLogger().warn("Skipping {}: '{}' is not a language code.", fileName, code);
            continue;
          }
          // Bundled keys below the disk keys, so newly added translations are not lost
          // just because an older copy of the file is on disk.
          final Map<String, String> merged = new HashMap<>(english);
          // Empty for languages not in the jar, so a dropped-in file sits directly on top of
          // English.
          merged.putAll(bundled(code));
          try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Disk values go last, so entries edited on disk win over both bundled layers.
            merged.putAll(toMap(reader));
          }
          // Expansion runs after merging so that <prefix> uses whichever prefix value won the
          // merge.
          result.put(locale, expandPrefix(merged));
        }
      }
    }
    // This guarantees that read never returns an empty map, which pickDefault relies on.
    if (result.isEmpty()) {
      // No usable translation file on disk: use the bundled English.
      result.put(Locale.ENGLISH, expandPrefix(new HashMap<>(english)));
    }
    return result;
  }

  /**
   * Installs the given translations, replacing any previous store. {@code defaultLocale} — when it
   * matches a registered locale by locale or language — becomes the console and default language,
   * otherwise English or the first available language is used. Runs on the main thread.
   */
  public void apply(Map<Locale, Map<String, String>> messages, Locale defaultLocale) {
    // The old store is removed first so that two stores with the same keys are never registered at
    // once.
    unregister();
    final Locale chosen = pickDefault(messages, defaultLocale);
    final MiniMessageTranslationStore newStore = MiniMessageTranslationStore.create(STORE_KEY);
    newStore.defaultLocale(chosen);
    messages.forEach(
        (locale, map) -> {
          final Map<String, String> namespaced = new HashMap<>(map.size());
          // Files hold keys without the namespace; msg adds the same NS, so both sides must use
          // this prefix.
          map.forEach((k, v) -> namespaced.put(NS + k, v));
          newStore.registerAll(locale, namespaced);
        });
    GlobalTranslator.translator().addSource(newStore);
    this.store = newStore;
    // Written last, so the console locale only changes once the new store is installed.
    consoleLocale = chosen;
  }

  /** Removes the current store, if any, from the global translator. */
  public void unregister() {
    if (store != null) {
      GlobalTranslator.translator().removeSource(store);
      store = null;
    }
  }

  /** Locale that is chosen as the console/default language: exact or same-language match, else English, else first.*/
  static Locale pickDefault(Map<Locale, Map<String, String>> messages, Locale wanted) {
    if (wanted != null) {
      if (messages.containsKey(wanted)) {
        return wanted;
      }
      for (final Locale locale : messages.keySet()) {
        // Else the first same-language match in map order wins; for example, a wanted tr_TR
        // matches a registered tr.
        if (locale.getLanguage().equals(wanted.getLanguage())) {
          return locale;
        }
      }
    }
    for (final Locale locale : messages.keySet()) {
      if (locale.getLanguage().equals("en")) {
        return locale;
      }
    }
    // Throws on an empty map; callers pass the result of read, which always has at least one
    // entry.
    return messages.keySet().iterator().next();
  }

  /** The bundled defaults of {@code code}, from the plugin jar; empty when not bundled. */
  private Map<String, String> bundled(String code) throws IOException {
    try (InputStream in = plugin.getResource(FILE_PREFIX + code + FILE_SUFFIX)) {
      if (in == null) {
        return Map.of();
      }
      try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
        return toMap(reader);
      }
    }
  }

  private static Map<String, String> toMap(Reader reader) throws IOException {
    final Properties properties = new Properties();
    properties.load(reader);
    final Map<String, String> map = new HashMap<>();
    // Properties.load only stores String keys and values, so these casts hold.
    properties.forEach((k, v) -> map.put((String) k, (String) v));
    return map;
  }

  /**
   * Replaces {@code <prefix>} in every value with the {@code prefix} message and makes the result
   * immutable.
   */
  private static Map<String, String> expandPrefix(Map<String, String> messages) {
    // Without a prefix entry, <prefix> is replaced by nothing.
    final String prefix = messages.getOrDefault("prefix", "");
    messages.replaceAll((k, v) -> v.replace("<prefix>", prefix));
    return Map.copyOf(messages);
  }

  /** Builds a translatable message component for {@code key} (without the namespace). */
  public static Component msg(String key, ComponentLike... args) {
    return Component.translatable(NS + key, args);
  }

  /**
   * Sends a message: players get their client locale, console gets the configured default
   * language. The key is given without the namespace: {@code send(sender, "reload.done")}.
   */
  public static void send(Audience audience, String key, ComponentLike... args) {
    audience.sendMessage(msg(key, args));
  }

  /** Renders a message in the console locale and strips its formatting. */
  public static String plain(Component component) {
    return PlainTextComponentSerializer.plainText()
        .serialize(GlobalTranslator.render(component, consoleLocale));
  }
}
