// Stand-in for Apotheosis (not served by any registry): the kind of gear an item is, each with its
// own affix pool. The stand-in tells the kind from the item's id.
package dev.shadowsoffire.apotheosis.loot;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public enum LootCategory {
    MELEE(6), RANGED(6), ARMOR(6), BREAKER(4), SHIELD(3);

    private final List<ResourceLocation> affixPool;

    LootCategory(int poolSize) {
        String name = name().toLowerCase(Locale.ROOT);
        this.affixPool = IntStream.rangeClosed(1, poolSize)
                .mapToObj(i -> ResourceLocation.fromNamespaceAndPath("apotheosis", name + "/affix_" + i)).toList();
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public List<ResourceLocation> getAffixPool() {
        return affixPool;
    }

    /** @return the category, or null for an item that takes no affixes */
    public static LootCategory forItem(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if (path.endsWith("_pickaxe")) return BREAKER;
        if (path.endsWith("_sword") || path.endsWith("_axe")) return MELEE;
        if (path.equals("bow")) return RANGED;
        if (path.endsWith("_helmet") || path.endsWith("_chestplate")) return ARMOR;
        if (path.equals("shield")) return SHIELD;
        return null;
    }
}
