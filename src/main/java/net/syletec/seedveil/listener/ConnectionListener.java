package net.syletec.seedveil.listener;

import net.syletec.seedveil.packet.HashedSeedHook;
import net.syletec.seedveil.packet.LoginInjector;
import net.minecraft.network.Connection;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.slf4j.Logger;

/**
 * Attaches the hashed seed handler to new connections: an injection is requested for the login
 * address in {@link AsyncPlayerPreLoginEvent} and verified on join, falling back to a full scan of
 * all connections when either step fails.
 */
public final class ConnectionListener implements Listener {

    private final HashedSeedHook hook;
    private final LoginInjector injector;
    private final Logger log;

    public ConnectionListener(HashedSeedHook hook, LoginInjector injector, Logger log) {
        this.hook = hook;
        this.injector = injector;
        this.log = log;
    }

    /** Requests injection for the connection of the logging-in client. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // When the hook is inactive neither injection nor fallback runs.
        if (!hook.active()) {
            return;
        }
        try {
            injector.request(event.getConnection().getClientAddress());
        } catch (LinkageError | RuntimeException e) {
            log.debug("Could not get the login address, running a full scan: {}", e.toString());
            hook.injectAll();
        }
    }

    /**
     * Verification after the fact: if a joined player's connection lacks the handler, log a warning
     * and inject every current connection.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        if (!hook.active()) {
            return;
        }
        try {
            // Reaches the server-side network connection through CraftBukkit internals; a cast or
            // field change throws and is only logged.
            Connection connection = ((CraftPlayer) event.getPlayer()).getHandle().connection.connection;
            if (!hook.isInjected(connection)) {
                log.warn("Hashed seed handler was not attached for {}; this player may have received the real hashed seed.",
                         event.getPlayer().getName());
                // Injecting every connection also catches other players who slipped through the
                // same way.
                hook.injectAll();
            }
        } catch (LinkageError | RuntimeException e) {
            log.debug("Could not verify the hashed seed handler: {}", e.toString());
        }
    }
}
