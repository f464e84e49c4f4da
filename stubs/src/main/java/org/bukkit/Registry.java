// Paper server stand-in (stubs/, see README): a registry of keyed values.
package org.bukkit;

import java.util.Map;

public final class Registry<T> {

  private final Map<NamespacedKey, T> entries;

  public Registry(Map<NamespacedKey, T> entries) {
    this.entries = Map.copyOf(entries);
  }

  public T get(NamespacedKey key) {
    return entries.get(key);
  }
}
