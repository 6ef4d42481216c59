// Stand-in for Minecraft (the host game): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

@FunctionalInterface
public interface RandomSource {
    int nextInt(int bound);

    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }

    static RandomSource create() {
        return new Random()::nextInt;
    }
}
