// Stand-in for Minecraft (the host game): a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
