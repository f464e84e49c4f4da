// Paper server stand-in (stubs/, see README): a structure type of the registry.
package org.bukkit.generator.structure;

import org.bukkit.NamespacedKey;

public record Structure(NamespacedKey key) {
}
