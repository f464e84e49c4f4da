// Paper server stand-in (stubs/, see README): what a bootstrapper is handed.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.nio.file.Path;
import org.slf4j.Logger;

public final class BootstrapContext {

  private final Path dataDirectory;
  private final Logger logger;
  private final LifecycleEventManager lifecycle;

  public BootstrapContext(Path dataDirectory, Logger logger, LifecycleEventManager lifecycle) {
    this.dataDirectory = dataDirectory;
    this.logger = logger;
    this.lifecycle = lifecycle;
  }

  public Path getDataDirectory() {
    return dataDirectory;
  }

  public Logger getLogger() {
    return logger;
  }

  public LifecycleEventManager getLifecycleManager() {
    return lifecycle;
  }
}
