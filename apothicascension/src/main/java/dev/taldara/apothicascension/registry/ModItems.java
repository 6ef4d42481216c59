/*
 * Registers the gem ascension matrix, a plain item with default properties that GemAscensionRecipe
 * requires once in the grid, alongside a perfect gem and an upgrade material.
 */
package dev.taldara.apothicascension.registry;

import dev.taldara.apothicascension.ApothicAscension;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Holders here resolve only after this register has fired.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, ApothicAscension.MODID);

    /** The catalyst of a gem ascension. */
    public static final DeferredHolder<Item, Item> GEM_ASCENSION_MATRIX =
            ITEMS.register("gem_ascension_matrix", () -> new Item(new Item.Properties()));

    private ModItems() {}
}
