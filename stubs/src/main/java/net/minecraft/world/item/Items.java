// Stand-in for Minecraft (the host game): the vanilla items that the mod and its data name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these items, all as plain Item; Minecraft registers every vanilla item, using
 * subclasses such as block items.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item DRAGON_EGG = register("dragon_egg");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item DIAMOND_AXE = register("diamond_axe");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item DIAMOND_HELMET = register("diamond_helmet");
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate");
    public static final Item BOW = register("bow");
    public static final Item SHIELD = register("shield");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate");

    private Items() {}

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties()));
    }
}
