// Paper server stand-in (stubs/, see README): (Mojang's Brigadier, not served) a literal word of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class LiteralCommandNode<S> {

  private final String literal;
  private final Predicate<S> requirement;
  private final Command<S> command;
  private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

  public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
    this.literal = literal;
    this.requirement = requirement;
    this.command = command;
  }

  public String getLiteral() {
    return literal;
  }

  public Predicate<S> getRequirement() {
    return requirement;
  }

  public Command<S> getCommand() {
    return command;
  }

  /**
   * Gives the live map keyed by literal; Brigadier's getChildren gives a collection of nodes.
   */
  public Map<String, LiteralCommandNode<S>> getChildren() {
    return children;
  }
}
