// Paper server stand-in (stubs/, see README): the plugin's earliest hook, run before the worlds load.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {

  void bootstrap(BootstrapContext context);
}
