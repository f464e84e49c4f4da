// Paper server stand-in (stubs/, see README): values under dotted paths over nested maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

  protected final Map<String, Object> map;

  protected ConfigurationSection(Map<String, Object> map) {
    this.map = map;
  }

  /** The value at {@code path}; a nested map comes back as a section over it. */
  @SuppressWarnings("unchecked")
  public Object get(String path) {
    Object value = map;
    for (String part : path.split("\\.")) {
      if (!(value instanceof Map<?, ?> parent)) {
        return null;
      }
      value = parent.get(part);
    }
    return value instanceof Map<?, ?> child ? new ConfigurationSection((Map<String, Object>) child) : value;
  }

  /** Sets {@code path}, creating the sections on the way; null removes it. */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    final String[] parts = path.split("\\.");
    Map<String, Object> parent = map;
    for (int i = 0; i < parts.length - 1; i++) {
      if (!(parent.get(parts[i]) instanceof Map)) {
        if (value == null) {
          return;
        }
        parent.put(parts[i], new LinkedHashMap<String, Object>());
      }
      parent = (Map<String, Object>) parent.get(parts[i]);
    }
    final String last = parts[parts.length - 1];
    if (value == null) {
      parent.remove(last);
    } else {
      parent.put(last, value instanceof ConfigurationSection section ? section.map : value);
    }
  }

  public String getString(String path, String def) {
    final Object value = get(path);
    return value == null || value instanceof ConfigurationSection ? def : value.toString();
  }

  public int getInt(String path, int def) {
    return get(path) instanceof Number number ? number.intValue() : def;
  }

  public boolean getBoolean(String path, boolean def) {
    return get(path) instanceof Boolean bool ? bool : def;
  }

  public List<String> getStringList(String path) {
    return get(path) instanceof List<?> list ? list.stream().filter(v -> v != null).map(Object::toString).toList() : List.of();
  }

  public ConfigurationSection getConfigurationSection(String path) {
    return get(path) instanceof ConfigurationSection section ? section : null;
  }

  public boolean isConfigurationSection(String path) {
    return get(path) instanceof ConfigurationSection;
  }

  /** The paths of this section's keys; with {@code deep}, those of every nested key too. */
  public Set<String> getKeys(boolean deep) {
    final Set<String> keys = new LinkedHashSet<>();
    addKeys(map, "", deep, keys);
    return keys;
  }

  private static void addKeys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
    map.forEach((key, value) -> {
      keys.add(prefix + key);
      if (deep && value instanceof Map<?, ?> child) {
        addKeys(child, prefix + key + ".", true, keys);
      }
    });
  }
}
