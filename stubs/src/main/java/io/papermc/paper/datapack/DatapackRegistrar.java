// Paper server stand-in (stubs/, see README): collects the data packs that plugins offer at discovery.
package io.papermc.paper.datapack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;

public final class DatapackRegistrar {

  public record Pack(Path path, String id, Configurer configurer) {
  }

  /** Host side: the packs offered, in order. */
  public final List<Pack> packs = new ArrayList<>();

  public void discoverPack(Path path, String id, Consumer<Configurer> configure) throws IOException {
    if (!Files.isRegularFile(path.resolve("pack.mcmeta"))) {
      throw new IOException("No pack.mcmeta in " + path);
    }
    final Configurer configurer = new Configurer();
    configure.accept(configurer);
    packs.add(new Pack(path, id, configurer));
  }

  public static final class Configurer {

    public Component title = Component.empty();
    public boolean autoEnable;

    public Configurer title(Component title) {
      this.title = title;
      return this;
    }

    public Configurer autoEnableOnServerStart(boolean autoEnable) {
      this.autoEnable = autoEnable;
      return this;
    }

    /**
     * Ignores both arguments, unlike Paper, where this sets the pack's place in the load order.
     */
    public Configurer position(boolean fixed, Datapack.Position position) {
      return this;
    }
  }
}
