/*
 * Builds item tag keys that list the materials for raising a gem to a given grade.
 */
package dev.taldara.apothicascension.registry;

import dev.taldara.apothicascension.ApothicAscension;
import dev.taldara.apothicascension.GemTier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModTags {
    private ModTags() {}

    /** The items that raise a gem to this grade: apothic_ascension:gem_upgrade/&lt;grade&gt;. */
    public static TagKey<Item> gemUpgradeMaterial(GemTier tier) {
        // Only a key; LEGENDARY gives apothic_ascension:gem_upgrade/legendary, and which items
        // belong to it comes from tag data.
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath(ApothicAscension.MODID, "gem_upgrade/" + tier.key()));
    }
}
