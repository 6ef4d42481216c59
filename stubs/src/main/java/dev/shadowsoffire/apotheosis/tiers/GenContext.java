// Stand-in for Apotheosis (not served by any registry): the randomness and place of a generation.
package dev.shadowsoffire.apotheosis.tiers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public record GenContext(RandomSource rand, WorldTier tier, float luck, ServerLevel level, BlockPos pos) {
    /**
     * Pinnacle tier, no luck, spawn point; Apotheosis takes these from the player.
     */
    public static GenContext forPlayer(ServerPlayer player) {
        ServerLevel level = player.getServer().overworld();
        return new GenContext(level.getRandom(), WorldTier.PINNACLE, 0.0F, level, level.getSharedSpawnPos());
    }

    public static GenContext standalone(RandomSource rand, WorldTier tier, float luck, ServerLevel level, BlockPos pos) {
        return new GenContext(rand, tier, luck, level, pos);
    }
}
