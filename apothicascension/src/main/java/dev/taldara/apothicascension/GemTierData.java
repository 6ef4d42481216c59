package dev.taldara.apothicascension;

import dev.taldara.apothicascension.registry.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/** Reads and writes a gem stack's grade. */
public final class GemTierData {
    private GemTierData() {}

    public static void set(ItemStack stack, int tierId) {
        stack.set(ModDataComponents.GEM_GRADE.get(), tierId);
    }

    /** A gem without a stored grade is perfect. */
    public static GemTier tier(ItemStack stack) {
        Integer id = stack.get(ModDataComponents.GEM_GRADE.get());
        return id == null ? GemTier.PERFECT : GemTier.byId(id);
    }
}
