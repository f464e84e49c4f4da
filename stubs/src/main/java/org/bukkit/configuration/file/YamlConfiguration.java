// Paper server stand-in (stubs/, see README): a configuration read from and written to YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

  /** Replaces this configuration's content with the file's. */
  @SuppressWarnings("unchecked")
  public void load(File file) throws IOException, InvalidConfigurationException {
    final Object data;
    try {
      data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    } catch (YAMLException e) {
      throw new InvalidConfigurationException(file + ": " + e.getMessage());
    }
    if (data != null && !(data instanceof Map)) {
      throw new InvalidConfigurationException(file + " does not hold a map");
    }
    map.clear();
    if (data != null) {
      map.putAll((Map<String, Object>) data);
    }
  }

  /** The file's configuration; an empty one, logged, when it cannot be read. */
  public static YamlConfiguration loadConfiguration(File file) {
    final YamlConfiguration config = new YamlConfiguration();
    try {
      config.load(file);
    } catch (IOException | InvalidConfigurationException e) {
      // A missing file is logged here too, since Files.readString throws NoSuchFileException, an
      // IOException; Bukkit's loadConfiguration passes over a missing file without logging it.
      LoggerFactory.getLogger("Server").error("Cannot load {}: {}", file, e.toString());
    }
    return config;
  }

  public void save(File file) throws IOException {
    final DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    if (file.getParentFile() != null) {
      Files.createDirectories(file.getParentFile().toPath());
    }
    Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
  }
}
