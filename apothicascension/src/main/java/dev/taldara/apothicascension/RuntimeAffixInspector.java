/*
 * Checks a generated stack against an expected rarity sort index and affix count, and formats its
 * affixes and affix pool as text for diagnostics.
 */
package dev.taldara.apothicascension;

import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Reads back what loot generation put on a stack. */
public final class RuntimeAffixInspector {

    /**
     * @param affixCount -1 when the stack cannot be read
     * @param actualSortIndex Integer.MIN_VALUE when the stack has no rarity
     */
    public record Result(boolean complete, String failure, int affixCount, int actualSortIndex) {}

    private RuntimeAffixInspector() {}

    /** @param expected the affix count the stack must hold; negative to leave it unchecked */
    public static Result inspect(ItemStack stack, int expectedSort, int expected) {
        // Checks run in a fixed order (empty stack, missing rarity, wrong sort index, then wrong
        // count), and the first failure is returned with the values read so far.
        if (stack == null || stack.isEmpty()) return new Result(false, "stack is empty", -1, Integer.MIN_VALUE);
        int count = AffixHelper.getAffixes(stack).size();
        LootRarity rarity = AffixHelper.getRarity(stack);
        if (rarity == null) return new Result(false, "rarity missing", count, Integer.MIN_VALUE);
        if (rarity.sortIndex() != expectedSort) {
            return new Result(false, "rarity sort " + rarity.sortIndex() + " expected " + expectedSort, count, rarity.sortIndex());
        }
        // A negative expected count skips this check, so the result then depends only on the
        // rarity.
        if (expected >= 0 && count != expected) {
            return new Result(false, "affix count " + count + " expected " + expected, count, rarity.sortIndex());
        }
        return new Result(true, null, count, rarity.sortIndex());
    }

    public static String describeAffixes(ItemStack stack) {
        // Joins affix ids with commas and no spaces, so a stack with no affixes gives "[]".
        return "[" + String.join(",", AffixHelper.getAffixes(stack).stream().map(ResourceLocation::toString).toList()) + "]";
    }

    public static String describePoolState(ItemStack stack, LootRarity rarity, GenContext ctx) {
        LootCategory category = LootCategory.forItem(stack);
        // Without a loot category the name reads "none" and the pool size reads 0; the rarity
        // parts are always appended.
        return "category=" + (category == null ? "none" : category.getName())
                + " pool=" + (category == null ? 0 : category.getAffixPool().size())
                + " rarity=" + rarity.id() + " rarity_affixes=" + rarity.affixes();
    }
}
