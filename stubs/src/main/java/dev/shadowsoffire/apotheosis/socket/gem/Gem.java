// Stand-in for Apotheosis (not served by any registry): a gem kind.
package dev.shadowsoffire.apotheosis.socket.gem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class Gem {
    private final ResourceLocation id;

    public Gem(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ItemStack toStack(Purity purity) {
        ItemStack stack = new ItemStack(GemItem.GEM);
        stack.set(GemItem.GEM_ID, id);
        GemItem.setPurity(stack, purity);
        return stack;
    }
}
