// Stand-in for Minecraft (the host game): a world on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final BlockPos spawn = new BlockPos(0, 64, 0);

    public BlockPos getSharedSpawnPos() {
        return spawn;
    }
}
