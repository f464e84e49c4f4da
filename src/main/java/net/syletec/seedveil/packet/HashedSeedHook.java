package net.syletec.seedveil.packet;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.RecordComponent;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Keeps the hashed world seed from the clients: a Netty outbound handler, placed before
 * {@code packet_handler} in each player connection's pipeline, replaces the {@code seed} of the
 * {@code CommonPlayerSpawnInfo} in every login and respawn packet with a random value that is not
 * derived from the world seed. Other messages pass unchanged.
 */
public final class HashedSeedHook {

    /**
     * One name serves lookup, attach and removal. Netty refuses a second handler of the same name
     * in one pipeline, so inject checks for it first.
     */
    static final String HANDLER_NAME = "seedveil_hashed_seed";

    private final Logger log;
    private final SeedHandler handler = new SeedHandler();
    /**
     * Volatile, so a thread other than the one that called enable or disable sees the latest
     * state.
     */
    private volatile boolean active;

    public HashedSeedHook(Logger log) {
        this.log = log;
    }

    public boolean active() {
        return active;
    }

    /** Marks the hook active and attaches it to every current connection. */
    public void enable() {
        // Set before the pipelines change, so a LoginInjector that checks active() agrees with the
        // pipelines once this returns.
        active = true;
        injectAll();
    }

    /** Marks the hook inactive and removes it from every connection. */
    public void disable() {
        active = false;
        for (Connection connection : connections()) {
            try {
                if (isInjected(connection)) {
                    // Removing a name that is absent throws, hence the check; if the pipeline
                    // changes in between, the catch below still keeps the loop going.
                    connection.channel.pipeline().remove(HANDLER_NAME);
                }
            } catch (RuntimeException e) {
                log.warn("Could not remove the hashed seed handler from {}: {}", connection.getRemoteAddress(), e.toString());
            }
        }
    }

    /** Attaches the handler to every current connection that lacks it; a failure only skips that connection. */
    public void injectAll() {
        for (Connection connection : connections()) {
            try {
                inject(connection);
            } catch (RuntimeException e) {
                log.warn("Could not attach the hashed seed handler to {}: {}", connection.getRemoteAddress(), e.toString());
            }
        }
    }

    public boolean isInjected(Connection connection) {
        return connection.channel.pipeline().get(HANDLER_NAME) != null;
    }

    /** Attaches the handler to {@code connection} unless it has it already. */
    void inject(Connection connection) {
        if (!isInjected(connection)) {
            // Outbound writes travel toward the pipeline head, so a handler placed before
            // packet_handler sees every packet it writes. A pipeline without packet_handler throws
            // here.
            connection.channel.pipeline().addBefore("packet_handler", HANDLER_NAME, handler);
        }
    }

    /** A copy of the server's connection list, taken under its lock. */
    static List<Connection> connections() {
        final List<Connection> connections = MinecraftServer.getServer().getConnection().getConnections();
        // The server's list is guarded by its own lock; the copy lets callers iterate while
        // connections are added or removed.
        synchronized (connections) {
            return new ArrayList<>(connections);
        }
    }

    /**
     * A copy of {@code record} with the component {@code name} set to {@code value}, through the
     * canonical constructor, so every other component is kept.
     */
    @SuppressWarnings("unchecked")
    static <R extends Record> R with(R record, String name, Object value) throws ReflectiveOperationException {
        final RecordComponent[] components = record.getClass().getRecordComponents();
        final Class<?>[] types = new Class<?>[components.length];
        final Object[] values = new Object[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            // A name that matches no component gives an equal copy. A value of the wrong type
            // makes newInstance throw, and a boxed Long is unboxed for a long component.
            values[i] = components[i].getName().equals(name) ? value : components[i].getAccessor().invoke(record);
        }
        return (R) record.getClass().getDeclaredConstructor(types).newInstance(values);
    }

    /** Shared by every connection; the replacement seed is drawn once, so login and respawn agree. */
    @ChannelHandler.Sharable
    private static final class SeedHandler extends ChannelOutboundHandlerAdapter {

        /**
         * Drawn once per hook, so every connection sees the same value until a new hook is made.
         */
        private final long seed = new SecureRandom().nextLong();

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof ClientboundLoginPacket login) {
                // The inner copy replaces the seed; the outer one puts the changed spawn info into
                // the packet.
                msg = with(login, "commonPlayerSpawnInfo", with(login.commonPlayerSpawnInfo(), "seed", seed));
            } else if (msg instanceof ClientboundRespawnPacket respawn) {
                msg = with(respawn, "commonPlayerSpawnInfo", with(respawn.commonPlayerSpawnInfo(), "seed", seed));
            }
            super.write(ctx, msg, promise);
        }
    }
}
