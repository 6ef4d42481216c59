/*
 * Runs a fixed set of checks against a running server and returns each outcome as a Result with a
 * dotted key, a pass flag and a key=value detail string. core gathers the environment, recipe,
 * rarity, registration, tier and generation checks in that order into one immutable list, and each
 * group can also be called on its own. The recipe and generation checks build their own seeded
 * random contexts in the overworld at the pinnacle world tier, so repeat runs on the same content
 * draw the same gems and loot. No state is kept between calls, and failures are only reported for
 * the caller to act on.
 */
package dev.taldara.apothicascension;

import dev.taldara.apothicascension.recipe.GemAscensionRecipe;
import dev.taldara.apothicascension.registry.ModDataComponents;
import dev.taldara.apothicascension.registry.ModItems;
import dev.taldara.apothicascension.registry.ModRecipes;
import dev.taldara.apothicascension.registry.ModTags;
import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.socket.gem.Purity;
import dev.shadowsoffire.apotheosis.tiers.GenContext;
import dev.shadowsoffire.apotheosis.tiers.WorldTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModList;

/**
 * Read-only checks against a live server instance, used by the runtime self-test.
 */
public final class RuntimeQualificationChecks {

    /**
     * Each rarity and base pair is rolled this many times, and the pair passes only if every roll
     * is complete.
     */
    private static final int GENERATION_ITERATIONS = 16;
    /**
     * Base seed that generation combines with the rarity sort index, the base index and the
     * iteration, giving each roll its own reproducible seed.
     */
    private static final long GENERATION_SEED = 0x4150_4F54_4849_434CL;
    /**
     * Maps each mod id to the exact version string it must report; a mod that is not loaded
     * reports "missing" and fails.
     */
    private static final Map<String, String> REQUIRED_RUNTIME_VERSIONS = Map.of(
            "apothic_ascension", "1.0.0-beta.1",
            "neoforge", "21.1.235",
            "apotheosis", "8.5.4",
            "placebo", "9.9.1",
            "apothic_attributes", "2.9.1",
            "apothic_spawners", "1.3.4",
            "apothic_enchanting", "1.5.3",
            "attributefix", "21.1.3");

    /**
     * One check outcome: key names the check, passed is its verdict, and detail carries the
     * observed and expected values for the log.
     */
    public record Result(String key, boolean passed, String detail) {}

    private RuntimeQualificationChecks() {}

    /**
     * The groups run in a fixed order and their results are concatenated, so the first failing key
     * is stable between runs. The server supplies the recipe manager, the overworld and the
     * registry access.
     */
    public static List<Result> core(MinecraftServer server) {
        List<Result> results = new ArrayList<>();
        results.addAll(environment());
        results.addAll(recipes(server));
        results.addAll(rarities());
        results.addAll(registrations());
        results.addAll(tiers());
        results.addAll(generation(server));
        return List.copyOf(results);
    }

    /**
     * The Minecraft version must match exactly. The Java check compares only the feature number,
     * so any 21.x update passes, while the detail shows the full java.version property.
     */
    public static List<Result> environment() {
        List<Result> results = new ArrayList<>();
        String minecraft = net.minecraft.SharedConstants.getCurrentVersion().getName();
        results.add(new Result("environment.minecraft", "1.21.1".equals(minecraft),
                "actual=" + minecraft + " expected=1.21.1"));
        int javaFeature = Runtime.version().feature();
        results.add(new Result("environment.java", javaFeature == 21,
                "actual=" + System.getProperty("java.version") + " expected_feature=21"));
        ModList mods = ModList.get();
        // Map.of has no fixed order. Sorted by id, the checks, and so the first failure, come in the
        // same order on every run.
        for (var required : new java.util.TreeMap<>(REQUIRED_RUNTIME_VERSIONS).entrySet()) {
            String id = required.getKey();
            String expected = required.getValue();
            // The version is compared as text, so a loaded mod whose version prints differently
            // from the expected string, even by a suffix, fails.
            String actual = mods.getModContainerById(id)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("missing");
            results.add(new Result("environment.mod." + id, expected.equals(actual),
                    "actual=" + actual + " expected=" + expected));
        }
        // Optional integrations always pass; their results only record whether each one is loaded
        // and at which version.
        for (String optional : List.of("ars_nouveau", "irons_spellbooks", "spartan_weaponry",
                "spartan_weaponry_unofficial", "jei")) {
            String actual = mods.getModContainerById(optional)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("not-loaded");
            results.add(new Result("environment.optional." + optional, true,
                    "loaded=" + !"not-loaded".equals(actual) + " version=" + actual));
        }
        return List.copyOf(results);
    }

