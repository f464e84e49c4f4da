// Paper server stand-in (stubs/, see README): names a registry.
package io.papermc.paper.registry;

import org.bukkit.generator.structure.Structure;

public final class RegistryKey<T> {

  public static final RegistryKey<Structure> STRUCTURE = new RegistryKey<>();

  private RegistryKey() {
  }
}
