package dev.taldara.apothicascension;

import dev.taldara.apothicascension.registry.ModDataComponents;
import dev.taldara.apothicascension.registry.ModItems;
import dev.taldara.apothicascension.registry.ModRecipes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** Mod entry point on both sides; registers the mod's items, data components and recipe serializers. */
@Mod(ApothicAscension.MODID)
public final class ApothicAscension {
    public static final String MODID = "apothic_ascension";

    public ApothicAscension(IEventBus modEventBus) {
        ModItems.ITEMS.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modEventBus);
    }
}
