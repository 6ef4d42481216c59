// Stand-in for Minecraft (the host game): access to the registries, handed to recipes.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
