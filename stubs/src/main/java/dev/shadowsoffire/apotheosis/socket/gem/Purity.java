// Stand-in for Apotheosis (not served by any registry): how pure a gem is.
package dev.shadowsoffire.apotheosis.socket.gem;

import java.util.Locale;

public enum Purity {
    CRACKED, CHIPPED, FLAWED, NORMAL, FLAWLESS, PERFECT;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
