// Paper server stand-in (stubs/, see README): the server's registries; the structure registry holds the vanilla structure types.
package io.papermc.paper.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.generator.structure.Structure;

public final class RegistryAccess {

  private static final List<String> STRUCTURES = List.of("ancient_city", "bastion_remnant", "buried_treasure",
      "desert_pyramid", "end_city", "fortress", "igloo", "jungle_pyramid", "mansion", "mineshaft", "mineshaft_mesa",
      "monument", "nether_fossil", "ocean_ruin_cold", "ocean_ruin_warm", "pillager_outpost", "ruined_portal",
      "ruined_portal_desert", "ruined_portal_jungle", "ruined_portal_mountain", "ruined_portal_nether",
      "ruined_portal_ocean", "ruined_portal_swamp", "shipwreck", "shipwreck_beached", "stronghold", "swamp_hut",
      "trail_ruins", "trial_chambers", "village_desert", "village_plains", "village_savanna", "village_snowy",
      "village_taiga");
  private static final RegistryAccess INSTANCE = new RegistryAccess();

  private final Registry<Structure> structures;

  private RegistryAccess() {
    final Map<NamespacedKey, Structure> entries = new HashMap<>();
    for (String name : STRUCTURES) {
      final NamespacedKey key = new NamespacedKey(NamespacedKey.MINECRAFT, name);
      entries.put(key, new Structure(key));
    }
    structures = new Registry<>(entries);
  }

  public static RegistryAccess registryAccess() {
    return INSTANCE;
  }

  /**
   * Ignores the key and always gives the structure registry, unlike Paper, which gives the
   * registry that the key names.
   */
  @SuppressWarnings("unchecked")
  public <T> Registry<T> getRegistry(RegistryKey<T> key) {
    return (Registry<T>) structures;
  }
}
