// Paper server stand-in (stubs/, see README): the packet that a client gets on respawn.
package net.minecraft.network.protocol.game;

public record ClientboundRespawnPacket(CommonPlayerSpawnInfo commonPlayerSpawnInfo, byte dataToKeep) {
}
