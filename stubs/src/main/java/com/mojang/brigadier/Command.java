// Paper server stand-in (stubs/, see README): (Mojang's Brigadier, not served) a command's action.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {

  /**
   * Unlike Brigadier, no CommandSyntaxException is declared, so actions cannot throw it.
   */
  int run(CommandContext<S> context);
}
