// Stand-in for Minecraft (the host game): a game version.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
