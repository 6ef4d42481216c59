/*
 * Registers the gem grade data component under the mod id, as a persistent integer so the grade is
 * saved with the stack.
 */
package dev.taldara.apothicascension.registry;

import com.mojang.serialization.Codec;

import dev.taldara.apothicascension.ApothicAscension;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    /**
     * GEM_GRADE.get() resolves only after this register has fired; GemTierData reads an absent
     * value as the perfect grade.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, ApothicAscension.MODID);

    /** A gem's grade, as a GemTier id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GEM_GRADE =
            DATA_COMPONENTS.register("gem_grade", () -> DataComponentType.<Integer>builder().persistent(Codec.INT).build());

    private ModDataComponents() {}
}
