// Stand-in for Minecraft (the host game): the version of the stand-in host.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.21.1";

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return VERSION;
    }
}
