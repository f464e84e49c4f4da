// Paper server stand-in (stubs/, see README): the packet that a client gets on login.
package net.minecraft.network.protocol.game;

public record ClientboundLoginPacket(int playerId, CommonPlayerSpawnInfo commonPlayerSpawnInfo) {
}