    /**
     * Confirms that both recipes are loaded, then runs the ascension recipe directly on one
     * upgrade per tier step and on two inputs it must reject. The later steps need the decoded
     * GemAscensionRecipe, so without it a failing setup result is added and the method returns
     * early.
     */
    public static List<Result> recipes(MinecraftServer server) {
        ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "apothic_ascension", "crafting/gem_ascension");
        ResourceLocation matrixRecipeId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "apothic_ascension", "crafting/gem_ascension_matrix");
        RecipeManager manager = server.getRecipeManager();
        var holder = manager.byKey(id);
        boolean present = holder.isPresent();
        // The serializer is compared by identity with the registered one, so a recipe with the
        // same id but a different serializer fails.
        boolean typeMatches = present && holder.get().value().getSerializer()
                == ModRecipes.GEM_ASCENSION.get();
        List<Result> results = new ArrayList<>();
        results.add(new Result("recipe.gem_ascension", present && typeMatches,
                "id=" + id + " present=" + present + " serializer_match=" + typeMatches));
        results.add(new Result("recipe.gem_ascension_matrix",
                manager.byKey(matrixRecipeId).isPresent(),
                "id=" + matrixRecipeId + " present=" + manager.byKey(matrixRecipeId).isPresent()));
        // The pattern binding supplies the typed recipe whose matches and assemble are called
        // below.
        if (!present || !(holder.get().value() instanceof GemAscensionRecipe recipe)) {
            results.add(new Result("recipe.functional_setup", false,
                    "decoded recipe is not GemAscensionRecipe"));
            return List.copyOf(results);
        }

        ServerLevel level = server.overworld();
        // The fixed seed makes the drawn gem the same on every run over the same gem registry
        // contents.
        GenContext gemContext = GenContext.standalone(RandomSource.create(438258763750312476L),
                WorldTier.PINNACLE, 0.0F, level, level.getSharedSpawnPos());
        Gem gem = GemRegistry.INSTANCE.getRandomItem(gemContext);
        if (gem == null) {
            results.add(new Result("recipe.functional_setup", false,
                    "GemRegistry returned no qualification gem"));
            return List.copyOf(results);
        }
        // Every transition input starts from this perfect-purity stack, because the
        // reject_nonperfect check below requires non-perfect gems to be refused.
        ItemStack perfect = gem.toStack(Purity.PERFECT);
        results.add(new Result("recipe.functional_setup",
                !perfect.isEmpty() && GemItem.getPurity(perfect) == Purity.PERFECT,
                "gem=" + gem.getId() + " purity=" + GemItem.getPurity(perfect).getSerializedName()));
        // PERFECT is skipped as a target. For every other tier the source is the tier whose id is
        // one lower, so a target with id 3 starts from id 2.
        for (GemTier target : GemTier.values()) {
            if (target == GemTier.PERFECT) {
                continue;
            }
            GemTier source = GemTier.byId(target.id() - 1);
            var tag = ModTags.gemUpgradeMaterial(target);
            // Only the first item in the material tag is tried; an empty tag fails this transition
            // and the loop moves on.
            ItemStack material = firstTaggedItem(tag);
            if (material.isEmpty()) {
                results.add(new Result("recipe.transition." + target.key(), false,
                        "upgrade material tag is empty: " + tag.location()));
                continue;
            }
            ItemStack input = perfect.copy();
            GemTierData.set(input, source.id());
            // The expected output is the input at count one with only the grade changed. Comparing
            // item and components therefore catches any other component the recipe drops or
            // alters.
            ItemStack expected = input.copy();
            expected.setCount(1);
            GemTierData.set(expected, target.id());
            // The grid is 3 wide and 1 tall, holding gem, matrix and material from left to right.
            var crafting = CraftingInput.of(3, 1,
                    List.of(input,
                            new ItemStack(ModItems.GEM_ASCENSION_MATRIX.get()),
                            material));
            boolean matches = recipe.matches(crafting, level);
            ItemStack result = recipe.assemble(crafting, server.registryAccess());
            boolean correctGrade = !result.isEmpty() && GemTierData.tier(result) == target;
            boolean correctPurity = !result.isEmpty() && GemItem.getPurity(result) == Purity.PERFECT;
            boolean metadataPreserved = !result.isEmpty()
                    && ItemStack.isSameItemSameComponents(result, expected);
            // assemble must leave the input stack alone, so the input is checked to still be at
            // the source tier afterwards.
            boolean inputUntouched = GemTierData.tier(input) == source;
            boolean passed = matches && correctGrade && correctPurity && metadataPreserved
                    && inputUntouched;
            results.add(new Result("recipe.transition." + target.key(), passed,
                    "from=" + source.key() + " to=" + target.key()
                            + " material=" + BuiltInRegistries.ITEM.getKey(material.getItem())
                            + " matches=" + matches
                            + " output_grade=" + (result.isEmpty() ? "empty" : GemTierData.tier(result).key())
                            + " purity=" + (result.isEmpty() ? "empty" : GemItem.getPurity(result).getSerializedName())
                            + " components_preserved=" + metadataPreserved
                            + " input_unchanged=" + inputUntouched));
        }
        // An APOTHEOTIC gem must neither match nor produce output. Its material comes from the
        // APOTHEOTIC upgrade tag and is EMPTY if that tag has no items.
        ItemStack apotheotic = perfect.copy();
        GemTierData.set(apotheotic, GemTier.APOTHEOTIC.id());
        var beyondMaterial = firstTaggedItem(ModTags.gemUpgradeMaterial(GemTier.APOTHEOTIC));
        var beyondInput = CraftingInput.of(3, 1,
                List.of(apotheotic, new ItemStack(ModItems.GEM_ASCENSION_MATRIX.get()), beyondMaterial));
        boolean beyondMatches = recipe.matches(beyondInput, level);
        ItemStack beyondResult = recipe.assemble(beyondInput, server.registryAccess());
        results.add(new Result("recipe.terminal_apotheotic", !beyondMatches && beyondResult.isEmpty(),
                "matches=" + beyondMatches + " output_empty=" + beyondResult.isEmpty()));

        // A FLAWLESS copy of the same gem, paired with the LEGENDARY material, must also neither
        // match nor produce output.
        ItemStack nonperfect = perfect.copy();
        GemItem.setPurity(nonperfect, Purity.FLAWLESS);
        var legendaryMaterial = firstTaggedItem(ModTags.gemUpgradeMaterial(GemTier.LEGENDARY));
        var nonperfectInput = CraftingInput.of(3, 1,
                List.of(nonperfect, new ItemStack(ModItems.GEM_ASCENSION_MATRIX.get()), legendaryMaterial));
        boolean nonperfectMatches = recipe.matches(nonperfectInput, level);
        ItemStack nonperfectResult = recipe.assemble(nonperfectInput, server.registryAccess());
        results.add(new Result("recipe.reject_nonperfect", !nonperfectMatches && nonperfectResult.isEmpty(),
                "purity=" + GemItem.getPurity(nonperfect).getSerializedName()
                        + " matches=" + nonperfectMatches
                        + " output_empty=" + nonperfectResult.isEmpty()));
        return List.copyOf(results);
    }

    /**
     * Returns a single-count stack of the first entry in the tag's iteration order, or EMPTY when
     * the tag is unbound or has no entries.
     */
    private static ItemStack firstTaggedItem(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
        return BuiltInRegistries.ITEM.getTag(tag)
                .flatMap(named -> named.stream().findFirst())
                .map(holder -> new ItemStack(holder.value()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Rarities are matched by sort index, not by id. The registry check only requires at least as
     * many loaded rarities as AscensionCommands declares, so extra rarities are allowed. A null
     * list or null entries count as absent instead of throwing.
     */
    public static List<Result> rarities() {
        List<LootRarity> loaded = RarityRegistry.getSortedRarities();
        int count = loaded == null ? 0 : loaded.size();
        java.util.Set<Integer> sortIndices = new java.util.HashSet<>();
        if (loaded != null) {
            for (LootRarity rarity : loaded) {
                if (rarity != null) {
                    sortIndices.add(rarity.sortIndex());
                }
            }
        }
        List<Result> results = new ArrayList<>();
        results.add(new Result("rarity.registry", count >= AscensionCommands.RARITIES.length,
                "loaded=" + count + " expected_min=" + AscensionCommands.RARITIES.length));
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) {
            boolean present = sortIndices.contains(spec.sortIndex());
            results.add(new Result("rarity." + spec.key(), present, "sort=" + spec.sortIndex() + " present=" + present));
        }
        return List.copyOf(results);
    }

    /**
     * For each rarity with an authored roll profile, every kit base is generated
     * GENERATION_ITERATIONS times and inspected for a full affix set. Each rarity and base pair
     * yields one result.
     */
    public static List<Result> generation(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ItemStack[] bases = AscensionCommands.fullKitBases();
        List<Result> results = new ArrayList<>();
        for (AscensionCommands.RaritySpec spec : AscensionCommands.RARITIES) {
            // A rarity without an authored roll profile produces no generation result at all.
            if (!spec.hasAuthoredRollProfile()) {
                continue;
            }
            LootRarity rarity = AscensionCommands.resolveRarity(spec.sortIndex());
            if (rarity == null) {
                results.add(new Result("generation." + spec.key(), false,
                        "rarity_missing sort=" + spec.sortIndex()));
                continue;
            }
            for (int baseIndex = 0; baseIndex < bases.length; baseIndex++) {
                ItemStack base = bases[baseIndex];
                var id = BuiltInRegistries.ITEM.getKey(base.getItem());
                int complete = 0;
                // The bounds start at opposite extremes so that the first expected value sets both
                // of them.
                int expectedMin = Integer.MAX_VALUE;
                int expectedMax = Integer.MIN_VALUE;
                String firstFailure = null;
                for (int iteration = 0; iteration < GENERATION_ITERATIONS; iteration++) {
                    // The sort index fills the bits from 32 up, the base index the bits from 16,
                    // and the iteration the low bits. For example, sort 5, base 2 and iteration 3
                    // XOR 0x5_0002_0003 into the seed, and triples stay distinct while the base
                    // index is below 65536.
                    long seed = GENERATION_SEED ^ ((long) spec.sortIndex() << 32)
                            ^ ((long) baseIndex << 16) ^ iteration;
                    GenContext context = GenContext.standalone(RandomSource.create(seed),
                            WorldTier.PINNACLE, 0.0F, level, level.getSharedSpawnPos());
                    // The expected capacity is computed with the same context before the item is
                    // generated, so any random draws it makes come first; this order must be kept
                    // for rolls to repeat.
                    int expected = AscensionCommands.expectedAffixCapacity(base, rarity, spec, context);
                    expectedMin = Math.min(expectedMin, expected);
                    expectedMax = Math.max(expectedMax, expected);
                    // A generation that throws counts as an incomplete roll instead of aborting
                    // the whole check.
                    try {
                        // Generation works on a copy, so the kit base is reused unchanged by every
                        // iteration.
                        ItemStack generated = LootController.createLootItem(base.copy(), rarity, context);
                        RuntimeAffixInspector.Result inspection = RuntimeAffixInspector.inspect(
                                generated, spec.sortIndex(), expected);
                        if (inspection.complete()) {
                            complete++;
                        } else if (firstFailure == null) {
                            firstFailure = "iteration=" + iteration
                                    + " expected=" + expected
                                    + " actual=" + inspection.affixCount()
                                    + " reason=" + inspection.failure()
                                    + " "
                                    + RuntimeAffixInspector.describePoolState(
                                    generated, rarity, context)
                                    + " affixes="
                                    + RuntimeAffixInspector.describeAffixes(generated);
                        }
                    } catch (RuntimeException ex) {
                        if (firstFailure == null) {
                            firstFailure = "iteration=" + iteration
                                    + " expected=" + expected
                                    + " exception=" +
                                    AscensionCommands.describeFailure(ex);
                        }
                    }
                }
                // Every iteration must be complete to pass; for example, 15/16 fails.
                boolean passed = complete == GENERATION_ITERATIONS;
                results.add(new Result("generation." + spec.key() + "." + id.getPath(), passed,
                        "complete=" + complete + "/" + GENERATION_ITERATIONS
                                + " expected=" + (expectedMin == expectedMax ? Integer.toString(expectedMin)
                                : expectedMin + "-" + expectedMax)
                                + " base=" + id
                                + (firstFailure == null ? "" : " first_failure=" + firstFailure)));
            }
        }
        return List.copyOf(results);
    }

    /**
     * Checks that the matrix item is registered under its expected id and that the grade component
     * and recipe serializer holders are bound.
     */
    public static List<Result> registrations() {
        var matrixId = BuiltInRegistries.ITEM.getKey(ModItems.GEM_ASCENSION_MATRIX.get());
        var expectedMatrixId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "apothic_ascension", "gem_ascension_matrix");
        boolean matrix = expectedMatrixId.equals(matrixId);
        boolean component = ModDataComponents.GEM_GRADE.isBound();
        boolean serializer = ModRecipes.GEM_ASCENSION.isBound();
        return List.of(
                new Result("registry.matrix_item", matrix,
                        "id=" + matrixId + " expected=" + expectedMatrixId),
                new Result("registry.gem_grade_component", component,
                        "bound=" + component),
                new Result("registry.gem_ascension_serializer", serializer,
                        "bound=" + serializer));
    }


    /**
     * Round-trip checks: each GemTier must be found again by its id and each AscensionRarity by
     * its sort index. The details record each tier's values and each rarity's boss tuning values
     * for the log.
     */
    public static List<Result> tiers() {
        List<Result> results = new ArrayList<>();
        for (GemTier tier : GemTier.values()) {
            boolean stable = GemTier.byId(tier.id()) == tier;
            results.add(new Result("gem_tier." + tier.key(), stable,
                    "id=" + tier.id() + " sort=" + tier.sortIndex()
                            + " multiplier=" + tier.multiplier()
                            + " next=" + tier.next().key()));
        }
        for (AscensionRarity rarity : AscensionRarity.values()) {
            boolean stable = AscensionRarity.bySortIndex(rarity.sortIndex()) == rarity;
            results.add(new Result("ascension_rarity." + rarity.key(), stable,
                    "sort=" + rarity.sortIndex()
                            + " boss_ehp=" + rarity.bossEffectiveHealthMultiplier()
                            + " boss_outgoing=" + rarity.bossDamageMultiplier()
                            + " hit_cap=" + rarity.bossSingleHitCapFraction()));
        }
        return List.copyOf(results);
    }
}
