package net.syletec.seedveil;

import io.papermc.paper.datapack.Datapack;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.nio.file.Path;

import net.syletec.seedveil.datapack.BedrockDatapack;
import net.kyori.adventure.text.Component;

/**
 * Earliest plugin hook: writes the bedrock pattern data pack and registers it during data pack
 * discovery, so the generator takes effect already on a fresh world.
 */
public final class SeedVeilBootstrap implements PluginBootstrap {

  @Override
  public void bootstrap(BootstrapContext context) {
    final Path dataDir = context.getDataDirectory();
    final BedrockDatapack.Options options = BedrockDatapack.readOptions(dataDir);
    // Returning here means no discovery handler is registered, so no pack is offered to the
    // server.
    if (!options.enabled()) {
      context.getLogger().info("Bedrock data pack layer is disabled in config.yml.");
      return;
    }
    final BedrockDatapack.Result result;
    try {
      result = BedrockDatapack.generate(dataDir, options);
    } catch (IOException | RuntimeException e) {
      context.getLogger().error("Could not generate the bedrock data pack; the bedrock pattern stays vanilla.", e);
      return;
    }
    context.getLogger().info("Bedrock data pack ready: {} (data pack format {}).", result.files(), result.packFormat());
    // The generated pack is handed to the server while it discovers data packs.
    context
        .getLifecycleManager()
        .registerEventHandler(
            LifecycleEvents.DATAPACK_DISCOVERY,
            event -> {
              try {
                event.registrar().discoverPack(result.root(), BedrockDatapack.PACK_ID, configurer -> configurer
                    .title(Component.text("SeedVeil Bedrock"))
                    .autoEnableOnServerStart(true)
                    .position(false, Datapack.Position.TOP));
              } catch (IOException e) {
                context.getLogger().error("Could not register the bedrock data pack with the server.", e);
              }
            });
  }
}
