// Stand-in for Minecraft (the host game): a world.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public class Level {
    private final RandomSource random = RandomSource.create();

    public RandomSource getRandom() {
        return random;
    }
}
