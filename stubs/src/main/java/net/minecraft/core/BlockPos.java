// Stand-in for Minecraft (the host game): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {}
