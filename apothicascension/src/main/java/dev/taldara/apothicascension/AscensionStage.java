package dev.taldara.apothicascension;

/** A player's progression stage and the pressure hostile mobs put on them at it. */
public enum AscensionStage {
    MORTAL(0, "mortal", 500, 1.0D, 1.0D),
    ASCENDANT(1, "ascendant", 800, 1.5D, 2.0D),
    APOTHEOTIC(2, "apotheotic", 900, 2.0D, 4.0D);

    private final int id;
    private final String key;
    private final int naturalSortCap;
    private final double hostileDamageMultiplier;
    private final double hostileEffectiveHealthMultiplier;

    AscensionStage(int id, String key, int naturalSortCap, double hostileDamageMultiplier,
            double hostileEffectiveHealthMultiplier) {
        this.id = id;
        this.key = key;
        this.naturalSortCap = naturalSortCap;
        this.hostileDamageMultiplier = hostileDamageMultiplier;
        this.hostileEffectiveHealthMultiplier = hostileEffectiveHealthMultiplier;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    /** The highest rarity sort index that drops naturally at this stage. */
    public int naturalSortCap() {
        return naturalSortCap;
    }

    public double hostileDamageMultiplier() {
        return hostileDamageMultiplier;
    }

    public double hostileEffectiveHealthMultiplier() {
        return hostileEffectiveHealthMultiplier;
    }

    /** @return the stage with this id; an unknown id is mortal */
    public static AscensionStage byId(int id) {
        for (AscensionStage stage : values()) {
            if (stage.id == id) return stage;
        }
        return MORTAL;
    }
}
