// Paper server stand-in (stubs/, see README): the lifecycle events that the server fires.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

public final class LifecycleEvents {

  /** Fired once plugins are enabled: register the Brigadier commands. */
  public static final LifecycleEventType<RegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();
  /** Fired after the bootstraps, before the worlds load: offer data packs. */
  public static final LifecycleEventType<RegistrarEvent<DatapackRegistrar>> DATAPACK_DISCOVERY = new LifecycleEventType<>();

  private LifecycleEvents() {
  }
}
