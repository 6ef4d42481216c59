/*
 * Works out a player's stage from two integer entries in their persistent data, read on every call
 * with nothing cached.
 */
package dev.taldara.apothicascension;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Reads a player's stage from their persistent data; a debug override, when set, wins. */
public final class AscensionStageTracker {
    static final String STAGE_KEY = "apothic_ascension.stage";
    static final String OVERRIDE_KEY = "apothic_ascension.stage_override";

    private AscensionStageTracker() {}

    public static AscensionStage getProgressionStored(ServerPlayer player) {
        // A missing key reads as 0, which is mortal.
        return AscensionStage.byId(player.getPersistentData().getInt(STAGE_KEY));
    }

    public static boolean hasDebugOverride(ServerPlayer player) {
        // Presence alone counts, so an override holding 0 forces mortal even over a higher
        // progression stage.
        return player.getPersistentData().contains(OVERRIDE_KEY);
    }

    /** The effective stage. */
    public static AscensionStage getStored(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        return hasDebugOverride(player) ? AscensionStage.byId(data.getInt(OVERRIDE_KEY)) : getProgressionStored(player);
    }
}
