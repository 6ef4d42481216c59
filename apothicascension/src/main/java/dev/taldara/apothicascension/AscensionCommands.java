package dev.taldara.apothicascension;

import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import net.minecraft.commands.Commands;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The /apothic_ascension command root, and the rarity table and kit bases its checks use. */
@EventBusSubscriber(modid = "apothic_ascension")
public final class AscensionCommands {

    /**
     * A rarity the commands know. A negative expectedAffixes means this mod authors no roll profile
     * for it, so its affix count is not checked.
     */
    public record RaritySpec(String key, int sortIndex, int expectedAffixes) {
        public boolean hasAuthoredRollProfile() {
            return expectedAffixes >= 0;
        }
    }

    public static final RaritySpec[] RARITIES = {
            new RaritySpec("common", 100, -1),
            new RaritySpec("uncommon", 200, -1),
            new RaritySpec("rare", 300, -1),
            new RaritySpec("epic", 400, -1),
            new RaritySpec("mythic", 500, -1),
            new RaritySpec("legendary", 800, 5),
            new RaritySpec("apotheotic", 900, 6)};

    private AscensionCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("apothic_ascension")
                .then(AscensionDebugSuite.buildDebugBranch()));
    }

    /** @return the loaded rarity with this sort index, or null when none is loaded */
    static LootRarity resolveRarity(int sortIndex) {
        for (LootRarity rarity : RarityRegistry.getSortedRarities()) {
            if (rarity != null && rarity.sortIndex() == sortIndex) return rarity;
        }
        return null;
    }

    static ItemStack[] fullKitBases() {
        return new ItemStack[] {
                new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.DIAMOND_AXE), new ItemStack(Items.BOW),
                new ItemStack(Items.DIAMOND_HELMET), new ItemStack(Items.DIAMOND_CHESTPLATE),
                new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.SHIELD)};
    }

    static ItemStack[] bossProfileBases() {
        return new ItemStack[] {new ItemStack(Items.NETHERITE_SWORD), new ItemStack(Items.NETHERITE_CHESTPLATE)};
    }

    /**
     * The affix count an item of this rarity must roll on this base: -1 without an authored roll
     * profile, else the authored count, lowered to what the base's affix pool holds.
     */
    static int expectedAffixCapacity(ItemStack base, LootRarity rarity, RaritySpec spec, GenContext ctx) {
        if (!spec.hasAuthoredRollProfile()) return -1;
        LootCategory category = LootCategory.forItem(base);
        return Math.min(spec.expectedAffixes(), category == null ? 0 : category.getAffixPool().size());
    }

    static String describeFailure(Throwable ex) {
        String message = ex.getMessage();
        String name = ex.getClass().getSimpleName();
        return message == null || message.isBlank() ? name : name + ": " + message;
    }
}
