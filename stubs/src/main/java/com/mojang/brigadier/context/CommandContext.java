// Paper server stand-in (stubs/, see README): (Mojang's Brigadier, not served) a running command.
package com.mojang.brigadier.context;

/**
 * Only the source is held here; Brigadier's context also carries parsed arguments and input.
 */
public final class CommandContext<S> {

  private final S source;

  public CommandContext(S source) {
    this.source = source;
  }

  public S getSource() {
    return source;
  }
}
