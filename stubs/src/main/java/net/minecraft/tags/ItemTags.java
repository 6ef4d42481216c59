// Stand-in for Minecraft and NeoForge (the host game): item tag ids.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation name) {
        return new TagKey<>(name);
    }
}
