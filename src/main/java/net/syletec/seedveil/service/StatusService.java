/*
 * Builds the status reply from the plugin's current settings, its hashed seed hook and the data
 * pack manifest on disk. It sends a header, then one line each for the hashed seed, command
 * blocking, the structure monitor and the bedrock data pack. Every line goes through Messages, so
 * each sender reads it in their own language.
 */
package net.syletec.seedveil.service;

import com.google.gson.JsonObject;

import net.syletec.seedveil.Messages;
import net.syletec.seedveil.SeedVeilPlugin;
import net.syletec.seedveil.Settings;
import net.syletec.seedveil.datapack.BedrockDatapack;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/** Reports the state of each protection layer, one translated line a layer. */
public final class StatusService {

    private final SeedVeilPlugin plugin;

    public StatusService(SeedVeilPlugin plugin) {
        this.plugin = plugin;
    }

    public void report(CommandSender sender) {
        final Settings settings = plugin.settings();
        Messages.send(sender, "status.header");
        Messages.send(sender, plugin.hook().active() ? "status.hashed-seed.on" : "status.hashed-seed.off");
        if (settings.commandsEnabled()) {
            Messages.send(sender, "status.commands.on", Component.text(settings.blockedCommands().size()));
        } else {
            Messages.send(sender, "status.commands.off");
        }
        if (settings.monitorEnabled()) {
            Messages.send(sender, "status.monitor.on", Component.text(settings.trackedStructures().size()));
        } else {
            Messages.send(sender, "status.monitor.off");
        }
        // The manifest is read from the data folder on each call, so the line shows what is on
        // disk now rather than what was generated at startup.
        final JsonObject manifest = BedrockDatapack.readManifest(plugin.getDataFolder().toPath());
        // A null manifest means no pack has been generated, and only the none line is sent.
        if (manifest == null) {
            Messages.send(sender, "status.datapack.none");
        } else {
            // The deepslate flag picks one of two message keys; packFormat and the length of the
            // files array fill the placeholders, as in "format 88.0, 2 files" in the status test.
            Messages.send(sender, manifest.get("deepslate").getAsBoolean() ? "status.datapack.deepslate" : "status.datapack",
                    Component.text(manifest.get("packFormat").getAsString()),
                    Component.text(manifest.getAsJsonArray("files").size()));
        }
    }
}
