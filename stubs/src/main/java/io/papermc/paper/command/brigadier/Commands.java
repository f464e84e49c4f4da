// Paper server stand-in (stubs/, see README): the Brigadier command registrar; it also dispatches the typed commands.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Commands {

  private final Map<String, LiteralCommandNode<CommandSourceStack>> roots = new LinkedHashMap<>();

  public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
    return LiteralArgumentBuilder.literal(literal);
  }

  public void register(LiteralCommandNode<CommandSourceStack> node, String description) {
    // The description is ignored here; Paper uses it for the command's help.
    roots.put(node.getLiteral(), node);
  }

  /** The registered roots that {@code source} may use. */
  public List<String> visibleRoots(CommandSourceStack source) {
    return roots.values().stream().filter(node -> node.getRequirement().test(source)).map(LiteralCommandNode::getLiteral).toList();
  }

  /** Walks the literal words of {@code line} and runs the last node's command; false when none matches. */
  public boolean dispatch(CommandSourceStack source, String line) {
    Map<String, LiteralCommandNode<CommandSourceStack>> children = roots;
    LiteralCommandNode<CommandSourceStack> node = null;
    for (String word : line.trim().split("\\s+")) {
      node = children.get(word);
      if (node == null || !node.getRequirement().test(source)) {
        return false;
      }
      children = node.getChildren();
    }
    if (node == null || node.getCommand() == null) {
      return false;
    }
    node.getCommand().run(new CommandContext<>(source));
    return true;
  }
}
