// Paper server stand-in (stubs/, see README): (Mojang's Brigadier, not served) builds a literal node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class LiteralArgumentBuilder<S> {

  private final String literal;
  private Predicate<S> requirement = source -> true;
  private Command<S> command;
  private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();

  private LiteralArgumentBuilder(String literal) {
    this.literal = literal;
  }

  public static <S> LiteralArgumentBuilder<S> literal(String literal) {
    return new LiteralArgumentBuilder<>(literal);
  }

  public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
    this.requirement = requirement;
    return this;
  }

  public LiteralArgumentBuilder<S> executes(Command<S> command) {
    this.command = command;
    return this;
  }

  /**
   * Only literal builders can be added as children in this stub, unlike Brigadier, which also
   * accepts argument builders and built nodes.
   */
  public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
    children.add(child);
    return this;
  }

  public LiteralCommandNode<S> build() {
    final LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, requirement, command);
    for (LiteralArgumentBuilder<S> child : children) {
      node.getChildren().put(child.literal, child.build());
    }
    return node;
  }
}
