// Stand-in for Apotheosis (not served by any registry): a loot rarity loaded from data.
package dev.shadowsoffire.apotheosis.loot;

import net.minecraft.resources.ResourceLocation;

/** @param affixes how many affixes an item of this rarity rolls, when its pool holds that many */
public record LootRarity(ResourceLocation id, int sortIndex, int affixes) {}
