// Stand-in for Apotheosis (not served by any registry): a few gems to draw from.
package dev.shadowsoffire.apotheosis.socket.gem;

import dev.shadowsoffire.apotheosis.tiers.GenContext;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class GemRegistry {
    public static final GemRegistry INSTANCE = new GemRegistry();

    private final List<Gem> gems = List.of("ruby", "sapphire", "topaz").stream()
            .map(name -> new Gem(ResourceLocation.fromNamespaceAndPath("apotheosis", name))).toList();

    private GemRegistry() {}

    public Gem getRandomItem(GenContext ctx) {
        return gems.get(ctx.rand().nextInt(gems.size()));
    }
}
