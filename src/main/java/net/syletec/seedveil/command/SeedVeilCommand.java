/*
 * Builds the /seedveil command tree and registers it through Paper's Brigadier registrar. Each
 * node hands its sender to the plugin, and the only state kept is the plugin reference. The bare
 * root and "status" both print the status report. "scramble" calls the plugin with false, and
 * "scramble confirm" calls it with true. "reload" calls the plugin's reload.
 */
package net.syletec.seedveil.command;

import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import net.syletec.seedveil.SeedVeilPlugin;

/** The {@code /seedveil} Brigadier command tree. Requires {@code seedveil.admin}. */
public final class SeedVeilCommand {

    private final SeedVeilPlugin plugin;

    public SeedVeilCommand(SeedVeilPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Commands registrar) {
        // The permission requirement sits on the root node only. Brigadier cannot reach the
        // children of a node whose requirement fails, so this one check gates every subcommand.
        LiteralCommandNode<CommandSourceStack> root = Commands.literal("seedveil")
                .requires(source -> source.getSender().hasPermission(SeedVeilPlugin.PERM_ADMIN))
                .executes(ctx -> {
                    plugin.status().report(ctx.getSource().getSender());
                    // Each executor returns 1, Brigadier's single-success result, whatever the
                    // plugin call did.
                    return 1;
                })
                .then(Commands.literal("status").executes(ctx -> {
                    plugin.status().report(ctx.getSource().getSender());
                    return 1;
                }))
                .then(Commands.literal("scramble")
                        .executes(ctx -> {
                            plugin.scramble(ctx.getSource().getSender(), false);
                            return 1;
                        })
                        .then(Commands.literal("confirm").executes(ctx -> {
                            plugin.scramble(ctx.getSource().getSender(), true);
                            return 1;
                        })))
                .then(Commands.literal("reload").executes(ctx -> {
                    plugin.reload(ctx.getSource().getSender());
                    return 1;
                }))
                .build();

        registrar.register(root, "World seed protection status and management.");
    }
}
