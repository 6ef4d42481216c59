// Stand-in for Apotheosis (not served by any registry): the rarities the data loaded.
package dev.shadowsoffire.apotheosis.loot;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class RarityRegistry {
    private static List<LootRarity> sorted = List.of();

    private RarityRegistry() {}

    public static List<LootRarity> getSortedRarities() {
        return sorted;
    }

    /** Replaces the loaded rarities, as a data reload does. */
    public static void load(Collection<LootRarity> rarities) {
        sorted = rarities.stream().sorted(Comparator.comparingInt(LootRarity::sortIndex)).toList();
    }
}
