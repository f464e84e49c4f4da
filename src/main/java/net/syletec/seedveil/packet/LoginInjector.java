package net.syletec.seedveil.packet;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;

/**
 * Attaches the hashed seed handler to a logging-in client's connection before its login packet:
 * the address is recorded at pre-login, off the main thread, and the next tick finds the
 * connection with that remote address.
 */
public final class LoginInjector {

    /** A request that found no connection within this time is dropped. */
    private static final long TIMEOUT_MS = 10_000L;

    private final HashedSeedHook hook;
    /** Requested client addresses, with the time of the request. */
    private final Map<InetSocketAddress, Long> requests = new ConcurrentHashMap<>();

    public LoginInjector(HashedSeedHook hook) {
        this.hook = hook;
    }

    /** Records the address of a logging-in client; called off the main thread. */
    public void request(InetSocketAddress address) {
        // A second request from the same address only refreshes its time.
        requests.put(address, System.currentTimeMillis());
    }

    /** Runs every tick on the main thread. */
    public void tick() {
        if (requests.isEmpty()) {
            return;
        }
        for (Connection connection : HashedSeedHook.connections()) {
            // A connection whose address is not known yet cannot match a request.
            final SocketAddress address = connection.getRemoteAddress();
            // The request is consumed even when the hook is off, so a later enable does not attach
            // through it. Matching uses address equality, host and port.
            if (address != null && requests.remove(address) != null && hook.active()) {
                hook.inject(connection);
            }
        }
        final long stale = System.currentTimeMillis() - TIMEOUT_MS;
        // Runs after matching, so a connection found this tick is still served; a request made at
        // time t goes on the first tick after t + 10000.
        requests.values().removeIf(time -> time < stale);
    }
}
