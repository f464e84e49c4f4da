// Paper server stand-in (stubs/, see README): a plugin.
package org.bukkit.plugin;

public interface Plugin {
}
