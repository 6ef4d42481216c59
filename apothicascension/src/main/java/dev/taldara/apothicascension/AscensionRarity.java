package dev.taldara.apothicascension;

/** The rarities this mod adds above mythic, with the pressure their bosses put on a player. */
public enum AscensionRarity {
    LEGENDARY("legendary", 800, 3.0D, 1.5D, 0.40D),
    APOTHEOTIC("apotheotic", 900, 5.0D, 2.0D, 0.30D);

    private final String key;
    private final int sortIndex;
    private final double bossEffectiveHealthMultiplier;
    private final double bossDamageMultiplier;
    private final double bossSingleHitCapFraction;

    AscensionRarity(String key, int sortIndex, double bossEffectiveHealthMultiplier, double bossDamageMultiplier,
            double bossSingleHitCapFraction) {
        this.key = key;
        this.sortIndex = sortIndex;
        this.bossEffectiveHealthMultiplier = bossEffectiveHealthMultiplier;
        this.bossDamageMultiplier = bossDamageMultiplier;
        this.bossSingleHitCapFraction = bossSingleHitCapFraction;
    }

    public String key() {
        return key;
    }

    public int sortIndex() {
        return sortIndex;
    }

    public double bossEffectiveHealthMultiplier() {
        return bossEffectiveHealthMultiplier;
    }

    public double bossDamageMultiplier() {
        return bossDamageMultiplier;
    }

    /** The most of a player's max health that one boss hit may take. */
    public double bossSingleHitCapFraction() {
        return bossSingleHitCapFraction;
    }

    /** @return the rarity with this sort index, or null for a native Apotheosis one */
    public static AscensionRarity bySortIndex(int sortIndex) {
        for (AscensionRarity rarity : values()) {
            if (rarity.sortIndex == sortIndex) return rarity;
        }
        return null;
    }
}
