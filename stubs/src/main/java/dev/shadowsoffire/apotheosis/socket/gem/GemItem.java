// Stand-in for Apotheosis (not served by any registry): the gem item, its gem and its purity.
package dev.shadowsoffire.apotheosis.socket.gem;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GemItem extends Item {
    public static final DataComponentType<ResourceLocation> GEM_ID = DataComponentType.<ResourceLocation>builder().build();
    public static final DataComponentType<Purity> PURITY = DataComponentType.<Purity>builder().build();
    public static final GemItem GEM = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("apotheosis", "gem"), new GemItem());

    private GemItem() {
        super(new Item.Properties());
    }

    /** @return the stack's purity; a gem without one is cracked */
    public static Purity getPurity(ItemStack stack) {
        Purity purity = stack.get(PURITY);
        return purity == null ? Purity.CRACKED : purity;
    }

    public static void setPurity(ItemStack stack, Purity purity) {
        stack.set(PURITY, purity);
    }
}
