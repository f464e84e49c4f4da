// Paper server stand-in (stubs/, see README): a namespace:key pair.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

  public static final String MINECRAFT = "minecraft";

  /** Parses "namespace:key" or "key" (namespace minecraft); null when malformed. */
  public static NamespacedKey fromString(String text) {
    final int colon = text.indexOf(':');
    // Here ":key" gives null; Bukkit yields minecraft:key.
    final String namespace = colon < 0 ? MINECRAFT : text.substring(0, colon);
    final String key = text.substring(colon + 1);
    if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
      return null;
    }
    return new NamespacedKey(namespace, key);
  }

  public String asString() {
    return namespace + ":" + key;
  }
}
