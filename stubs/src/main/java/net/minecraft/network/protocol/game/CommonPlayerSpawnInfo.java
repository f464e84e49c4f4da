// Paper server stand-in (stubs/, see README): the spawn data of the login and respawn packets; {@code seed} is the hashed seed.
package net.minecraft.network.protocol.game;

public record CommonPlayerSpawnInfo(String dimension, long seed) {
}
