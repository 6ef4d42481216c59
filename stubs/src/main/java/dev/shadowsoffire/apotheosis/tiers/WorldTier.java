// Stand-in for Apotheosis (not served by any registry): the world tier loot is generated for.
package dev.shadowsoffire.apotheosis.tiers;

public enum WorldTier {
    PINNACLE
}
