package dev.taldara.apothicascension;

/** Gem grades from Apotheosis' perfect upwards; the id is what a gem stack stores. */
public enum GemTier {
    PERFECT(0, "perfect", 500, 1.0D),
    LEGENDARY(1, "legendary", 800, 1.5D),
    APOTHEOTIC(2, "apotheotic", 900, 2.0D);

    private final int id;
    private final String key;
    private final int sortIndex;
    private final double multiplier;

    GemTier(int id, String key, int sortIndex, double multiplier) {
        this.id = id;
        this.key = key;
        this.sortIndex = sortIndex;
        this.multiplier = multiplier;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    public int sortIndex() {
        return sortIndex;
    }

    public double multiplier() {
        return multiplier;
    }

    /** @return the grade an ascension leads to; the top grade stays where it is */
    public GemTier next() {
        GemTier next = byId(id + 1);
        return next == null ? this : next;
    }

    /** @return the grade with this id, or null when there is none */
    public static GemTier byId(int id) {
        for (GemTier tier : values()) {
            if (tier.id == id) return tier;
        }
        return null;
    }
}
